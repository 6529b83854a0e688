/*
 * Builds the search-quest objects from downloaded search-quest assets and keeps them in a
 * concurrent map keyed by bundle id. DealsManager reads, disables and rewards them through this
 * map. It also records completions and asks for today's completion counts from
 * KADealsPlayStoreSearcher, keyed to server time and the local player. setUpDealsQuestsForConfig
 * must run before any lookup returns a quest.
 */
package com.alvolor.plexiword.managers.deals;

import android.content.Context;

import com.alvolor.plexiword.models.quests.QuestDealsSearch;
import com.alvolor.sharedlibs.KaTimeStampManager;
import com.alvolor.sharedlibs.Multiplayer.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.kaDeals.KADealsAsset;
import com.alvolor.sharedlibs.kaDeals.KADealsAssetManager;
import com.alvolor.sharedlibs.kaDeals.KADealsPlayStoreSearcher;
import com.alvolor.sharedlibs.kaDeals.KATextAsset;
import com.alvolor.sharedlibs.kaDeals.config.KADealsSearchQuestConfig;
import com.alvolor.sharedlibs.kaVotes.KaVotes;
import com.alvolor.sharedlibs.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DealsQuestManager {
    public int maxSearchQuestCompletedPerDay;

    /**
     * Names of the text assets, inside each config's asset bundle, that hold the quest definition
     * and its tutorial pages.
     */
    private static String questFileName = "quest.json";
    private static String questAssetFileName = "questAsset.json";
    private static String iconImageNameKey = "iconImageName";

    private ConcurrentHashMap<String, QuestDealsSearch> searchQuestsByBundleId;
    private SearchQuestCompletedCounter completedCounter;
    private HashMap dealsMap;
    private Context context;

    public DealsQuestManager(Context context) {
        this.context = context;
        this.dealsMap = new HashMap();
        this.searchQuestsByBundleId = new ConcurrentHashMap<String, QuestDealsSearch>();
        this.maxSearchQuestCompletedPerDay = 500;
        this.completedCounter = new SearchQuestCompletedCounter();
    }

    public void authenticationSucceeded(KaVotes.kaVotesListener votesListener) {
        for (String bundleId : this.searchQuestsByBundleId.keySet()) {
            checkForMaxedSearchQuest(bundleId, votesListener);
        }
    }

    /**
     * Only quests that are not completed get disabled; the quest stays in the map, so lookups
     * still find it.
     */
    public void removeQuest(String bundleId) {
        if (this.searchQuestsByBundleId != null && this.searchQuestsByBundleId.size() > 0) {
            for (String key : this.searchQuestsByBundleId.keySet()) {
                if (bundleId.equals(key)) {
                    QuestDealsSearch quest =  this.searchQuestsByBundleId.get(key);
                    if (!quest.isCompleted()) {
                        quest.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Returns a snapshot list in the map's iteration order, not in config order.
     */
    public ArrayList<QuestDealsSearch> searchQuests() {
        ArrayList<QuestDealsSearch> questDealArray = new ArrayList<QuestDealsSearch>();
        for (String bundleId : this.searchQuestsByBundleId.keySet()) {
            questDealArray.add(this.searchQuestsByBundleId.get(bundleId));
        }
        return questDealArray;
    }

    /**
     * Returns without registering anything when assets are missing or either JSON file is absent.
     */
    public void setUpDealsQuestsForConfig(KADealsSearchQuestConfig searchConfig, DealsUserData dealsUserData) {

        boolean areAssetsAvailable = KADealsAssetManager.isAssetsAvailable(searchConfig, context);
        if (!areAssetsAvailable)
            return;

        KADealsAsset kaDealsAsset = KADealsAssetManager.assetsForConfig(searchConfig, context);

        KATextAsset questJSON = kaDealsAsset.textAssets.get(questFileName);
        KATextAsset questAssetJSON = kaDealsAsset.textAssets.get(questAssetFileName);
        if (questJSON == null || questAssetJSON == null) {
            return;
        }

        JSONObject questAsset = questAssetJSON.jsonAsset;
        JSONObject quest = questJSON.jsonAsset;
        QuestDealsSearch questDeals = new QuestDealsSearch();
        HashMap<String, Object> attributes = new HashMap<String, Object>();

        if (quest != null) {
            // A JSONException stops reading at the failing key. Values read before it are kept,
            // and the quest is still registered below with the config-derived attributes.
            try {
                attributes.put("id", quest.getString("id"));
                attributes.put("order", quest.getString("order"));
                attributes.put("repeatCount", quest.getString("repeatCount"));
                attributes.put("isEnabled", quest.getString("isEnabled"));
                attributes.put("popupAppearanceFlag", quest.getString("popupAppearanceFlag"));
                attributes.put("isTutorial", quest.getString("isTutorial"));

                questDeals.iconImagePath = kaDealsAsset.imageAssets.get(quest.getString(iconImageNameKey));
                questDeals.questId = quest.getString("triggerEventIds");

                questDeals.tutorialPagesJSON = questAsset.getJSONArray("pages");
            } catch (JSONException e) {
                Log.printStackTrace(e);
            }
        }

        // Attribute values are stored as strings, so numbers from the config are converted.
        // iconImageName is fixed to one name, separate from the asset-based iconImagePath.
        attributes.put("rewardAmount", Integer.toString(searchConfig.reward));
        attributes.put("unlockLevel", Integer.toString(searchConfig.minLevel));
        attributes.put("title", searchConfig.questTitle);
        attributes.put("triggerEventIds", questDeals.questId);
        attributes.put(iconImageNameKey, "plexiwordcoverblue");

        questDeals.configEnableQuest = searchConfig.enableQuest;
        questDeals.configEnableForIAP = searchConfig.enableForIAP;
        questDeals.packageID = searchConfig.bundleId;
        questDeals.keyword = searchConfig.keyword;
        questDeals.maxCompletesPerDay = searchConfig.maxCompletePerDay;
        questDeals.config = searchConfig;
        questDeals.updateHashMap(attributes);
        // Registering again for the same bundle id replaces the earlier quest.
        this.searchQuestsByBundleId.put(questDeals.packageID, questDeals);
    }

    /**
     * The count is delivered asynchronously through listener.votesForBundleId, not returned.
     */
    public void checkForMaxedSearchQuest(String bundleId, KaVotes.kaVotesListener listener) {
        KaPlatformUser localPlayer = KaPlatformUser.getLocalPlayer();
        KADealsPlayStoreSearcher.completedSearchesTodayFor(bundleId, KaTimeStampManager.getInstance().getCurrentServerTime(), localPlayer, KADealsPlayStoreSearcher.SearchType.SearchTypeSearchQuest, listener);
    }

    public void didCompleteSearchQuest(String bundleId) {
        KaPlatformUser localPlayer = KaPlatformUser.getLocalPlayer();
        KADealsPlayStoreSearcher.searchCompletedFor(bundleId, KaTimeStampManager.getInstance().getCurrentServerTime(), localPlayer, KADealsPlayStoreSearcher.SearchType.SearchTypeSearchQuest);
    }

    public QuestDealsSearch questWithBundleId(String bundleId) {
        return this.searchQuestsByBundleId.get(bundleId);
    }

    /**
     * Returns the live map itself, so changes made through it affect this manager.
     */
    public ConcurrentHashMap<String, QuestDealsSearch> questsDictionary() {
        return this.searchQuestsByBundleId;
    }
}
