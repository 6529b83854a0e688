package com.alvolor.plexiword.models.quests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.plexiword.models.User;

import java.util.HashMap;

/**
 * Progress is derived from the user's solved puzzles instead of counted events.
 */
public class QuestSolvePuzzles extends Quest {

    @Nullable
    private User user;

    //---------------------------------------------------------------------------
    // Override of Quest
    //---------------------------------------------------------------------------

    @Override
    public int getRepeatCountProgress() {
        if (user == null){
            return 0;
        }

        // Progress is the number of puzzles the user has solved.
        setRepeatCountProgress(user.getAllSolvedPuzzles().size());

        // Every read also overwrites the stored field. A user with 4 solved puzzles reads 4 here,
        // matching what updateHashMap stored.
        return super.getRepeatCountProgress();
    }

    @Override
    public HashMap<String, Object> hashmapValue() {
        HashMap<String, Object> result = super.hashmapValue();
        result.put(QUEST_REPEAT_COUNT_PROGRESS, getRepeatCountProgress());

        return result;
    }

    @Override
    public void questEvent(@NonNull String eventId, @NonNull HashMap<String, Object> attributes) {
        // Unlike the base class, events add nothing to progress. With repeatCount 5 the check
        // passes once 5 puzzles are solved.
        if (!isEnabled()) {
            return;
        }

        if (getDataSource() == null) {
            return;
        }

        if (getDataSource().shouldActivateBeforeUnlock(this) || getUnlockLevel() <= getDataSource().currentLevel()) {
            if (isCompleted()){
                return;
            }

            if (getListener() != null) {
                getListener().questDidProgress(this);
            }

            checkCompletion();
        }
    }

    @Override
    public void updateHashMap(@NonNull HashMap<String,Object> questHashMap) {
        super.updateHashMap(questHashMap);

        // Stores the raw solved count, or 0 without a user. Any later getRepeatCountProgress call
        // refreshes it with the current count.
        if (user == null) {
            setRepeatCountProgress(0);
        } else {
            setRepeatCountProgress(user.getAllSolvedPuzzles().size());
        }
    }

    //---------------------------------------------------------------------------
    // Setters
    //---------------------------------------------------------------------------

    public void setUser(@Nullable User user) {
        this.user = user;
    }
}
