/*
 * Adds nothing to Quest; every behaviour is the base class's.
 */
package com.alvolor.plexiword.models.quests;

public class QuestSolvePuzzlesInADayQuest extends Quest{
}
