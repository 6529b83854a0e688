package com.alvolor.plexiword.managers.quests;

import androidx.annotation.NonNull;

import com.alvolor.plexiword.interfaces.QuestInterface;
import com.alvolor.plexiword.models.quests.Quest;
import com.alvolor.plexiword.plugins.ObjectExtension;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manages quests and keeps basic quest information including collected and completed fields.
 *
 * Use QuestManager class for basic management of active quests.
 */

public class QuestManager extends ObjectExtension implements  QuestInterface.QuestListener{
    /**
     * Receives the completion and progress callbacks forwarded from every managed quest. While it
     * is null, those callbacks are dropped.
     */
    public QuestInterface.QuestListener mListener;
    private ArrayList<QuestInterface> quests = new ArrayList<QuestInterface>();

    /**
     * Used to add a quest to the manager.
     *
     * @param quest Quest to add.
     */

    public void addQuest(QuestInterface quest)
    {
        // Identifiers are unique. A second quest with a known identifier is ignored, and the first
        // instance keeps its listener.
        if (getQuest(quest.getIdentifier())!=null){
            return;
        }
        // The manager becomes each quest's listener so that callbacks reach mListener.
        quest.setListener(this);
        quests.add(quest);
    }
    /**
     * Used to get a quest with a specified identifier.
     *
     * @param identifier Quest identifier.
     *
     * @return A quest with a specified identifier or a null value if the quest with the identifier was not added.
     */

    public QuestInterface getQuest(String identifier)
    {
        for (QuestInterface quest : quests){
            // Scans in insertion order. A null identifier argument throws NullPointerException.
            if (identifier.equals(quest.getIdentifier())) return quest;
        }
        return null;
    }

    /**
     * This method is called whenever the quest with an identifier was completed and the player should collect the reward.
     *
     * It calls the questDidComplete method in listener.
     *
     * @param quest The quest that was completed.
     */
    @Override
    public void questDidComplete(@NonNull Quest quest){
        if (mListener!=null) mListener.questDidComplete(quest);
    }
    /**
     * This method is called whenever the quest with an identifier was progressed.
     *
     * It calls the questDidProgress method in listener.
     *
     * @param quest The quest that was progressed.
     */
    @Override
    public void questDidProgress(@NonNull Quest quest) {
        if (mListener!=null) mListener.questDidProgress(quest);
    }
    /**
     * Used to remove a quest with the identifier from the manager.
     *
     * @param quest The quest to remove.
     */
    public void removeQuest(QuestInterface quest)
    {
        if (getQuest(quest.getIdentifier())!=null)
        {
            // Removes the stored instance with the same identifier, which need not be the passed
            // object. Unknown identifiers are ignored.
            QuestInterface q = getQuest(quest.getIdentifier());
            quests.remove(q);
        }

    }
    /**
     * Passes a trigger event to all quests whose trigger event ids contain it.
     *
     * @param questEventIdentifier String that represents a trigger event identifier.
     * @param questEventData HashMap containing values that are required to be processed by a trigger event.
     */
    public void sendQuestEvent(String questEventIdentifier,HashMap questEventData){
        for (QuestInterface quest: quests){
            // Quests receive the event in insertion order.
            if (quest.getTriggerEventIds().contains(questEventIdentifier)){
                quest.questEvent(questEventIdentifier,questEventData);
            }
        }
    }

    public ArrayList<QuestInterface> getQuests() {
        // Returns the internal list itself, not a copy.
        return quests;
    }

    public void setListener(QuestInterface.QuestListener QuestListener){
        mListener = QuestListener;
    }
}
