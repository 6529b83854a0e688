/*
 * Takes progress from an outside day counter instead of counting events. The inherited
 * checkCompletion compares that day count with repeatCount, and questEvent only triggers the
 * check.
 */
package com.alvolor.plexiword.models.quests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

public class QuestPlayForConsecutiveDays extends Quest {

    @Nullable
    private PlayForConsecutiveDaysQuestDayCountDataSource dayCountDataSource;

    //---------------------------------------------------------------------------
    // Overrides of Quest
    //---------------------------------------------------------------------------

    @Override
    public int getRepeatCountProgress() {
        // Without a day-count source progress reads 0, so a positive repeatCount never completes.
        if (dayCountDataSource == null){
            return 0;
        }
        return dayCountDataSource.dayCountForPlayForConsecutiveDaysQuest(this);
    }

    @Override
    public void questEvent(@NonNull String eventId, @NonNull HashMap<String, Object> attributes) {

        if(!isEnabled()) {
            return;
        }

        if(getDataSource() == null) {
            return;
        }

        if(getDataSource().shouldActivateBeforeUnlock(this) || getUnlockLevel() <= getDataSource().currentLevel()) {
            // No increment or progress notification here; with repeatCount 3 and a day count of 3
            // the check completes.
            if (!isCompleted()){
                checkCompletion();
            }
        }
    }

    public void setDayCountDataSource(@Nullable PlayForConsecutiveDaysQuestDayCountDataSource dayCountDataSource) {
        this.dayCountDataSource = dayCountDataSource;
    }

    /**
     * Supplies the day count for a quest; its answer becomes the progress value.
     */
    public interface PlayForConsecutiveDaysQuestDayCountDataSource {
        int dayCountForPlayForConsecutiveDaysQuest(@NonNull Quest playForConsecutiveDaysQuest);
    }
}
