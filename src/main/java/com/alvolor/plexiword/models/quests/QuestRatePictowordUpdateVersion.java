package com.alvolor.plexiword.models.quests;

/**
 * Uses the base Quest event counting and completion unchanged.
 */
public class QuestRatePictowordUpdateVersion extends Quest {
    // Nothing extra to add
}
