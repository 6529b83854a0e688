/*
 * Runs the in-game deals feature: cross-promotion popups, native cross-promo theme packs and Play
 * Store search quests, with coin rewards when they are completed. setEnabled must run first,
 * because it loads the per-user DealsUserData and requests flight data; most other methods read
 * userData without a null check. Flight data triggers asset downloads, and onAssetDownloaded then
 * builds the promo themes and search quests. Rewards happen in onAppBecomeActive, for deals the
 * user opened before leaving the app. Daily completion counts arrive through votesForBundleId and
 * flip each promo config's canShow flag.
 */
package com.alvolor.plexiword.managers.deals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.lib.kaUDID;
import com.alvolor.plexiword.managers.AnalyticsManager;
import com.alvolor.plexiword.managers.ThemedPuzzleHandler;
import com.alvolor.plexiword.managers.quests.PlexiwordQuestManager;
import com.alvolor.plexiword.models.CrossPromoTheme;
import com.alvolor.plexiword.models.Theme;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiword.models.quests.QuestDealsSearch;
import com.alvolor.sharedlibs.KaTimeStampManager;
import com.alvolor.sharedlibs.Multiplayer.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.kaDeals.KADeals;
import com.alvolor.sharedlibs.kaDeals.KADealsAsset;
import com.alvolor.sharedlibs.kaDeals.KADealsAssetManager;
import com.alvolor.sharedlibs.kaDeals.KADealsDownloadable;
import com.alvolor.sharedlibs.kaDeals.KADealsDownloader;
import com.alvolor.sharedlibs.kaDeals.KADealsPlayStoreSearcher;
import com.alvolor.sharedlibs.kaDeals.config.KADealsConfig;
import com.alvolor.sharedlibs.kaDeals.config.KADealsCrossPromoConfig;
import com.alvolor.sharedlibs.kaDeals.config.KADealsSearchQuestConfig;
import com.alvolor.sharedlibs.kaVotes.KaVotes;
import com.alvolor.sharedlibs.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for flight data (KADeals), asset downloads (KADealsDownloader), daily completion counts
 * (KaVotes) and the authentication event (EventCenter).
 */
public class DealsManager implements KADeals.KADealsFlightsListener, KADealsDownloader.KaDealsDownloadResultListener, KaVotes.kaVotesListener, EventListener {

    public boolean enabled;
    public User user;
    public PlexiwordQuestManager questManager;
    public int maxSearchQuestAllowedPerDay;
    public ThemedPuzzleHandler themedPuzzleHandler;
    public AnalyticsManager analyticsManager;

    /**
     * Holds the shown, visited, searched and rewarded flags per bundle id, stored as Integer 1; a
     * missing key counts as 0.
     */
    private DealsUserData userData;
    /**
     * Draws the popup; without one, showCrossPromoPopup marks nothing as shown.
     */
    private DealsManagerListener listener;

    private Context context;
    private DealsQuestManager dealsQuestManager;
    private DealsCrossPromoManager crossPromoManager;

    public interface DealsManagerListener {
        void showCrossPromoPopup(KADealsCrossPromoConfig activePromo, KADealsAsset asset, HashMap<String, BitmapDrawable> popupDrawableMap);
    }

    public DealsManager(Context context) {
        this.context = context;
        this.dealsQuestManager = new DealsQuestManager(this.context);
        this.crossPromoManager = new DealsCrossPromoManager();
    }

    /**
     * Returns the first config, in availablePopupCrossPromos order, that passes every check below;
     * returns null when none does.
     */
    private KADealsCrossPromoConfig nextCrossPromoToShow() {
        for (KADealsCrossPromoConfig config : KADeals.configs().availablePopupCrossPromos()) {
            // canShow is set by votesForBundleId from today's completion count, so a promo at its
            // daily cap is skipped.
            boolean canShowValue = config.canShow;
            boolean enablePopup = config.enablePopup;
            if (!canShowValue || !enablePopup)
                continue;

            boolean isAssetAvailable = KADealsAssetManager.isAssetsAvailable(config, this.context);
            if (!isAssetAvailable)
                continue;

            // Promos with enableForIAP false are offered only to users who have not bought an
            // in-app purchase.
            boolean iapCheck = config.enableForIAP || !this.user.hasBoughtIAP();
            if (!iapCheck)
                continue;

            Integer popupShown = this.userData.shownCrossPromoPopups.get(config.bundleId);
            int popupDisplayed = (popupShown != null ? popupShown : 0);
            // Each popup is shown at most once per user, since showCrossPromoPopup stores 1 for
            // it.
            boolean hasntSeenPopup = (popupDisplayed != 1);
            if (!hasntSeenPopup)
                continue;

            Integer rewarded = this.userData.rewardedDeals.get(config.bundleId);
            boolean hasntBeenRewarded = !(rewarded != null && rewarded == 1);
            if (!hasntBeenRewarded)
                continue;

            // The player's level is the count of solved classic puzzles plus one. With 4 solved
            // the level is 5, which passes a minLevel of 5 but not 6.
            int solvedLevel = this.themedPuzzleHandler.getSolvedPuzzlesForTheme("classic").size() + 1;

            boolean isCompletedLevel = (solvedLevel >= config.minLevel);

            if (isCompletedLevel) {
                return config;
            }
        }
        return null;
    }

    /**
     * Resolves the five button and background images named in the asset's AssetMap.json to file
     * paths and decodes them.
     */
    private HashMap<String, BitmapDrawable> loadPopupDrawables(KADealsAsset asset) {
        HashMap<String, BitmapDrawable> drawables = new HashMap<String, BitmapDrawable>();

        BitmapDrawable popup_pg, yes_button, yes_button_p, no_button, no_button_p;

        // A missing key throws JSONException before any put runs, so the map is returned empty
        // rather than partly filled.
        try {
            JSONObject map = asset.textAssets.get("AssetMap.json").jsonAsset;

            String imageName1 = map.getString("popup_pg");
            String imagePath1 = asset.imageAssets.get(imageName1);
            popup_pg = createDrawableWithFile(imagePath1);

            String imageName2 = map.getString("yes_button");
            String imagePath2 = asset.imageAssets.get(imageName2);
            yes_button = createDrawableWithFile(imagePath2);

            String imageName3 = map.getString("yes_button_p");
            String imagePath3 = asset.imageAssets.get(imageName3);
            yes_button_p = createDrawableWithFile(imagePath3);

            String imageName4 = map.getString("no_button");
            String imagePath4 = asset.imageAssets.get(imageName4);
            no_button = createDrawableWithFile(imagePath4);

            String imageName5 = map.getString("no_button_p");
            String imagePath5 = asset.imageAssets.get(imageName5);
            no_button_p = createDrawableWithFile(imagePath5);

            drawables.put("popup_pg", popup_pg);
            drawables.put("yes_button", yes_button);
            drawables.put("yes_button_p", yes_button_p);
            drawables.put("no_button", no_button);
            drawables.put("no_button_p", no_button_p);
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }

        return drawables;
    }

    /**
     * Walks the popup configs recursively from index and returns true at the first one that is
     * eligible and still has canShow set. It returns false once index passes the end of the list.
     */
    private boolean canShowCrossPromoFrom(int index) {
        ArrayList<KADealsCrossPromoConfig> configs = KADeals.configs().availablePopupCrossPromos();
        boolean canShow = false;

        if (configs.size() > index) {
            KADealsCrossPromoConfig config = configs.get(index);
            if (isCrossPromoEligible(config)) {

                // Asks for today's completion count with this as listener, so votesForBundleId can
                // update config.canShow; the check below reads the flag as it stands after this
                // call.
                KADealsPlayStoreSearcher.canSearchKeywordFor(config.bundleId, KaTimeStampManager.getInstance().getCurrentServerTime(), KaPlatformUser.getLocalPlayer(), KADealsPlayStoreSearcher.SearchType.SearchTypeCrossPromo, this);

                // config.canShow is updated through votesForBundleId
                if (config.canShow == false)
                    canShow = canShowCrossPromoFrom(index + 1);
                else
                    canShow = true;
            }
            else {
                canShow = canShowCrossPromoFrom(index + 1);
            }
        }
        return canShow;
    }

    /**
     * Applies the same checks as nextCrossPromoToShow except the canShow flag, which
     * canShowCrossPromoFrom tests separately.
     */
    private boolean isCrossPromoEligible(KADealsCrossPromoConfig config) {
        boolean isCrossPromoEligible = false;

        boolean canShow = config.enablePopup;
        if (canShow) {
            canShow = KADealsAssetManager.isAssetsAvailable(config, context);
            if (canShow) {
                canShow = config.enableForIAP || !this.user.hasBoughtIAP();

                if (canShow) {
                    Integer popupShown = this.userData.shownCrossPromoPopups.get(config.bundleId);
                    int popupDisplayed = (popupShown != null ? popupShown : 0);
                    canShow = (popupDisplayed != 1);
                    if (canShow) {

                        Integer rewarded = this.userData.rewardedDeals.get(config.bundleId);
                        canShow = !(rewarded != null && rewarded == 1);

                        if (canShow) {
                            int solvedLevel = this.themedPuzzleHandler.getSolvedPuzzlesForTheme("classic").size() + 1;

                            canShow = (solvedLevel >= config.minLevel);
                            if (canShow) {
                                isCrossPromoEligible = true;
                            }
                        }
                    }
                }
            }
        }
        return isCrossPromoEligible;
    }

    /**
     * Pays each promo the user visited, has not been paid for, and that carries a nonzero reward.
     */
    private void rewardCompletedPromos() {
        if (KADeals.configs() == null)
            return;
        for (String bundleId : this.userData.visitedPromos.keySet()) {
            KADealsCrossPromoConfig promoConfig = KADeals.configs().configWithBundleId(bundleId);
            // Visited bundle ids that are no longer in the current configs are skipped.
            if (promoConfig == null)
                continue;
            int reward = promoConfig.reward;

            Integer visits = this.userData.visitedPromos.get(bundleId);
            int visited = (visits != null ? visits : 0);

            Integer rewarded = this.userData.rewardedDeals.get(bundleId);
            int alreadyRewarded = (rewarded != null ? rewarded : 0);

            if ((visited == 1) && (alreadyRewarded == 0) && reward != 0) {
                boolean shouldVerifyDL;

                shouldVerifyDL = KADeals.configs().configWithBundleId(bundleId).verifyDL;

                // When verifyDL is set, the reward waits until the package has a launch intent,
                // which the package manager only returns for an installed app. The visit flag
                // stays set, so a later activation can still pay out.
                if (!shouldVerifyDL) {
                    rewardCrossPromo(bundleId, reward);
                } else {
                    Intent intent = this.context.getPackageManager()
                            .getLaunchIntentForPackage(bundleId);
                    if (intent != null) {
                        rewardCrossPromo(bundleId, reward);
                    }
                }
            }
        }

        // call an update quest
        this.questManager.updateQuests();
    }

    /**
     * Records the completion with the server so it counts toward the daily cap. It adds the coins
     * as pending and marks both rewardedPromos and rewardedDeals, which blocks any second payout
     * and hides the popup.
     */
    private void rewardCrossPromo(String bundleId, int reward) {
        KADealsPlayStoreSearcher.searchCompletedFor(bundleId, KaTimeStampManager.getInstance().getCurrentServerTime(), KaPlatformUser.getLocalPlayer(), KADealsPlayStoreSearcher.SearchType.SearchTypeCrossPromo);
        this.user.addPendingCoins(reward);
        this.analyticsManager.logCrossPromoRewarded(bundleId);
        this.userData.rewardedPromos.put(bundleId, 1);
        this.userData.rewardedDeals.put(bundleId, 1);

        Integer popupShown = this.userData.shownCrossPromoPopups.get(bundleId);
        int popupDisplayed = (popupShown != null ? popupShown : 0);
        boolean cpDisplayedAsPopup = (popupDisplayed == 1);

        // The analytics source depends on whether this promo was ever shown as a popup; otherwise
        // it is attributed to the native theme pack.
        if (cpDisplayedAsPopup)
            this.analyticsManager.logDealsEvent("Reward", "pop-up", bundleId);
        else
            this.analyticsManager.logDealsEvent("Reward", "native", bundleId);

        saveUserData();
    }

    /**
     * Each config is cast to KADealsDownloadable, and completion is reported back to
     * onAssetDownloaded.
     */
    private void downloadConfigsOfType(String type) {
        for (KADealsConfig dealConfig : KADeals.configs().configsWithType(type)) {
            KADealsAssetManager.downloadAsset((KADealsDownloadable) dealConfig, context, this);
        }
    }

    /**
     * Does nothing if no search quest was built for this bundle id, for example before its assets
     * are downloaded.
     */
    private void rewardSearchQuest(String bundleId) {
        QuestDealsSearch quest = this.dealsQuestManager.questWithBundleId(bundleId);
        if (quest == null)
            return;

        this.dealsQuestManager.didCompleteSearchQuest(quest.packageID);
        this.questManager.sendQuestEvent(quest.questId, null);

        // Sets both rewardedQuests and rewardedDeals, which searchQuests uses to tell quest
        // rewards apart from cross-promo rewards.
        this.userData.rewardedQuests.put(quest.packageID, 1);
        this.userData.rewardedDeals.put(quest.packageID, 1);
        this.analyticsManager.logSearchQuestRewarded(bundleId);
        this.analyticsManager.logDealsEvent("Reward", "search", bundleId);
        saveUserData();
    }

    private void saveUserData() {
        if (userData != null) {
            userData.save();
        }
    }

    private void rewardCompletedSearchQuests() {
        if (userData == null || this.userData.searchedQuests == null)
            return;
        for (String bundleId : this.userData.searchedQuests.keySet()) {
            Integer rewarded = this.userData.rewardedDeals.get(bundleId);
            int alreadyRewarded = (rewarded != null ? rewarded : 0);
            // A quest is paid once the user tapped it (searchedQuests is 1) and it has not been
            // rewarded yet.
            if (this.userData.searchedQuests.get(bundleId) == 1 && alreadyRewarded != 1) {
                boolean verifyDownload = requiresVerifiedDownload(bundleId);
                if (!verifyDownload) {
                    rewardSearchQuest(bundleId);
                } else {
                    Intent intent = this.context.getPackageManager()
                            .getLaunchIntentForPackage(bundleId);
                    if (intent != null) {
                        rewardSearchQuest(bundleId);
                    }
                }
            }
        }

        // call an update quest
        this.questManager.updateQuests();
    }

    /**
     * Returns the verifyDL flag of the matching search-quest config. If no config matches it
     * defaults to true, so an unknown bundle is rewarded only when installed.
     */
    private boolean requiresVerifiedDownload(String bundleId) {
        for (KADealsConfig dealConfig : KADeals.configs().configsWithType("searchquest")) {
            KADealsSearchQuestConfig config = (KADealsSearchQuestConfig) dealConfig;
            if (config.bundleId.equals(bundleId))
                return config.verifyDL;
        }
        return true;
    }

    //region public methods

    public ArrayList<Theme> crossPromoNativeThemepacks() {
        // Unwanted themes are collected first and removed after the loop, so the list is not
        // modified while it is being iterated.
        ArrayList<Theme> themepacks = this.crossPromoManager.availableNativeThemePacks();
        ArrayList<Theme> invalidThemepacks = new ArrayList<Theme>();
        for (Theme theme : themepacks) {
            KADealsCrossPromoConfig config = KADeals.configs().configWithBundleId(((CrossPromoTheme) theme).getBundleId());
            // Drops themes with no config, with native display disabled, or with missing assets.
            if (config == null || !config.enableNative) {
                invalidThemepacks.add(theme);
            } else if (!KADealsAssetManager.isAssetsAvailable(config, this.context)) {
                invalidThemepacks.add(theme);
            } else if (!(this.user.isThemeCompleted("classic")) && (this.themedPuzzleHandler.getSolvedPuzzlesForTheme("classic").size()+1) < config.minLevel) {
                // theme packs below the unlock level stay in the list
                continue;
            } else if (!config.enableForIAP && this.user.hasBoughtIAP()) {
                invalidThemepacks.add(theme);
            }
        }
        themepacks.removeAll(invalidThemepacks);
        return themepacks;
    }

    /**
     * Only marks the quest as searched; the reward comes later from rewardCompletedSearchQuests
     * when the app becomes active again.
     */
    public void didSawSearchQuest(QuestDealsSearch quest) {
        Integer rewarded = this.userData.rewardedQuests.get(quest.packageID);
        int completeQuest = (rewarded != null ? rewarded : 0);

        if (completeQuest != 1) {
            this.analyticsManager.logSearchQuestStart(quest.packageID);
            this.analyticsManager.logDealsEvent("Tapped", "search", quest.packageID);
            this.userData.searchedQuests.put(quest.packageID, 1);
            saveUserData();
        }
    }

    /**
     * Once flight data arrives, the assets for both deal types are downloaded.
     */
    @Override
    public void didSucceedDownloadingDealsFlightData() {
        downloadConfigsOfType("crosspromo");
        downloadConfigsOfType("searchquest");
    }

    public JSONObject getDealsUserCloudSaveData() {
        if (userData != null)
            return this.userData.getCloudSaveData();

        return null;
    }

    public void handleButtonPressedYes(String bundleId, Activity activity) {
        openCrossPromoURL(bundleId, activity);
        this.analyticsManager.logDealsEvent("Yes", "pop-up", bundleId);
    }

    /**
     * The data is replaced only if user data already exists, i.e. after setEnabled. The cloud data
     * is loaded into a fresh object rather than merged with the old one.
     */
    public void loadDealsUserDataFromCloud(JSONObject data) {
        if (this.userData != null) {
            this.userData = new DealsUserData(context);
            this.userData.loadCloudData(data);
        }
    }

    /**
     * Returns an empty string for themes that are not CrossPromoTheme.
     */
    public String nativeThemePackCrossPromoImage(Theme theme) {
        String path = "";
        if (theme instanceof CrossPromoTheme) {
            path = this.crossPromoManager.nativeThemeImageFor(((CrossPromoTheme) theme).getBundleId());
        }
        return path;
    }

    /**
     * Called on app resume. Search quests are paid before promos, and each step ends with
     * questManager.updateQuests.
     */
    public void onAppBecomeActive() {
        rewardCompletedSearchQuests();
        rewardCompletedPromos();
    }

    /**
     * Rebuilds every cross-promo theme and search quest from all current configs, not just the one
     * just downloaded. Quests are keyed by bundle id, so repeated downloads replace earlier
     * entries.
     */
    @Override
    public void onAssetDownloaded() {
        Log.e("KADeals", "Assets Downloaded");
        for (KADealsConfig dealConfig1 : KADeals.configs().configsWithType("crosspromo")) {
            this.crossPromoManager.setUpDealsCrossPromoConfig((KADealsCrossPromoConfig) dealConfig1, this.context);
        }

        for (KADealsConfig dealConfig2 : KADeals.configs().configsWithType("searchquest")) {
            this.dealsQuestManager.setUpDealsQuestsForConfig((KADealsSearchQuestConfig) dealConfig2, userData);
        }
        this.questManager.updateQuests();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getName().equals("com.alvolor.plexiword.event.authentication.succeeded")) {
            // After sign-in, today's completion count is fetched for every known search quest.
            this.dealsQuestManager.authenticationSucceeded(new KaVotes.kaVotesListener() {
                @Override
                public void votesForBundleId(String bundleId, int numberOfVotes) {
                    QuestDealsSearch quest = dealsQuestManager.questWithBundleId(bundleId);
                    if (userData == null)
                        return;

                    Integer rewarded = userData.rewardedQuests.get(bundleId);
                    int completeQuest = (rewarded != null ? rewarded : 0);

                    // disable search quests that reached today's completion limit
                    if (quest != null && numberOfVotes >= quest.maxCompletesPerDay && !quest.isCompleted() && completeQuest == 0) {
                        quest.setEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * Marks the promo as visited only while it is unrewarded, so a second reward cannot be set up.
     * The Play Store search opens either way.
     */
    public void openCrossPromoURL(String bundleId, Activity activity) {
        Integer rewarded = this.userData.rewardedDeals.get(bundleId);
        int alreadyRewarded = (rewarded != null ? rewarded : 0);
        if (alreadyRewarded == 0) {
            this.userData.visitedPromos.put(bundleId, 1);
            this.analyticsManager.logCrossPromoStart(bundleId);
            saveUserData();
        }
        KADealsPlayStoreSearcher.searchPlayStore(bundleId, KADealsPlayStoreSearcher.SearchType.SearchTypeCrossPromo, activity);
    }

    public void openNativeCrossPromoUrl(Theme theme, Activity activity) {
        if (theme instanceof CrossPromoTheme) {
            String bundleId = ((CrossPromoTheme) theme).getBundleId();
            openCrossPromoURL(bundleId, activity);
            this.analyticsManager.logDealsEvent("Tapped", "native", bundleId);
        }
    }

    /**
     * Replaces the stored deals data with an empty object and saves it, which clears all shown,
     * visited and rewarded flags.
     */
    public void reset() {
        this.userData = new DealsUserData(context);
        saveUserData();
    }

    /**
     * Drops quests whose bundle was rewarded as a deal but not as a quest, meaning it was paid
     * through the cross-promo path. Those quests are also removed from questManager.
     */
    public ArrayList<QuestDealsSearch> searchQuests() {
        ArrayList<QuestDealsSearch> filteredQuests = new ArrayList<QuestDealsSearch>();
        ArrayList<QuestDealsSearch> searchQuests = this.dealsQuestManager.searchQuests();

        for (QuestDealsSearch questDeals : searchQuests) {
            if (this.userData.rewardedDeals.get(questDeals.packageID)!= null && this.userData.rewardedQuests.get(questDeals.packageID)== null && this.userData.rewardedDeals.get(questDeals.packageID)== 1) {
                questManager.removeQuest(questDeals);
                continue;
            }
            filteredQuests.add(questDeals);
        }

        return filteredQuests;
    }

    /**
     * Repeated calls with the same value do nothing. On any change, user data is reloaded from
     * storage and the authentication listener is registered. Only enabling sets up KADeals and
     * requests flight data.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled)
            return;

        this.enabled = enabled;

        if (enabled) {
            KADeals.setupWithAppName("com.alvolor.plexiwordandroid", kaUDID.getInstance().getAndroidId());
            KADeals.sharedInstance().setKADealsFlightsListener(this);
            KADeals.sharedInstance().setContext(context);
            KADeals.requestFlightData(context);
        }

        userData = new DealsUserData(context);
        userData.load();

        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.authentication.succeeded", this);
    }

    public void setListener(DealsManagerListener listener) {
        this.listener = listener;
    }

    public void showCrossPromoPopup() {
        KADealsCrossPromoConfig activePromo = nextCrossPromoToShow();
        if (activePromo == null)
            return;

        // Popup images are decoded here, on the calling thread, before the listener runs.
        KADealsAsset asset = KADealsAssetManager.assetsForConfig(activePromo, context);
        HashMap<String, BitmapDrawable> popupDrawables = loadPopupDrawables(asset);
        if (this.listener != null) {
            this.listener.showCrossPromoPopup(activePromo, asset, popupDrawables);
            // The promo is marked as shown only after the listener accepts it, so it will not be
            // offered as a popup again.
            userData.shownCrossPromoPopups.put(activePromo.bundleId, 1);
            userData.save();
            this.analyticsManager.logDealsEvent("Display", "pop-up", activePromo.bundleId);
        }
    }

    public String crossPromoBundleId() {
        return "";
    }

    /**
     * The configs are checked for availability first, so canShowCrossPromoFrom only runs once
     * configs exist.
     */
    public boolean canShowCrossPromoPopup() {
        return KADeals.sharedInstance().isConfigAvailable() && canShowCrossPromoFrom(0);
    }

    /**
     * BitmapFactory.decodeFile returns null for a missing or undecodable file; the drawable is
     * created with that bitmap regardless.
     */
    public BitmapDrawable createDrawableWithFile(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        return new BitmapDrawable(this.context.getResources(), bitmap);

    }

    public void handleButtonPressedNo(String bundleId) {
        this.analyticsManager.logDealsEvent("No", "pop-up", bundleId);
    }

    public int crossPromoReward() {
        return 0;
    }

    /**
     * Sets canShow from today's completion count. With maxCompletePerDay 10, a count of 10 hides
     * the promo and 9 shows it.
     */
    @Override
    public void votesForBundleId(String bundleId, int numberOfVotes) {

        KADealsCrossPromoConfig config = KADeals.configs().configWithBundleId(bundleId);
        if (config != null) {
            if (numberOfVotes >= config.maxCompletePerDay) {
                config.canShow = false;
            } else {
                config.canShow = true;
            }
        }

    }

    public Theme themeFor(String identifier) {
        return this.crossPromoManager.nativeThemeFor(identifier);
    }

    //endregion public methods
}
