/*
 * Completes once the assigned user has finished a given theme pack, checked whenever an event
 * names that pack. User and pack id must both be set; until then the quest never completes and
 * reads as hidden.
 */
package com.alvolor.plexiword.models.quests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.plexiword.models.User;

import java.util.HashMap;

public class QuestFinishThemePackQuest extends Quest {

    @Nullable
    private String themePackId;
    @Nullable
    private User user;

    @Override
    public void checkCompletion() {
        if (!isEnabled()){
            return;
        }

        if (isCompleted()){
            return;
        }

        if (themePackId == null){
            return;
        }

        if (user == null){
            return;
        }

        if (user.isThemeCompleted(themePackId)) {
            setCompleted(true);
            if (getListener() != null){
                getListener().questDidComplete(this);
            }
        }
    }

    @Override
    public boolean isHidden() {
        if (user == null || themePackId == null){
            return true;
        }

        // A quest not hidden by its own flag stays hidden until the user unlocks the pack; one
        // hidden by its flag stays hidden.
        if (!super.isHidden()){
            return !user.isThemeUnlocked(themePackId);
        }

        return super.isHidden();
    }

    @Override
    public void questEvent(@NonNull String eventId, @NonNull HashMap<String, Object> attributes) {

        if(!isEnabled()) {
            return;
        }
        // Gates on collected rather than completed, so a completed but uncollected quest still
        // reaches checkCompletion, which then returns early.
        if(isCollected()) {
            return;
        }
        if(getDataSource() == null) {
            return;
        }
        if(getDataSource().shouldActivateBeforeUnlock(this) || getUnlockLevel() <= getDataSource().currentLevel()) {
            // Progress is never incremented; only an event whose themePackId attribute equals this
            // quest's id triggers the check.
            String themePackId = (String)attributes.get("themePackId");
            if (themePackId == null){
                return;
            }
            if (themePackId.equals(this.themePackId)){
                checkCompletion();
            }
        }
    }

    public void setThemePackId(@Nullable String tpId){
        this.themePackId = tpId;
    }

    public void setUser(@Nullable User user){
        this.user = user;
    }

}
