/*
 * Adds public deals-search configuration fields to Quest; nothing here reads them, so quest
 * behaviour is the base class's.
 */
package com.alvolor.plexiword.models.quests;

import com.alvolor.sharedlibs.kaDeals.config.KADealsSearchQuestConfig;

import org.json.JSONArray;

public class QuestDealsSearch extends Quest {

	public String questId;
	public String keyword;
	public String packageID;
	public int maxCompletesPerDay;
	public String iconImagePath;

	public JSONArray tutorialPagesJSON;
	public boolean configEnableQuest;
	public boolean configEnableForIAP;
	public KADealsSearchQuestConfig config;
}
