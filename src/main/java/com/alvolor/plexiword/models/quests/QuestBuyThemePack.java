/*
 * Completes when the assigned user has more than one unlocked theme, not when the event count
 * reaches repeatCount; with no user set it never completes.
 */
package com.alvolor.plexiword.models.quests;

import androidx.annotation.Nullable;

import com.alvolor.plexiword.models.User;

public class QuestBuyThemePack extends Quest {
    @Nullable
    private User user;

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

        // Two unlocked themes complete the quest; one does not.
        if(user.getUnlockedThemes() > 1){
            setCompleted(true);

            if (getListener() != null) {
                getListener().questDidComplete(this);
            }
        }
    }

    public void setUser(@Nullable User user) {
        this.user = user;
    }
}
