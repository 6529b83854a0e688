/*
 * Keeps the game's configuration as a set of JSON sections: puzzles, pictures, IAPs, boosts, game
 * settings, feature switches, themes, quests, share items, and ad and analytics networks. The
 * constructor picks the bundled asset or the cached file through loadConfig, and updateConfig
 * copies that copy's sections into the fields the getters expose. loadFromServer asks KaFlights
 * for a flight, and the data comes back through onEvent, which turns the server's arrays into
 * keyed objects, swaps the fields, dispatches the update events and queues a cache write through
 * saveCacheAsync. JSONValue writes the same key names that updateConfig reads, and saves run one
 * at a time, with any requests made during a save served by a single follow-up save.
 */
package com.alvolor.plexiword.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.android.lib.savefilehelper.SaveFileHelper;
import com.alvolor.events.Event;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.helpers.ConfigVersionLoadingHelper;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.plugins.ObjectExtension;
import com.alvolor.sharedlibs.JSONHelper;
import com.alvolor.sharedlibs.KaFileManager;
import com.alvolor.sharedlibs.KaFlights;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlexiwordConfig extends ObjectExtension implements EventListener {

    /**
     * Dispatched at the start of handling every retrieved flight, before the payload is checked,
     * so listeners can receive it without a following EVENT_CONFIG_UPDATED when the payload is
     * null or fails to parse.
     */
    public static final String EVENT_CONFIG_WILL_UPDATE = "com.alvolor.plexiword.EVENT_CONFIG_WILL_UPDATE";
    /**
     * Dispatched with this config as the event data once the server sections have been swapped in,
     * before the last-update time, the bundled flag and the cache save are handled.
     */
    public static final String EVENT_CONFIG_UPDATED = "com.alvolor.plexiword.EVENT_CONFIG_UPDATED";

    public static final String GAME_CONFIG_RATE_ME_PUZZLE_INITIAL = "rateMePuzzleInitial";
    public static final String GAME_CONFIG_SHOW_RATE_ME_PUZZLE_INITIAL = "rateMePuzzleInitial";
    public static final String GAME_CONFIG_PICTOWORD_THEMEPACK_APPURL_SCHEME = "pictowordThemePackAppUrlScheme";
    public static final String GAME_CONFIG_WORD_BEACH_THEMEPACK_APPURL_SCHEME = "wordBeachThemePackAppUrlScheme";
    public static final String GAME_CONFIG_CROSS_PROMO_THEMES_UNLOCK_LEVEL = "crossPromoThemesUnlockLevel";
    public static final String GAME_CONFIG_AMAZING_PACK_POPUP_SHOW_LEVEL = "amazingPackPopupShowLevel";
    public static final String GAME_CONFIG_CLOSED_VIDEO_AD_TIMEOUT_REWARD = "closedVideoAdRewardTimeout";
    public static final String GAME_CONFIG_WIN_SCREEN_VIDEO_AD_REWARD = "winScreenVideoAdReward";
    public static final String LOCALYTICS_LOG_EVENTS_GEOS = "localyticsLogEventsGEOs";
    public static final String LOCALYTICS_PUSH_NOTIF_GEOS = "localyticsPushNotifGEOs";
    public static final String GAME_CONFIG_ADMOB_APP_ID = "adMobAppID";
    public static final String GAME_CONFIG_SUPERSONIC_APP_KEY = "supersonicAppKey";
    public static final String GAME_CONFIG_DAILY_AD_FREQ_TOTAL_CAP = "dailyAdFreqTotalCap";
    public static final String GAME_CONFIG_DEFAULT_EU_CONSENT = "defaultEUConsent";
    public static final String GAME_CONFIG_COUNTRY_CACHE_DAYS = "countryCacheDays";
    public static final String GAME_CONFIG_LIST_OF_EU_GEOS = "listOfEUGeos";
    public static final String GAME_CONFIG_KILL_APP_ON_BACKGROUND_IF_USER_QUIT_DELAY = "killAppOnBackgroundIfUserQuitDelay";

    // Banner ads
    public static final String CONFIG_BANNER_ADS_NO_CALLBACK_TIMEOUT = "bannerAdsNoCallbackTimeout";
    public static final String CONFIG_BANNER_ADS_REFRESH_INTERVAL = "bannerAdsRefreshInterval";
    public static final String CONFIG_BANNER_ADS_NO_PROVIDER_TIMEOUT = "bannerAdsNoProviderTimeout";
    public static final String CONFIG_BANNER_ADS_LEVEL_COMPLETED_COUNT = "bannerAdsLevelCompletedCount";
    public static final String GAME_CONFIG_INTERSTITIAL_ADS_INITIALIZE_LEVEL = "interstitialAdsInitializeUserLevel";
    //Interstitial Ads
    public static final String GAME_CONFIG_INTERSTITIAL_ADS_LOAD_LEVEL = "interstitialAdsLoadLevel";
    public static final String GAME_CONFIG_INTERSTITIAL_ADS_MULTITASK_MINIMUM_TIME = "interstitialAdsSecondsBetweenMultitask";
    public static final String GAME_CONFIG_INTERSTITIAL_ADS_REWARD_AMOUNT = "interstitialAdsRewardAmount";
    public static final String GAME_CONFIG_INTERSTITIAL_ADS_LEVELS_IN_BETWEEN = "interstitialAdsLevelsInBetween";
    public static final String GAME_CONFIG_INTERSTIITAL_ADS_SECONDS_IN_BETWEEN_LEVEL = "interstitialAdsSecondsInBetweenPerLevel";
    public static final String GAME_CONFIG_INTERSTITIAL_AD_DO_NOT_SHOW_SECONDS_AFTER_MULTITASK = "interstitialAdsDoNotShowSecondsAfterMultitask";
    public static final String GAME_CONFIG_INTERSTITIAL_ADS_REWARD_INTERVAL_SECONDS = "interstitialAdsRewardIntervalSeconds";
    public static final String GAME_CONFIG_INTERSTITIAL_ADS_MODE_APP_RETURN_SECONDS_POPUP = "interstitialAdsModeAppReturnSecondsAuto";
    public static final String GAME_CONFIG_INTERSTITIAL_ADS_SHOW_APP_RETURN_SECONDS_MANUAL = "interstitialAdsShowAppReturnSecondsManual";
    public static final String GAME_CONFIG_INTERSTITIAL_ADS_POPUP_INITIAL = "interstitialAdsPopupInitial";
    public static final String GAME_CONFIG_INTERSTITIAL_ADS_POPUP_REPEAT = "interstitialAdsPopupRepeat";
    public static final String GAME_CONFIG_INTERSTITIAL_ADS_POPUP_IAP_USER = "interstitialAdsPopupIAPUser";
    public static final String GAME_CONFIG_INTERSTITIAL_ADS_TURN_OFF_AFTER_IAP = "interstitialAdsTurnOffAfterIAP";
    public static final String GAME_CONFIG_SHOW_INTERSTITIAL_IAP_STORE_FOR_IAP_USER = "showInterstitialIAPStoreForIAPUser";
    public static final String GAME_CONFIG_HIDE_ONE_DOLLAR_IAP_PUZZLE_NUM = "hideOneDollarIAPPuzzleNum";
    public static final String GAME_CONFIG_SHOW_25_IAP_PUZZLE_NUM = "show25IAPPuzzleNum";
    public static final String GAME_CONFIG_INTERSTITIAL_AD_FAIL_TIMEOUT = "kiipErrorTimeout";
    public static final String GAME_CONFIG_POST_WINSCREEN_INTERSTITIAL_AD_REPEAT_MANUAL = "postWinScreenInterstitialAdRepeatManual";
    public static final String GAME_CONFIG_POST_WINSCREEN_INTERSTITIAL_AD_REPEAT_POPUP = "postWinScreenInterstitialAdRepeatAuto";
    public static final String GAME_CONFIG_OFFERWALL_FYBER_SECURITY_TOKEN = "fyberSecurityToken";
    public static final String GAME_CONFIG_OFFERWALL_FYBER_ID = "fyberId";

    public static final String GAME_CONFIG_KEY_DISABLE_PUZZLE_VIEW_VIDEO_AD_FOR_IAP = "disablePuzzleViewVideoAdForIAP";
    public static final String GAME_CONFIG_KEY_DISABLE_WIN_VIDEO_AD_FOR_IAP = "disableWinVideoAdForIAP";
    public static final String GAME_CONFIG_KEY_MAX_COIN_LIMIT_STORE_VIDEO_AD_FOR_IAP = "maxCoinLimitStoreVideoAdForIAP";
    public static final String GAME_CONFIG_KEY_MAX_COIN_LIMIT_PUZZLE_VIDEO_AD_FOR_IAP = "maxCoinLimitPuzzleVideoAdForIAP";
    public static final String GAME_CONFIG_KEY_MAX_COIN_LIMIT_WIN_VIDEO_AD_FOR_IAP = "maxCoinLimitWinVideoAdForIAP";
    public static final String GAME_CONFIG_KEY_DAILY_REWARD_VALUE = "dailyRewardValue";
    public static final String GAME_CONFIG_KEY_DAILY_REWARD_INTERVAL_HOURS = "dailyRewardIntervalHours";
    public static final String GAME_CONFIG_BACKGROUND_TIMER = "backgroundTime";
    public static final String GAME_CONFIG_BACKGROUND_STATE_RESET_TIMER = "backgroundTimeStateReset";
    public static final String GAME_CONFIG_MOPUB_CANCEL_TIME = "mopubDestroyTime";

    public static final String GAME_CONFIG_KEY_BOOST_SHUFFLE = "Shuffle";
    public static final String GAME_CONFIG_KEY_BOOST_REVEAL_A_LETTER = "Reveal a Letter";
    public static final String GAME_CONFIG_KEY_BOOST_REVEAL_FIRST_WORD = "Reveal 1st Word";
    public static final String GAME_CONFIG_KEY_BOOST_REVEAL_SECOND_WORD = "Reveal 2nd Word";
    public static final String GAME_CONFIG_KEY_BOOST_REMOVE_A_LETTER = "Remove a Letter";

    public static final String GAME_CONFIG_KEY_TOGGLE_BOOST_BUTTON_ICON = "toggleBoostButtonIcon";
    public static final String GAME_CONFIG_KEY_ENABLE_LETTER_BUTTON_TRIGGER_BY_TAP = "enableLetterButtonTriggerByTap";

    public static final String GAME_CONFIG_IAP_CLASSIC_LEVEL_FOR_NEXT_TIER = "iapClassicLevelForNextTier";
    public static final String GAME_CONFIG_IAP_STARTER_PACK_TIME_LIMIT_HRS = "starterPackTimeLimitHrs";

    public static final String GAME_CONFIG_KEY_PUZZLE_VIDEO_AD_ENABLED = "puzzleVideoAdEnabled";

    public static final String GAME_CONFIG_KEY_RATE_ME_SHOW_INITIAL = "rateMePopupInitial";
    public static final String GAME_CONFIG_KEY_RATE_ME_SHOW_REMINDER_INTERVAL = "rateMePopupInterval";
    public static final String GAME_CONFIG_KEY_RATE_ME_REWARD = "rateMePopupReward";
    public static final String GAME_CONFIG_KEY_RATE_ME_REWARD_TEXT = "rateMePopupRewardText";
    public static final String GAME_CONFIG_KEY_RATE_ME_URL = "rateMeURL";
    public static final String GAME_CONFIG_KEY_RATE_ME_SETTING_INITIAL = "rateMeSettingsInitial";
    public static final String GAME_CONFIG_KEY_RATE_ME_SETTINGS_REWARD = "rateMeSettingsReward";

    public static final String GAME_CONFIG_KEY_RATE_ME_UPDATE_SHOW_INITIAL = "rateMeUpdateShowInitial";
    public static final String GAME_CONFIG_KEY_RATE_ME_UPDATE_SHOW_REMINDER_INTERVAL = "rateMeUpdateShowInterval";
    public static final String GAME_CONFIG_KEY_RATE_ME_UPDATE_REWARD = "rateMeUpdateReward";
    public static final String GAME_CONFIG_KEY_RATE_ME_UPDATE_REWARD_TEXT = "rateMeUpdateRewardText";

    public static final String GAME_CONFIG_KEY_GOOGLE_SEARCH_NOTIFICATION_SHOW_LIMIT = "googleSearchNotificationShowLimitPerPuzzle";
    public static final String GAME_CONFIG_KEY_GOOGLE_SEARCH_NOTIFICATION_DISPLAY_TIME = "googleSearchNotificationDisplayTime";
    public static final String GAME_CONFIG_KEY_GOOGLE_SEARCH_NOTIFICATION_TEXT = "googleSearchNotificationText";

    public static final String GAME_CONFIG_KEY_TUTORIAL_PUZZLE = "tutorialPuzzle";

    public static final String GAME_CONFIG_SUPPORT_EMAIL_ADDRESS = "supportEmailAddress";
    public static final String CONFIG_RATE_ME_POPUP_MODE = "rateMePopupMode";
    public static final String GAME_CONFIG_TERMS_OF_SERVICE_URL = "termsOfServiceURL";
    public static final String GAME_CONFIG_PRIVACY_POLICY_URL = "privacyPolicyURL";

    public static final String GAME_CONFIG_SHOW_OFFERWALL_NOTIF_IAP_AFTER_DAYS = "showOfferwallNotifAndIAPStoreAfterXdays";
    public static final String GAME_CONFIG_SHOW_OFFERWALL_NOTIF_IAP_AFTER_PUZZLES = "showOfferwallNotifAndIAPStoreAfterXpuzzles";
    public static final String GAME_CONFIG_SHOW_VIDEOAD_NOTIF_IAP_AFTER_PUZZLES = "showVideoAdPuzzleNotifAndIAPStoreAfterXpuzzles";
    public static final String GAME_CONFIG_SHOW_VIDEOAD_WINSCREEN_AFTER_PUZZLES = "showVideoAdWinScreenAfterXpuzzles";
    /**
     * The same key name is read as a literal in startUpdateInterval, where its value is taken as a
     * number of minutes.
     */
    public static final String GAME_CONFIG_UPDATE_INTERVAL = "updateConfigInterval";
    /**
     * Looked up in the feature-switch map by logConfigData, not in the game settings; a missing
     * key counts as "0", which keeps logging off.
     */
    public static final String GAME_CONFIG_LOG_ERROR_CONFIG_DATA = "logErrorConfigData";

    public static final String GAME_CONFIG_HTTP_REQUEST_TIMEOUT = "httpTimeout";

    public static final String GAME_CONFIG_THEME_PACK_UNLOCK_LEVEL = "themepackUnlockLevel";

    private Context context;
    /**
     * Size report of the last server update; it is replaced on each successful parse and has the
     * error text appended on a failed one, and logConfigData adds it to its own report.
     */
    private String configReport = "";
    /**
     * Set by the first logConfigData call that finds logging enabled, so the report is sent at
     * most once per instance.
     */
    private boolean configLogged = false;

    private JSONObject boosts;
    private JSONObject features;
    private JSONObject gameConfigs;
    private JSONObject iaps;
    private JSONObject pictures;
    private JSONObject puzzles;
    private JSONObject interstitialMediation;
    private JSONObject quests;
    private JSONObject themes;
    private JSONObject shareItems;
    /**
     * Flight number of the config in use, read from the stored "flight" entry by updateConfig or
     * taken from the KaFlights source in onEvent.
     */
    private int flightNumber;
    /**
     * Thirty minutes in milliseconds (1000 * 60 * 30 = 1,800,000); it is replaced whenever
     * startUpdateInterval reads the interval from the game settings.
     */
    private long updateIntervalMillis = 1000 * 60 * 30;
    /**
     * Allows one extra server request after a payload fails to parse; it is cleared after that
     * request and never set back to true, so at most one retry happens in the life of the
     * instance.
     */
    private boolean retryOnFailure = true;
    /**
     * Used only for the debug copy that SaveConfigTask writes to external storage.
     */
    private KaFileManager fileManager = new KaFileManager();
    /**
     * Set while a SaveConfigTask runs and cleared in its onPostExecute; together with savePending
     * it keeps cache writes to one at a time.
     */
    private boolean saveInProgress = false;
    /**
     * Records that at least one save was requested while another was running; any number of such
     * requests collapse into one follow-up save.
     */
    private boolean savePending = false;
    private JSONObject kooAdsProvidersAdvanced;
    private JSONObject kooAdsProvidersBasic;
    private JSONArray googleCertifiedAdNetworks;
    private JSONArray familyModeAnalyticNetworks;
    private JSONObject dataNetworks;
    private JSONObject analyticsNetworks;

    /**
     * Fetches flights from the server; this instance registers itself as its listener in the
     * constructor.
     */
    private KaFlights flights;
    /**
     * Consulted by loadConfig on whether the bundled config must be used, and told by
     * SaveConfigTask when a cache write succeeded.
     */
    private ConfigVersionLoadingHelper versionLoadingHelper;

    /**
     * The order matters: context must be set before recordFirstInstalledVersion reads user
     * defaults, and versionLoadingHelper must exist before loadConfig asks it which source to use.
     * Both the retrieved and failed flight events are subscribed to, but onEvent acts only on the
     * retrieved one.
     */
    public PlexiwordConfig(Context context) {
        this.context = context;
        recordFirstInstalledVersion();

        versionLoadingHelper = new ConfigVersionLoadingHelper(this.context);

        flights = new KaFlights(context, "YOUR_APP_ID", "YOUR_APP_SECRET");
        // Gives KaFlights the name of its stored hash entry; loadConfig blanks the user-defaults
        // value under this same name whenever it uses the bundled config.
        flights.setHashKey("appConfigHash");
        flights.addListener("com.alvolor.shared.KaFlight.EVENT_FLIGHT_RETRIEVED", this);
        flights.addListener("com.alvolor.shared.KaFlight.EVENT_FLIGHT_FAILED", this);

        // Loading is synchronous, so the getters hold data as soon as the constructor returns,
        // unless neither the cache nor the asset could be read.
        loadConfig();
    }

    /**
     * Writes the current sections to the cache file off the main thread and reports the outcome
     * through onPostExecute.
     */
    private class SaveConfigTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            // The snapshot is taken when the task runs, not when the save was requested, so it
            // holds whatever fields are current at that moment.
            JSONObject data = JSONValue();
            // Uses the same file name that loadFromCache reads; the returned flag decides whether
            // the version helper is told the cache is good.
            boolean success = SaveFileHelper.save(context, "configPlexiwordConfig.json", data.toString(), null, true);

            // debug builds also keep a copy in public external storage
            if (AppInfo.debuggable()) {
                // The debug copy goes under the public Music directory in addition to the private
                // cache file, and its result does not affect the returned flag.
                String dir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_MUSIC).getAbsolutePath();
                fileManager.writeOnExternal(context, data.toString().getBytes(), dir, KaFileManager.FilePermission.Public, "PlexiwordConfig.json");
                Log.e("PlexiwordConfig", "============CONFIG SAVED============");
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after the background work, so clearing the flag here and
            // then starting a queued save never has two tasks writing at once.
            saveInProgress = false;
            if(result){
                // Only a successful write is reported to the helper; after a failed write a queued
                // save still runs.
                versionLoadingHelper.onSuccessCacheConfig();
            }
            // A pending request is served by a fresh task, which takes a new snapshot, so the
            // latest state asked to be saved is what ends up on disk.
            if (savePending) {
                savePending = false;
                saveCacheAsync();
            }
        }
    }

    /**
     * Starts a save, or marks one as pending if a save is already running. For example, three
     * calls made during one running save lead to exactly one more save after it finishes.
     */
    private void saveCacheAsync() {
        if (!saveInProgress) {
            saveInProgress = true;
            new SaveConfigTask().execute();
        } else {
            savePending = true;
        }
    }

    /**
     * Reads section sizes from a config in the stored format, where sections are keyed "picture",
     * "iap" and "boost" rather than the server's names. A missing section throws, so the report
     * ends with the exception message and lists no sections after it.
     */
    private String buildSizeSummary(JSONObject root) {
        String report = "";
        try {
            report += "\npuzzles size : " + root.getJSONObject("puzzles").length();
            report += "\npictures size : " + root.getJSONObject("picture").length();
            report += "\niaps size : " + root.getJSONObject("iap").length();
            report += "\nboosts size : " + root.getJSONObject("boost").length();
            report += "\ngameconfig size : " + root.getJSONObject("gameConfig").length();
            report += "\ninterstitial mediation size :" + root.getJSONObject("interstitialMediation").length();
            report += "\nfeatures size : " + root.getJSONObject("enableFeatures").length();
            report += "\nthemes size : " + root.getJSONObject("themes").length();
            report += "\nquests size : " + root.getJSONObject("quests").length();
            report += "\nshare items : " + root.getJSONObject("share").length();
            report += "\nflight : " + root.getInt("flight");
        } catch (Exception e) {
            report += "\n" + e.getMessage();
        }
        return report;
    }

    /**
     * Records the first installed version once; later calls leave the stored value alone. A value
     * already stored under "app_version_code" is copied; otherwise the running build's version
     * code is used.
     */
    private void recordFirstInstalledVersion() {
        if (!UserDefaults.contains(context, "firstInstalledVersionCode")) {
            if (UserDefaults.contains(context, "app_version_code")) {
                UserDefaults.putInt(context, "firstInstalledVersionCode", UserDefaults.getInt(context, "app_version_code"));
            } else {
                UserDefaults.putInt(context, "firstInstalledVersionCode", AppInfo.getVersionCode());
            }
        }
    }

    /**
     * Packs the current fields under the stored key names that updateConfig reads, with
     * flightNumber stored as an int under "flight". A null field is left out, because org.json's
     * put with a null value removes the key, and updateConfig then stops at that key when this
     * data is read back.
     */
    public JSONObject JSONValue() {
        JSONObject data = new JSONObject();
        try {
            data.put("puzzles", puzzles);
            data.put("picture", pictures);
            data.put("iap", iaps);
            data.put("boost", boosts);
            data.put("gameConfig", gameConfigs);
            data.put("enableFeatures", features);
            data.put("flight", flightNumber);
            data.put("themes", themes);
            data.put("interstitialMediation", interstitialMediation);
            data.put("quests", quests);
            data.put("share", shareItems);
            data.put("KooAdsProvidersAdvanced", kooAdsProvidersAdvanced);
            data.put("KooAdsProvidersBasic", kooAdsProvidersBasic);
            data.put("googleCertifiedAdNetworks", googleCertifiedAdNetworks);
            data.put("familyModeAnalyticNetworks", familyModeAnalyticNetworks);
            data.put("DataNetworks", dataNetworks);
            data.put("analyticsNetworks", analyticsNetworks);
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Uses the context passed in rather than the one held by the instance, and falls back to the
     * running build's version code when nothing has been recorded.
     */
    public int getFirstInstalledVersionCode(Context context){
        if(UserDefaults.contains(context, "firstInstalledVersionCode")){
            return UserDefaults.getInt(context, "firstInstalledVersionCode");
        } else{
            return AppInfo.getVersionCode();
        }
    }

    /**
     * Returns "0" while the bundled config is flagged as in use; otherwise it returns the flight
     * number as text, so 42 becomes "42".
     */
    public String getSyncedFlightNumber() {
        if (isUsingBinaryConfig())
            return "0";
        else {
            return Integer.toString(flightNumber);
        }
    }

    /**
     * Reads through the core UserDefaults class, not the one used elsewhere here. A flag that was
     * never written counts as true, so the config reports as bundled until a server update writes
     * false.
     */
    public boolean isUsingBinaryConfig() {
        return com.alvolor.sharedlibs.core.UserDefaults.getBoolean("isUsingBinary", true);
    }

    /**
     * When the version helper asks for the bundled config, this sets the flag, blanks the stored
     * hash and loads the asset. Otherwise it tries the cache and loads the asset only if the cache
     * returns nothing. Either asset path queues a cache save, so a later launch can read the file.
     */
    public void loadConfig() {
        //this config will be used in this session
        JSONObject data;

        boolean shouldLoadFromBinary = versionLoadingHelper.shouldUseBinaryConfig();
        boolean loadCache = false;

        if(shouldLoadFromBinary){
            setIsUsingBinaryConfig(true);
            UserDefaults.putString(context, "appConfigHash", "");
            data = loadFromBinary();
            loadCache = true;
        } else{
            data = loadFromCache();
            // A cache miss falls back to the asset without calling setIsUsingBinaryConfig, so the
            // flag keeps whatever value it already had.
            if(data==null){
                data = loadFromBinary();
                loadCache = true;
            }
        }

        // If data is null, the first read inside updateConfig throws a NullPointerException, which
        // it catches and logs, leaving the fields as they were.
        updateConfig(data);

        //save it to a file for easier access in the future
        if (loadCache){
            // The write happens in a background task, so loadConfig returns before the file
            // exists.
            saveCacheAsync();
        }
    }

    /**
     * Returns null when SaveFileHelper returns null; otherwise the object is serialized and parsed
     * again with JSONHelper.
     */
    public JSONObject loadFromCache() {
        JSONObject jsonObject = SaveFileHelper.loadDataAsJSONObject(context, "configPlexiwordConfig.json");
        if (jsonObject == null) {
            return null;
        }

        byte[] bytes = jsonObject.toString().getBytes();
        if (bytes.length == 0) {
            return null;
        }

        String jsonData = new String(bytes);
        return JSONHelper.convertToJSONObject(jsonData);
    }

    /**
     * Only asks KaFlights for a flight, and this class receives the data in onEvent. Debug builds
     * request the test flight and release builds the live one.
     */
    public void loadFromServer() {
        Log.e("PlexiwordConfig", "LoadFromServer");
        if (AppInfo.debuggable()) {
            flights.requestCurrentAppFlight(KaFlights.KaFlightType.Test);
        } else {
            flights.requestCurrentAppFlight(KaFlights.KaFlightType.Live);
        }
    }

    /**
     * Sends one size report per instance to the error log when the feature switch is on. Any value
     * whose string form is not "0" turns it on, and a missing switch or a null features map counts
     * as off. The report is built on a new thread and reads and parses both the cache file and the
     * bundled asset twice each.
     */
    public void logConfigData() {
        String enabled;
        try {
            enabled = getFeatrues().getString(GAME_CONFIG_LOG_ERROR_CONFIG_DATA);
        } catch (Exception e) {
            enabled = "0";
        }
        if (!configLogged && !enabled.equals("0")) {
            // Set before the thread starts, so a second call made while the report is still being
            // built does not start another.
            configLogged = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String report = "";
                    try {
                        report += "flight : " + flightNumber;
                        // If any of these reads returns null, the length call throws and the catch
                        // ends the report with the exception message. The null checks further down
                        // are reached only when every earlier read succeeds.
                        report += "\ncache config size : " + loadFromCache().length();
                        report += "\nbinary config size : " + loadFromBinary().length();
                        report += "\npuzzles size : " + getPuzzles().length();
                        report += "\npictures size : " + getPictures().length();
                        report += "\niaps size : " + getIaps().length();
                        report += "\nboosts size : " + getBoosts().length();
                        report += "\ngameconfig size : " + getGameConfigs().length();
                        report += "\ninterstitial mediation size :" + getmInterstitialMediation().length();
                        report += "\nfeatures size : " + getFeatrues().length();
                        report += "\nthemes size : " + getThemes().length();
                        report += "\nquests size : " + getQuests().length();
                        report += "\nshare items : " + getShareItems().length();

                        JSONObject cacheConfig = loadFromCache();
                        if (cacheConfig != null) {
                            report += "\n--cache :" + buildSizeSummary(cacheConfig) + "--";
                        } else {
                            report += "\nloadFromCache null";
                        }

                        JSONObject binaryConfig = loadFromBinary();
                        if (binaryConfig != null) {
                            report += "\n--binary :" + buildSizeSummary(binaryConfig) + "--";
                        } else {
                            report += "\nloadFromBinary null";
                        }

                        report += "\nlast update :" + UserDefaults.getString(context, "PlexiwordConfigLastUpdate");
                        // Appends the report kept from the last server update, or its error text.
                        report += "\n" + configReport;

                    } catch (Exception e) {
                        report += "\n" + e.getMessage();
                    }
                    KaErrorLog.getSharedInstance().logError("Config Log", report);
                    Log.e("debugConfigData", report);
                }
            }).start();
        }
    }

    /**
     * A failed-flight event does nothing here. A retrieved event with null data only dispatches
     * EVENT_CONFIG_WILL_UPDATE.
     */
    @Override
    public void onEvent(@NonNull Event event) {

        if (event.getName().equals("com.alvolor.shared.KaFlight.EVENT_FLIGHT_RETRIEVED")) {
            Log.e("Flights", "Flight retrieved");
            dispatchEvent(EVENT_CONFIG_WILL_UPDATE);
            // The payload is in the server's format: each section is an array of objects, and each
            // is turned below into an object keyed by one field of its entries.
            JSONObject root = (JSONObject) event.getUserData();
            if (root != null) {
                // Sections are built into new local objects, so a payload that fails part-way
                // leaves the fields the getters return untouched.
                JSONObject puzzles = new JSONObject();
                JSONObject IAPs = new JSONObject();
                JSONObject boosts = new JSONObject();
                JSONObject pictures = new JSONObject();
                JSONObject gameConfig = new JSONObject();
                JSONObject enableFeatures = new JSONObject();
                JSONObject interstitialMediation = new JSONObject();
                JSONObject quests = new JSONObject();
                JSONObject themes = new JSONObject();
                JSONObject shareItems = new JSONObject();
                JSONObject kooadsProvidersAdvanced = new JSONObject();
                JSONObject kooadsProvidersBasic = new JSONObject();
                JSONArray googleCertifiedAdNetworks = new JSONArray();
                JSONArray familyModeAnalyticNetworks = new JSONArray();
                JSONObject DataNetworks = new JSONObject();
                JSONObject AnalyticsNetworks = new JSONObject();


                try {
                    JSONArray array = root.getJSONArray("puzzles");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tempJSON = array.getJSONObject(i);
                        // Puzzles are keyed by "id". An entry whose id repeats an earlier one
                        // replaces it, and an entry without the key throws and drops the whole
                        // update.
                        puzzles.put(tempJSON.getString("id"), tempJSON);
                    }

                    // The server spells this section "iAP", while the stored format uses "iap".
                    array = root.getJSONArray("iAP");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tempJSON = array.getJSONObject(i);
                        IAPs.put(tempJSON.getString("id"), tempJSON);
                    }

                    // Boosts are keyed by "name" and pictures below by "key".
                    array = root.getJSONArray("boost");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tempJSON = array.getJSONObject(i);
                        boosts.put(tempJSON.getString("name"), tempJSON);
                    }

                    array = root.getJSONArray("pictures");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tempJSON = array.getJSONObject(i);
                        pictures.put(tempJSON.getString("key"), tempJSON);
                    }

                    array = root.getJSONArray("gameConfig");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tempJSON = array.getJSONObject(i);
                        // Game settings are flattened to configKey → configValue. For example,
                        // {"configKey":"updateConfigInterval","configValue":30} becomes
                        // {"updateConfigInterval":30}, which startUpdateInterval later reads as 30
                        // minutes.
                        gameConfig.put(tempJSON.getString("configKey"), tempJSON.get("configValue"));
                    }

                    array = root.getJSONArray("enableFeatures");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tempJSON = array.getJSONObject(i);
                        // Feature switches are flattened the same way, to name → enable, and
                        // logConfigData later reads a value from this map as a string.
                        enableFeatures.put(tempJSON.getString("name"), tempJSON.get("enable"));
                    }

                    array = root.getJSONArray("themes");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tempJSON = array.getJSONObject(i);
                        themes.put(tempJSON.getString("key"), tempJSON);
                    }

                    // Ad providers are keyed by their "identifier" field, in both the advanced and
                    // the basic list.
                    array = root.getJSONArray("KooAdsProvidersAdvanced");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tempJSON = array.getJSONObject(i);
                        kooadsProvidersAdvanced.put(tempJSON.getString("identifier"), tempJSON);
                    }

                    array = root.getJSONArray("KooAdsProvidersBasic");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tempJSON = array.getJSONObject(i);
                        kooadsProvidersBasic.put(tempJSON.getString("identifier"), tempJSON);
                    }

                    // Quests (keyed by id) and share items (keyed by key) are optional, as are the
                    // two arrays below. Every other section must be present or the update is
                    // dropped.
                    if (root.has("quests")) {
                        array = root.getJSONArray("quests");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject tempJSON = array.getJSONObject(i);
                            quests.put(tempJSON.getString("id"), tempJSON);
                        }
                    }

                    if (root.has("share")) {
                        array = root.getJSONArray("share");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject tempJSON = array.getJSONObject(i);
                            shareItems.put(tempJSON.getString("key"), tempJSON);
                        }
                    }

                    // When either key is absent, the empty array created above is kept, so the
                    // field becomes empty rather than null.
                    if (root.has("googleCertifiedAdNetworks"))
                        googleCertifiedAdNetworks = root.getJSONArray("googleCertifiedAdNetworks");

                    if (root.has("familyModeAnalyticNetworks"))
                        familyModeAnalyticNetworks = root.getJSONArray("familyModeAnalyticNetworks");

                    array = root.getJSONArray("DataNetworks");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tempJSON = array.getJSONObject(i);
                        DataNetworks.put(tempJSON.getString("id"), tempJSON);
                    }

                    array = root.getJSONArray("analyticsNetworks");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tempJSON = array.getJSONObject(i);
                        // Analytics networks are keyed by "networkID", while DataNetworks above
                        // uses "id".
                        AnalyticsNetworks.put(tempJSON.getString("networkID"), tempJSON);
                    }

                    // fields are only replaced once every section has been parsed
                    this.puzzles = puzzles;
                    this.iaps = IAPs;
                    this.boosts = boosts;
                    this.pictures = pictures;
                    this.gameConfigs = gameConfig;
                    this.features = enableFeatures;
                    this.themes = themes;
                    this.quests = quests;
                    this.shareItems = shareItems;
                    this.kooAdsProvidersAdvanced = kooadsProvidersAdvanced;
                    this.kooAdsProvidersBasic = kooadsProvidersBasic;
                    this.googleCertifiedAdNetworks = googleCertifiedAdNetworks;
                    this.familyModeAnalyticNetworks = familyModeAnalyticNetworks;
                    this.dataNetworks = DataNetworks;
                    this.analyticsNetworks = AnalyticsNetworks;

                    // The flight number comes from the KaFlights instance that sent the event, not
                    // from the payload.
                    this.flightNumber = ((KaFlights) event.getSource()).getFlightNum();

                    // Replaces the previous report; it is only appended to in the catch below.
                    configReport = "\nflight : " + flightNumber;
                    configReport += "\njson config size : " + root.length();
                    configReport += "\npuzzles size : " + puzzles.length();
                    configReport += "\npictures size : " + pictures.length();
                    configReport += "\niaps size : " + IAPs.length();
                    configReport += "\nboosts size : " + boosts.length();
                    configReport += "\ngameconfig size : " + gameConfig.length();
                    configReport += "\ninterstitial mediation size :" + interstitialMediation.length();
                    configReport += "\nfeatures size : " + enableFeatures.length();
                    configReport += "\nthemes size : " + themes.length();
                    configReport += "\nquests size : " + quests.length();
                    configReport += "\nshare items : " + shareItems.length();

                    Log.e("test", "plexiword update config");
                    // Dispatched after the fields are swapped, and before the time stamp, the
                    // bundled flag and the cache save are handled.
                    dispatchEvent(EVENT_CONFIG_UPDATED, this);

                    saveLastUpdate();
                    // From here on, getSyncedFlightNumber reports the server flight number instead
                    // of "0".
                    setIsUsingBinaryConfig(false);
                    // Persists the new sections, so a later launch can read them from the cache
                    // unless the version helper asks for the bundled config.
                    saveCacheAsync();
                } catch (JSONException e) {
                    configReport += "\nerror : " + e.getMessage();
                    Log.v("PlexiwordConfig", "JSONObject from KaFlights is invalid!");
                    Log.printStackTrace(e);
                    // A missing section or a malformed entry triggers one new request. Because the
                    // flag is never set back to true, at most one such retry is made per instance.
                    if (retryOnFailure) {
                        loadFromServer();
                        retryOnFailure = false;
                    }
                }
            }
        }
    }

    /**
     * Builds the month counted from 1 (Calendar.MONTH starts at 0), the day of month, the hour on
     * a 12-hour clock, the unpadded minutes and AM or PM. Calendar.HOUR is 0 at noon and midnight,
     * so 12:07 in the afternoon gives the time part "0:7 PM".
     */
    public void saveLastUpdate() {
        Calendar cal = Calendar.getInstance();

        String am_pm;
        if (cal.get(Calendar.AM_PM) == 0) {
            am_pm = "AM";
        } else {
            am_pm = "PM";
        }

        // The + 1 is integer addition, done before any string is involved because the expression
        // is evaluated left to right.
        String time = cal.get(Calendar.MONTH) + 1 + "/" + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR) + ":" + cal.get(Calendar.MINUTE) + " " + am_pm;
        UserDefaults.putString(context, "PlexiwordConfigLastUpdate", time);
    }

    /**
     * Writes through the core UserDefaults, the same store isUsingBinaryConfig reads, and then
     * calls synchronize on it.
     */
    public void setIsUsingBinaryConfig(boolean isUsingBinary) {
        com.alvolor.sharedlibs.core.UserDefaults.putBoolean("isUsingBinary", isUsingBinary);
        com.alvolor.sharedlibs.core.UserDefaults.synchronize();
    }

    /**
     * Sets up a repeating server fetch: each run first schedules the next run, then asks for a
     * flight. Each call starts its own chain, so calling this twice doubles the fetch rate.
     * Nothing is scheduled if gameConfigs is null; if the interval key is missing, getInt throws
     * and the exception is logged.
     */
    public void startUpdateInterval() {
        Log.e("plexiwordconfig", "startUpdateInterval");
        try {
            if (gameConfigs != null) {
                // The value is in minutes, and the product is computed in int before widening to
                // long. A value of 30 gives 1,800,000 ms, and values above 35,791 minutes go
                // beyond int range.
                updateIntervalMillis = gameConfigs.getInt("updateConfigInterval") * 60 * 1000;
                // new Handler() binds to the calling thread's Looper, so this must be called on a
                // thread that has one, such as the main thread, and later runs stay on that
                // thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startUpdateInterval();
                        loadFromServer();
                    }
                }, updateIntervalMillis);
            }
        } catch (Exception e) {
            Log.e("PlexiwordConfig", e.getMessage());
        }
    }

    /**
     * Reads the stored format written by JSONValue. Fields are assigned one by one, so if a key is
     * missing, the fields before it already hold the new values and the fields after it keep their
     * old ones; the exception is only logged.
     */
    public void updateConfig(JSONObject data) {
        try {
            puzzles = data.getJSONObject("puzzles");
            pictures = data.getJSONObject("picture");
            iaps = data.getJSONObject("iap");
            boosts = data.getJSONObject("boost");
            gameConfigs = data.getJSONObject("gameConfig");
            features = data.getJSONObject("enableFeatures");
            flightNumber = data.getInt("flight");
            themes = data.getJSONObject("themes");
            interstitialMediation = data.getJSONObject("interstitialMediation");
            quests = data.getJSONObject("quests");
            shareItems = data.getJSONObject("share");
            kooAdsProvidersAdvanced = data.getJSONObject("KooAdsProvidersAdvanced");
            kooAdsProvidersBasic = data.getJSONObject("KooAdsProvidersBasic");
            googleCertifiedAdNetworks = data.getJSONArray("googleCertifiedAdNetworks");
            familyModeAnalyticNetworks = data.getJSONArray("familyModeAnalyticNetworks");
            dataNetworks = data.getJSONObject("DataNetworks");
            analyticsNetworks = data.getJSONObject("analyticsNetworks");
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    public JSONObject getAnalyticsNetworks() {
        return analyticsNetworks;
    }

    public JSONObject getBoosts() {
        return boosts;
    }

    public JSONObject getDataNetworks() {
        return dataNetworks;
    }

    public JSONArray getFamilyModeAnalyticNetworks() {
        return familyModeAnalyticNetworks;
    }

    /**
     * Returns the name → enable map built from the "enableFeatures" section.
     */
    public JSONObject getFeatrues() {
        return features;
    }

    /**
     * Returns the raw flight number even while the bundled config is in use, when
     * getSyncedFlightNumber reports "0".
     */
    public int getFlight() {
        return flightNumber;
    }

    /**
     * Returns the flattened configKey → configValue map, from which startUpdateInterval reads its
     * interval.
     */
    public JSONObject getGameConfigs() {
        return gameConfigs;
    }

    public JSONArray getGoogleCertifiedAdNetworks() {
        return googleCertifiedAdNetworks;
    }

    public JSONObject getIaps() {
        return iaps;
    }

    public JSONObject getKooAdsProvidersAdvanced() {
        return kooAdsProvidersAdvanced;
    }

    public JSONObject getKooadsProvidersBasic() {
        return kooAdsProvidersBasic;
    }

    public JSONObject getPictures() {
        return pictures;
    }

    public JSONObject getPuzzles() {
        return puzzles;
    }

    public JSONObject getQuests() {
        return quests;
    }

    public JSONObject getShareItems() {
        return shareItems;
    }

    public JSONObject getThemes() {
        return themes;
    }

    /**
     * Assigned only by updateConfig from the stored "interstitialMediation" entry; onEvent does
     * not assign it.
     */
    public JSONObject getmInterstitialMediation() {
        return interstitialMediation;
    }

    /**
     * Parses the asset json/PlexiwordConfig.json through JSONHelper in GET_FROM_BINARY mode. Any
     * exception yields null, which loadConfig passes on to updateConfig.
     */
    public JSONObject loadFromBinary() {
        try {
            return JSONHelper.convertJSONStringToJSONObject(context, "json/PlexiwordConfig.json", JSONHelper.JSONHelperMode.GET_FROM_BINARY);
        } catch (Exception e) {
            return null;
        }
    }
}
