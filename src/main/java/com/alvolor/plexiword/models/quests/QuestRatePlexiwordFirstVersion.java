/*
 * Completes when the assigned user's isPictoRated flag is set, ignoring the inherited event count.
 * It stays hidden until a user is set and has solved enough puzzles.
 */
package com.alvolor.plexiword.models.quests;

import androidx.annotation.Nullable;

import com.alvolor.plexiword.models.User;

public class QuestRatePlexiwordFirstVersion extends Quest {

    @Nullable
    private User user;
    /**
     * Defaults to 0, which never hides the quest by puzzle count.
     */
    private int triggerSolvedPuzzleCount;

    //---------------------------------------------------------------------------
    // Overrides of Quest
    //---------------------------------------------------------------------------

    @Override
    public void checkCompletion() {
        if(!isEnabled()) {
            return;
        }

        if(isCompleted()) {
            return;
        }

        if(user == null) {
            return;
        }

        // Re-checked on every inherited questEvent, so completion follows the first counted event
        // after the flag turns true.
        if(user.isPictoRated){
            setCompleted(true);

            if (getListener() != null) {
                getListener().questDidComplete(this);
            }
        }
    }

    @Override
    public boolean isHidden() {
        if (user == null){
            return true;
        }

        // With a trigger of 10 and 7 solved puzzles the quest is hidden; at 10 or more the base
        // hidden flag decides.
        if (user.getAllSolvedPuzzles().size() < triggerSolvedPuzzleCount){
            return true;
        }

        return super.isHidden();
    }

    //---------------------------------------------------------------------------
    // Getters
    //---------------------------------------------------------------------------

    @Nullable
    public User getUser(){
        return user;
    }

    //---------------------------------------------------------------------------
    // Setters
    //---------------------------------------------------------------------------

    public void setTriggerSolvedPuzzleCount(int n) {
        triggerSolvedPuzzleCount = n;
    }

    public void setUser(@Nullable User user) {
        this.user = user;
    }
}
