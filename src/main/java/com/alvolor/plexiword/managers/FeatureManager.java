/*
 * Keeps a cache of on/off feature flags read from the config's features JSON object. setConfig
 * stores the config and rebuilds the cache at once, and eventConfigUpdated clears and refills it.
 * isFeatureEnabled answers from the cache alone, so flags stay as they were read until the next
 * rebuild. The string constants are the keys looked up in that object.
 */
package com.alvolor.plexiword.managers;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureManager {
    public static final String ADS_SUPERSONIC = "ads.supersonic";
    public static final String BANNER_ADS_ENABLED = "bannerAdsEnabled";
    public static final String BANNER_BACKGROUND_DESTROY = "bannerBackgroundDestroyEnabled";
    public static final String BANNER_BACKGROUND_REQUEST = "bannerBackgroundRequestEnabled";
    public static final String DAILY_AD_FREQ_CAP = "dailyAdFreqCap";
    public static final String DAILY_REWARD_BONUS = "dailyRewardBonus";
    public static final String FACEBOOK_IAP_LOGGING = "facebookIapLogging";
    public static final String FAMILY_MODE_ENABLE = "familyModeEnable";
    public static final String FB_AUDIENCE = "facebookAudience";
    public static final String FB_SHARE = "incentivizedFacebookShare";
    public static final String FEEDBACK_EMAIL = "feedbackEmail";
    public static final String INITIALIZE_ADMOB_ON_START = "initializeAdmobOnStart";
    public static final String INTERSTITIAL_AD = "enableInterstitialAds";
    public static final String INTERSTITIAL_NEW_MODE_ENABLED = "interstitialNewMode";
    public static final String KILL_APP_ON_BACKGROUND_IF_USER_QUIT = "killAppOnBackgroundIfUserQuit";
    public static final String LOAD_ADS_BACKGROUND = "loadAdsOnBackground";
    public static final String LOAD_INTERSTITIAL_ADS_ON_BACKGROUND = "loadInterstitialAdsOnBackground";
    public static final String LOAD_VIDEO_ADS_ON_BACKGROUND = "loadVideoAdsOnBackground";
    public static final String LOCALYTICS_HASH = "localyticsHash";
    public static final String LOGGING_SUNSET_ENABLED = "loggingSunsetEnabled";
    public static final String LOG_LTV_EVENT = "logLTVEvent";
    public static final String MOPUB_DESTROY = "mopubDestroy";
    public static final String OFFERWALL_FYBER = "offerwall.fyber";
    public static final String OFFERWALL_SUPERSONIC = "offerwall.supersonic";
    public static final String OFFERWALL_TAPJOY = "offerwall.tapjoy";
    public static final String REMOTE_NOTIF_CAMPAIGN = "remoteNotificationCampaign";
    public static final String SAVE_DELAY_PUZZLE_STATE = "saveDelayPuzzleState";
    public static final String SEND_SESSION_ERROR_LOGS_ON_BACKGROUND = "sendSessionErrorLogsOnBackground";
    public static final String TRIPLE_REWARD = "tripleReward";
    public static final String TURN_OFF_OFFERS_AFTER_IAP = "turnOffOffersAfterIAP";
    public static final String VIDEO_AD_REWARD_CHECKING = "videoAdRewardChecking";

    private PlexiwordConfig config;
    /**
     * Maps each feature key to whether its value read as exactly the integer 1.
     */
    protected HashMap<String, Boolean> features = new HashMap<>();

    /**
     * Clearing first means a key dropped from the config reads as disabled after a rebuild. With
     * no config the map stays empty and every lookup returns false.
     */
    public void eventConfigUpdated() {
        features.clear();
        if (config != null) {
            JSONObject featuresObject = config.getFeatrues();
            Iterator<String> keys = featuresObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // Values that getInt cannot read as an int throw JSONException and the key is
                    // skipped. Any integer other than 1 is stored as false, so 1 gives true while
                    // 0 and 2 give false.
                    int i = featuresObject.getInt(key);
                    features.put(key, i == 1);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Unknown keys and keys skipped during loading both return false.
     */
    public boolean isFeatureEnabled(String feature) {
        Object f = features.get(feature);
        if (f == null) {
            return false;
        }
        return (Boolean)f;
    }

    /**
     * The cache is rebuilt right away, so passing null clears every flag.
     */
    public void setConfig(PlexiwordConfig config) {
        this.config = config;
        eventConfigUpdated();
    }

    public PlexiwordConfig getConfig() {
        return config;
    }
}
