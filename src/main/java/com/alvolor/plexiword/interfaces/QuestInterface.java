/*
 * A contract for a quest driven by game events. questEvent receives an event id with its
 * parameters, and getTriggerEventIds names the ids the quest reacts to. Progress and completion go
 * to an optional listener. An optional data source supplies the current level and whether a quest
 * activates before it unlocks.
 */
package com.alvolor.plexiword.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.plexiword.models.quests.Quest;

import java.util.HashMap;
import java.util.HashSet;

public interface QuestInterface {

    interface QuestListener {
        void questDidProgress(@NonNull Quest quest);
        void questDidComplete(@NonNull Quest quest);
    }

    interface QuestDataSource {
        int currentLevel();
        boolean shouldActivateBeforeUnlock(@NonNull Quest inQuest);
    }

    @Nullable
    QuestDataSource getDataSource();
    void setDataSource(@Nullable QuestDataSource dataSource);

    @Nullable
    QuestListener getListener();
    void setListener(@Nullable QuestListener listener);

    @NonNull
    HashSet<String> getTriggerEventIds();

    @NonNull
    String getIdentifier();

    void questEvent(@NonNull String eventId, @NonNull HashMap<String, Object> eventParams);
}
