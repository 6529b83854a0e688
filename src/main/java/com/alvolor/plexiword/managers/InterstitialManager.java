/*
 * Decides when interstitial ads may be loaded and shown, and runs a timed coin reward tied to the
 * ad opt-in. Trigger counts, enable flags and the last show time live in fields. scheduleSave
 * writes them to a serialized map file on a background thread, and the constructor reads them
 * back, falling back to SharedPreferences when there is no file. The game handler, ads manager,
 * datasource and config must be set through their setters before checks such as canShowAd or
 * canPreloadAds run, because those methods dereference them. Show requests tag an available
 * provider with an origin and present it on the main looper, and provider callbacks log analytics,
 * persist state and notify a weakly held listener.
 */
package com.alvolor.plexiword.managers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.adapters.IAPAdapter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.AppEnteredBackgroundHelper;
import com.alvolor.plexiword.models.IAPInterstitialAd;
import com.alvolor.plexiword.models.IAPProduct;
import com.alvolor.plexiword.models.OfferwallAd;
import com.alvolor.plexiword.utils.NetworkStatus;
import com.alvolor.sharedlibs.KaObjectSerializer;
import com.alvolor.sharedlibs.ObjectSerializer;
import com.alvolor.sharedlibs.interstitialad.InterstitialAdRewardTimerInfo;
import com.alvolor.sharedlibs.interstitialad.KaInterstitialAdRewardTimer;
import com.alvolor.sharedlibs.kooAds.core.KooAdType;
import com.alvolor.sharedlibs.kooAds.core.KooAdsListeners;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProvider;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProviderError;
import com.alvolor.sharedlibs.kooAds.interfaces.AdsManagerInterface;
import com.alvolor.sharedlibs.kooAds.providers.KooAdsBaseProvider;
import com.alvolor.sharedlibs.kooAds.utils.AdConstants;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as datasource and listener for its own reward timer, as an EventCenter listener for
 * settings and app lifecycle events, and as the interstitial callback target for the ads
 * providers.
 */
public class InterstitialManager implements
        KaInterstitialAdRewardTimer.KaInterstitialAdRewardTimerDatasource,
        KaInterstitialAdRewardTimer.KaInterstitialAdRewardTimerListener,
        EventListener,
        KooAdsListeners.KooAdsInterstitialListener {
    /**
     * The int values are what gets persisted under enableTypeKey. An unknown stored id is mapped
     * back to AUTO wherever it is read.
     */
    public enum AdEnableType {
        AUTO(1),
        MANUAL(2);

        private int value;
        AdEnableType(int type) { this.value = type; }
        public int getValue() {
            return value;
        }
    };

    /**
     * Picks which interval rule canShowAd applies: elapsed seconds since the last show (TIMER) or
     * the count of increaseAdTrigger calls (TRIGGER).
     */
    public enum AdIntervalType {
        TRIGGER(1),
        TIMER(2);

        private int value;

        AdIntervalType(int type) { this.value = type; }
        public int getValue() {
            return value;
        }
    };
    /**
     * Rebuilt from config by loadIapAds on each getInterstitialAds call, and kept sorted by
     * orderInUi.
     */
    private ArrayList<IAPAdapter.IAPAdapterModel> iapAdModels = new ArrayList<IAPAdapter.IAPAdapterModel>();

    /**
     * The reward amount and every interval and level threshold below are filled in by
     * loadGameConfigs and stay 0 until setConfig runs.
     */
    public int reward;
    public int rewardDelaySecs;
    public int optPopupInitial;
    public int optPopupInterval;
    public int adIntervalTriggerAuto; //triggers for auto ads
    public int adIntervalTimerSecsAuto; // seconnds for auto ads
    public int adIntervalTriggerManual; // triggers for manual ads
    public int adIntervalTimerSecsManual; // seconds for manual ads
    private int initializeUserLevel; // level to initialize providers
    private int loadUserLevel; // level to load ads

    /**
     * These strings serve both as SharedPreferences keys and as keys in the serialized savedData
     * map, so renaming one breaks reading of previously stored values.
     */
    private String optPopupTriggerKey = "INTERSTITIAL_OPT_POPUP_TRIGGER_KEY";
    private String adTriggerKey = "INTERSTITIAL_AD_TRIGGER_KEY";
    private String adLastShowKey = "INTERSTITIAL_AD_LAST_SHOW_KEY";
    private String preferencesNameKey = "INTERSTITIAL_AD_SHARED_PREFERENCES_NAME_KEY";
    private String rewardEnabledKey = "INTERSTITIAL_AD_REWARD_ENABLED_KEY";
    private String optShownKey = "INTERSTITIAL_AD_OPT_SHOWN_KEY";
    private String adEnabledKey = "INTERSTITIAL_AD_AD_ENABLED_KEY";
    private String rewardAvailableKey = "INTERSTITIAL_AD_REWARD_AVAILABLE";
    private String enableTypeKey = "INTERSTITIAL_AD_ENABLE_TYPE";

    private String savedDataFileName = "kaInterstitialAd.sav";

    private KaInterstitialAdRewardTimer rewardTimer;
    private InterstitialManagerDatasource datasource;
    /**
     * Listeners are held weakly so this manager does not keep a screen alive. Each use checks
     * get() for null first.
     */
    private WeakReference<InterstitialManagerListener> listenerRef;
    private WeakReference<InterstitialRewardTimerListener> rewardListenerRef;

    private Handler handler;
    private ObjectSerializer serializer = null;
    /**
     * Together these two flags ensure that at most one save thread runs at a time. Requests that
     * arrive during a save collapse into a single follow-up save.
     */
    private boolean saveInProgress = false;
    private boolean saveQueued = false;
    /**
     * This map is replaced by the deserialized map on load and then cleared and refilled by
     * saveData on every save.
     */
    private ConcurrentHashMap<String,Object> savedData = new ConcurrentHashMap<String, Object>();

    private SharedPreferences preferences;
    private GameHandler gameHandler;
    private Context context;
    private PlexiwordConfig config;

    private int optPopupCount = 0;
    private int adTriggerCount = 0;

    private boolean featureEnabled = false;
    private boolean rewardAvailable;
    private boolean rewardsEnabled;
    private boolean adEnabled;
    private AdEnableType enableType;
    private boolean optPopupShown = false;
    /**
     * Set by refreshProviders. canPreloadAds refuses to preload until the providers have been
     * refreshed at least once.
     */
    private boolean providersRefreshed = false;

    private long lastAdShownTime;
    private AdsManagerInterface adsManager;
    private AdIntervalType lastIntervalType;
    private String lastOrigin;
    private boolean preloadAdsOnBackground;

    /**
     * The reward timer is created before loadSavedState, because applySavedData may restore a
     * countdown on it.
     */
    public InterstitialManager(Application context, PlexiwordConfig config) {
        serializer = KaObjectSerializer.getSharedInstance();
        this.context = context;
        rewardTimer = new KaInterstitialAdRewardTimer(context, this, this);
        // When no saved file exists, values come from SharedPreferences. scheduleSave writes them
        // to the file, and the preference entries are then reset to defaults, so the file becomes
        // the source read on later starts.
        if (!this.loadSavedState()) {
            preferences = this.context.getSharedPreferences(preferencesNameKey, Context.MODE_PRIVATE);
            optPopupCount = preferences.getInt(optPopupTriggerKey, 0);
            adTriggerCount = preferences.getInt(adTriggerKey, 0);
            adEnabled = preferences.getBoolean(adEnabledKey, false);
            rewardsEnabled = preferences.getBoolean(rewardEnabledKey, false);
            rewardAvailable = preferences.getBoolean(rewardAvailableKey, false);
            optPopupShown = preferences.getBoolean(optShownKey, false);
            lastAdShownTime = preferences.getLong(adLastShowKey, 0);
            // A missing or unrecognised id falls back to AUTO, which is value 1 and also the
            // getInt default.
            int enableTypeID = preferences.getInt(enableTypeKey, 1);
            if (enableTypeID == AdEnableType.AUTO.getValue()){
                enableType = AdEnableType.AUTO;
            } else if (enableTypeID == AdEnableType.MANUAL.getValue()){
                enableType = AdEnableType.MANUAL;
            } else {
                enableType = AdEnableType.AUTO;
            }
            this.scheduleSave();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(optPopupTriggerKey, 0);
            editor.putInt(adTriggerKey, 0);
            editor.putBoolean(adEnabledKey, false);
            editor.putBoolean(rewardAvailableKey, false);
            editor.putInt(enableTypeKey, AdEnableType.AUTO.getValue());
            editor.putBoolean(optShownKey, false);
            editor.putLong(adLastShowKey, 0);
            editor.apply();
        }
        // The timer listeners and the EventCenter subscriptions are registered after state is
        // restored. The config-updated event is subscribed separately in setConfig.
        rewardTimer.registerListeners();
        rewardTimer.setTimerDisplayMode(2);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.interstitial.setting.changed", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ENTERED_FOREGROUND", this);
    }

    /**
     * Checks run in order: no preloading before a provider refresh or for users with the no-ads
     * flag. After that, either an explicit opt-in or reaching loadUserLevel is enough.
     */
    private boolean canPreloadAds() {
        if (!providersRefreshed) {
            return false;
        }
        if (gameHandler.getUser().hasNoAds()) {
            return  false;
        }
        if (adEnabled) {
            return true;
        }
        if (datasource.getUserLevel() >= loadUserLevel) {
            return true;
        }
        return false;
    }

    public boolean isInterstitialAdInitialized(){
        return true;
    }

    /**
     * Either an explicit opt-in or reaching initializeUserLevel allows provider setup. For
     * example, with a threshold of 5, a level-4 user who has not opted in gets false.
     */
    public boolean canInitializeProviders() {
        if (adEnabled) {
            return true;
        }
        if (datasource.getUserLevel() >= initializeUserLevel) {
            return true;
        }
        return false;
    }

    /**
     * Requires opt-in, no no-ads flag and an available provider. When the AdSettings rules are
     * enabled they decide alone and the local interval checks are skipped.
     */
    private boolean canShowAd(AdIntervalType type){
        if (!adEnabled) {
            return false;
        }
        if (gameHandler.getUser().hasNoAds()) {
            return false;
        }
        if (adsManager.getAvailableProviderOfType(KooAdType.KooAdTypeInterstitial) == null) {
            return false;
        }
        if (GameHandler.getInstance().getAdSettings().isInterstitialAdSettingsEnabled()) {
            return GameHandler.getInstance().getAdSettings().isInterstitialAdSettingsSatisfied(type);
        }
        // Elapsed whole seconds since lastAdShownTime are compared to the interval for the current
        // enable type. For example, an ad shown 90 s ago with an AUTO interval of 120 gives false,
        // and lastAdShownTime 0 counts from the epoch and so passes.
        if (type == AdIntervalType.TIMER) {
            Date lastReferencedDate = new Date(lastAdShownTime);
            Date currentDate = new Date();

            long timeDiff = currentDate.getTime() - lastReferencedDate.getTime();
            long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(timeDiff);
            if (diffSeconds >= getIntervalTimer()) {
                return true;
            }
        } else if (type == AdIntervalType.TRIGGER) {
            // With a trigger interval of 3, the ad becomes allowed on the third increaseAdTrigger
            // call since the last resetTriggerCount.
            if (adTriggerCount >= getTriggerInterval()) {
                return true;
            }
        }
        return false;
    }

    private int getTriggerInterval(){
        if (enableType == AdEnableType.AUTO) {
            return adIntervalTriggerAuto;
        } else if (enableType == AdEnableType.MANUAL) {
            return adIntervalTriggerManual;
        } else {
            return adIntervalTriggerAuto;//default
        }
    }

    /**
     * Reports the mediated network when the extra data names one, and otherwise the provider's own
     * name.
     */
    @NonNull
    private String getNetworkName(@NonNull KooAdsProvider provider, @NonNull HashMap<String, String> extraData) {
        String mediationAdapter = AdConstants.getMediationAdapter(extraData);
        return mediationAdapter != null ? mediationAdapter : provider.getName();
    }

    /**
     * The handler is created lazily. When a context is present it is bound to the main looper, so
     * save-completion callbacks run on the main thread.
     */
    private Handler getHandler(){
        if(handler == null) {
            if (context == null) {
                handler = new Handler();
            } else {
                handler = new Handler(context.getMainLooper());
            }
        }
        return handler;
    }

    /**
     * Returns true only when the file holds a ConcurrentHashMap. Any other content or a missing
     * file makes the constructor use the SharedPreferences path instead.
     */
    @SuppressWarnings("unchecked")
    private boolean loadSavedState() {
        Object data = null;
        data = serializer.deserialize(context, savedDataFileName);
        if(data != null && data instanceof ConcurrentHashMap) {
            applySavedData((ConcurrentHashMap<String, Object>) data);
            return true;
        }
        return false;
    }

    /**
     * Every key is optional, and an absent key resets its field to a default. The only exception
     * is rewardsEnabled, which defaults to the restored adEnabled value.
     */
    private void applySavedData(ConcurrentHashMap<String, Object> data_map) {
        savedData = data_map;
        if(savedData.get(optPopupTriggerKey) != null) {
            optPopupCount = (Integer)savedData.get(optPopupTriggerKey);
        } else {
            optPopupCount = 0;
        }
        if(savedData.get(adTriggerKey) != null) {
            adTriggerCount = (Integer)savedData.get(adTriggerKey);
        } else {
            adTriggerCount = 0;
        }

        if(savedData.get(adEnabledKey) != null) {
            adEnabled = (boolean)savedData.get(adEnabledKey);
        } else {
            adEnabled = false;
        }

        if(savedData.get(rewardEnabledKey) != null) {
            rewardsEnabled = (boolean)savedData.get(rewardEnabledKey);
        } else {
            rewardsEnabled = adEnabled;
        }

        if(savedData.get(rewardAvailableKey) != null) {
            rewardAvailable = (boolean)savedData.get(rewardAvailableKey);
        } else {
            rewardAvailable = false;
        }

        if(savedData.get(optShownKey) != null) {
            optPopupShown = (boolean)savedData.get(optShownKey);
        } else {
            optPopupShown = false;
        }

        if(savedData.get(enableTypeKey) != null) {
            int enableTypeID = (int)savedData.get(enableTypeKey);
            if (enableTypeID == AdEnableType.AUTO.getValue()){
                enableType = AdEnableType.AUTO;
            } else if (enableTypeID == AdEnableType.MANUAL.getValue()){
                enableType = AdEnableType.MANUAL;
            } else {
                enableType = AdEnableType.AUTO;
            }
        } else {
            enableType = AdEnableType.AUTO;//default
        }

        // The stored time may come back boxed as Integer or Long, and both are converted. Any
        // other type leaves lastAdShownTime unchanged.
        if (savedData.get(adLastShowKey) != null) {
            Object lastShow = savedData.get(adLastShowKey);
            if (lastShow instanceof Integer) {
                lastAdShownTime = Long.valueOf(lastShow.toString()).longValue();
            } else if (lastShow instanceof Long) {
                lastAdShownTime = ((Long)lastShow).longValue();
            }
        } else {
            lastAdShownTime = 0;
        }

        if (this.rewardTimer == null){
            return;
        }
        // A Long start time resumes the countdown at start plus rewardDelaySecs. For example, a
        // start of T with a 60 s delay ends at T + 60000 ms. Any other value restarts a full
        // countdown, but only when rewards are enabled.
        if(savedData.get("REWARD_START") != null){
            this.rewardTimer.stop();
            if (savedData.get("REWARD_START") instanceof Long) {
                long rewardStart = (Long) savedData.get("REWARD_START");
                Date start = new Date(rewardStart);
                long end = start.getTime() + this.rewardDelaySecs * 1000;
                this.rewardTimer.setCountdown(start.getTime(),end);
                this.rewardTimer.setHasActiveCountdown(true);
                this.rewardTimer.startActiveCountdown();
            } else {
                if(this.rewardsEnabled){
                    this.rewardTimer.start(this.rewardDelaySecs);
                }
            }
        }
    }

    /**
     * The activity name lets the helper tell a real background transition apart from one caused by
     * an ad or another overlay, so preloading is only stopped in the first case.
     */
    private void onAppEnteredBackground(String currentActivityName) {
        if (preloadAdsOnBackground) {
            // Not stopping ads from preloading while backgrounded
            return;
        }

        if (AppEnteredBackgroundHelper.isTrueBackground(currentActivityName)) {
            // stop preloading when the app is in the background (not due to showing ad or going in app purchase or rate dialog
            adsManager.stopPreloadingAdsOfType(KooAdType.KooAdTypeInterstitial);
        }
    }

    /**
     * Preloading resumes on foreground only under the same conditions canPreloadAds enforces.
     */
    private void onAppEnteredForeground() {
        if (canPreloadAds()) {
            startPreloadingAds();
        }
    }

    /**
     * Turning ads on always enables rewards and clears the confirmation flag. Turning them off
     * while that flag is set only clears the flag, leaving rewards as they were, and otherwise
     * logs an opt-out and disables rewards.
     */
    private void onAdSettingChanged(boolean on){
        enableAd(on, AdEnableType.MANUAL);
        if(on) {
            gameHandler.getAnalyticsManager().logSelectInterstitialAdsOption("Enabled", "manual");
            enableRewards(true);
            gameHandler.setConfirmationPopupAppeared(false);
        } else if (gameHandler.isConfirmationPopupAppeared()) {
            gameHandler.setConfirmationPopupAppeared(false);
        } else {
            gameHandler.getAnalyticsManager().logSelectInterstitialAdsOption("Disabled", "opt-out");
            enableRewards(false);
        }
    }

    /**
     * Returns without touching the list when no config is set.
     */
    private void loadIapAds(){
        if(config == null){
            return;
        }
        iapAdModels.clear();
        JSONObject iaps = config.getIaps();

        @SuppressWarnings("unchecked")
        Iterator<String> keys = iaps.keys();
        // An entry missing any of the read fields throws JSONException and is skipped whole. Only
        // entries of the interstitial type with a non-zero enable value are kept.
        while( keys.hasNext() ){
            String key = keys.next();
            try {
                JSONObject iap = (JSONObject) iaps.get(key);
                String id = iap.getString("id");
                String name = iap.getString("name");
                String productId = iap.getString("productID");
                IAPProduct.IAPType type = IAPProduct.getType(iap.getInt("type"));
                int value = iap.getInt("value");
                String price = iap.getString("price");
                int orderInUi = iap.getInt("orderInUI");
                String iconImage = iap.getString("iconImage");
                String eventValue = iap.getString("eventValue");
                int enable = iap.getInt("enable");
                if (type == IAPProduct.IAPType.INTERSTITIAL_AD && enable != 0) {
                    IAPInterstitialAd model = new IAPInterstitialAd();
                    model.setName(name);
                    model.setId(id);
                    model.setProductId(productId);
                    model.setType(type);
                    model.setValue(value);
                    model.setPrice(price);
                    model.setOrderInUi(orderInUi);
                    model.setIconImage(iconImage);
                    model.setEventValue(eventValue);
                    model.setEnable(enable);
                    iapAdModels.add(model);
                }
            } catch (JSONException e) {
                // Malformed entries are skipped
            }
        }
        // Sorted ascending by orderInUi, so the lowest value comes first.
        Collections.sort(iapAdModels, new OfferwallOrderComparator());
    }

    /**
     * Casts both models to OfferwallAd, so every model in the list must be of that type or the
     * sort throws ClassCastException.
     */
    class OfferwallOrderComparator implements Comparator<IAPAdapter.IAPAdapterModel> {

        @Override
        public int compare(IAPAdapter.IAPAdapterModel o1, IAPAdapter.IAPAdapterModel o2) {
            OfferwallAd obj1 = (OfferwallAd) o1;
            OfferwallAd obj2 = (OfferwallAd) o2;

            return obj1.getOrderInUi() < obj2.getOrderInUi() ? -1 : obj1.getOrderInUi() == obj2.getOrderInUi() ? 0 : 1;

        }
    }
    private void resetTriggerCount() {
        adTriggerCount = 0;
        scheduleSave();
    }

    /**
     * The actual write happens off the calling thread. onSaveFinished is posted back through the
     * handler to release the flag and run at most one queued save.
     */
    private void scheduleSave() {
        if (!saveInProgress) {
            saveInProgress = true;
            Thread saveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    saveData();
                }
            });
            saveThread.start();
        } else {
            saveQueued = true;
        }
    }

    /**
     * Runs on the handler's looper after each write. A queued request starts a fresh save, which
     * snapshots the fields as they are at that moment.
     */
    private void onSaveFinished() {
        saveInProgress = false;
        if (saveQueued) {
            saveQueued = false;
            this.scheduleSave();
        }
    }

    /**
     * The map is rebuilt from the current field values, so anything not listed here, such as the
     * reward start, is not written by this method.
     */
    private void saveData() {
        if(context == null) {
            Log.e("InterstitialManager", "Unable to save data; context not set.");
            return;
        }

        savedData.clear();
        savedData.put(optPopupTriggerKey, optPopupCount);
        savedData.put(adTriggerKey, adTriggerCount);
        savedData.put(adEnabledKey, adEnabled);
        savedData.put(rewardEnabledKey, rewardsEnabled);
        savedData.put(rewardAvailableKey, rewardAvailable);
        savedData.put(enableTypeKey, enableType.getValue());
        savedData.put(optShownKey, optPopupShown);
        savedData.put(adLastShowKey, lastAdShownTime);
        serializer.serialize(context, savedDataFileName, savedData);
        Runnable saveFinished = new Runnable() {
            @Override
            public void run() {
                onSaveFinished();
            }
        };
        getHandler().post(saveFinished);
    }

    /**
     * The keys are read in order, and getInt throws on the first missing or non-numeric key.
     * Fields after that key keep their previous values, and the stack trace is only logged.
     */
    private void loadGameConfigs() {
        try {
            this.featureEnabled = this.gameHandler.getFeatureManager().isFeatureEnabled("enableInterstitialAds");
            this.reward = config.getGameConfigs().getInt("interstitialAdsRewardAmount");
            this.rewardDelaySecs = config.getGameConfigs().getInt("interstitialAdsRewardIntervalSeconds");
            optPopupInitial = config.getGameConfigs().getInt("interstitialAdsPopupInitial");
            optPopupInterval = config.getGameConfigs().getInt("interstitialAdsPopupRepeat");
            adIntervalTimerSecsAuto = config.getGameConfigs().getInt("interstitialAdsModeAppReturnSecondsAuto");
            adIntervalTriggerAuto = config.getGameConfigs().getInt("postWinScreenInterstitialAdRepeatAuto");
            adIntervalTimerSecsManual = config.getGameConfigs().getInt("interstitialAdsShowAppReturnSecondsManual");
            adIntervalTriggerManual = config.getGameConfigs().getInt("postWinScreenInterstitialAdRepeatManual");
            initializeUserLevel = config.getGameConfigs().getInt("interstitialAdsInitializeUserLevel");
            loadUserLevel = config.getGameConfigs().getInt("interstitialAdsLoadLevel");

        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * If either IAP setting is missing, both stay 0, so users who bought an in-app purchase never
     * get the popup.
     */
    public boolean canShowOptPopup() {
        int maxPopups = 0;//default - hasIapPopup
        int showAdsForIapUsers = 0;//default - showAdsForIAPUsers
        try {
            maxPopups  = config.getGameConfigs().getInt("interstitialAdsPopupIAPUser");
            showAdsForIapUsers  = config.getGameConfigs().getInt("showInterstitialIAPStoreForIAPUser");
        } catch (JSONException e) {
        }

        if (gameHandler.getUser().hasBoughtIAP() &&(maxPopups  == 0 || showAdsForIapUsers  == 0)) {
            return  false;
        }

        // The first popup depends on puzzle progress. For example, with optPopupInitial 5, a user
        // with 4 solved puzzles qualifies because 4 + 1 >= 5. Later popups wait until
        // optPopupCount reaches optPopupInterval.
        if (optPopupShown) {
            return optPopupCount >= optPopupInterval;
        } else {
            return gameHandler.getUser().getAllSolvedPuzzles().size()+1 >= optPopupInitial;
        }
    }

    /**
     * Either rule passing is enough.
     */
    public boolean canShowInterstitialAd() {
        return (canShowAd(AdIntervalType.TIMER) || canShowAd(AdIntervalType.TRIGGER)) && adEnabled;
    }

    public boolean canShowTriggerAd(){
        return canShowAd(AdIntervalType.TRIGGER);
    }

    /**
     * Clears availability and restarts the full countdown before persisting, then returns the
     * configured amount.
     */
    public int claimReward() {
        rewardAvailable = false;
        this.startRewardTimer(true);
        this.scheduleSave();
        return reward;
    }

    @Override
    public void didAttemptToPresentInterstitialAdWithInformation(KooAdsProvider provider, HashMap<String, String> extraData) {
        String origin = "null";
        if ((extraData != null) && extraData.get("origin") != null) {
            origin = extraData.get("origin");
        }

        // Logs revenue as 0 because no value is known at the attempt stage.
        this.gameHandler.getAnalyticsManager().logShowInterstitialAdWithTrigger(origin, "", "AttemptShowInterstitialAd", getNetworkName(provider, extraData), 0);//0 USD = unknown revenu
    }

    @Override
    public void didDismissInterstitialAdWithInformation(KooAdsProvider provider, HashMap<String, String> extraData) {

        InterstitialManagerListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            listener.onInterstitialAdClose(provider);
        }
    }

    /**
     * On a load failure the same origin is retried with any other available provider. Nothing is
     * shown if none is available.
     */
    @Override
    public void didFailToLoadAd(KooAdsProvider provider, HashMap<String, String> extraData) {
        this.showAdExcluding(provider, extraData.get("origin"));
    }

    @Override
    public void didFailToPresentInterstitialAdWithInformation(KooAdsProvider provider, HashMap<String, String> extraData, KooAdsProviderError error) {
        String origin = "null";
        if ((extraData != null) && extraData.get("origin") != null) {
            origin = extraData.get("origin");
        }

        this.gameHandler.getAnalyticsManager().logShowInterstitialAdWithTrigger(origin, error.name(), "FailShowInterstitialAd", getNetworkName(provider, extraData), 0);//0 USD = unknown revenu
    }

    @Override
    public void didGiveRewardWithInformation(KooAdsProvider provider, HashMap<String, String> extraData, double mRewardAmount) {
        InterstitialManagerListener listener = this.listenerRef != null ? this.listenerRef.get() : null;
        if (listener != null) {
            listener.interstitialAdDidReward(provider, (int)mRewardAmount);
        }
    }

    @Override
    public void didPresentInterstitialAdWithInformation(KooAdsProvider provider, HashMap<String, String> extraData) {
        Log.e("Interstitial", "did show: " + provider.getIdentifier());
        // The show time is persisted at once so the TIMER interval in canShowAd counts from this
        // moment even across restarts.
        this.lastAdShownTime = new Date().getTime();
        this.scheduleSave();
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.interstitialmanager.interstitialaddisplay");

        String origin = "null";
        if ((extraData != null) && extraData.get("origin") != null) {
            origin = extraData.get("origin");
        }

        // The provider's event value is scaled by 1000 and truncated to int. For example, 0.0025
        // becomes 2.
        this.gameHandler.getAnalyticsManager().logShowInterstitialAdWithTrigger(origin, "", "SuccessShowInterstitialAd", getNetworkName(provider, extraData), (int)(provider.getEventValue()*1000.0));

        this.gameHandler.getAnalyticsManager().logLifeTimeValueEvent("interstitial_ad", (int)(provider.getEventValue()*1000.0));
        // Passes on the interval type recorded by the most recent showAd call.
        GameHandler.getInstance().getAdSettings().didPresentInterstitialAd(lastIntervalType);

        InterstitialManagerListener listener = this.listenerRef != null ? this.listenerRef.get() : null;
        if (listener != null) {
            listener.onInterstitialAdShow(provider);
        }
    }

    /**
     * Returns early when the flag already matches, so in that case the enable type passed in is
     * not applied either.
     */
    public void enableAd(boolean on, AdEnableType newAdEnableType) {
        if (adEnabled == on) {
            return;
        }
        adEnabled = on;
        // Enabling refreshes providers before preloading, and that refresh is also what lets
        // canPreloadAds pass later.
        if (on){
            refreshProviders();
            startPreloadingAds();
            GameHandler.getInstance().getAdSettings().startTriggers();
        } else {
            GameHandler.getInstance().getAdSettings().stopTriggers();
        }
        // Any state change clears a pending reward and the opt-in popup count.
        rewardAvailable = false;
        optPopupCount = 0;
        enableType = newAdEnableType;

        InterstitialManagerListener listener = this.listenerRef != null ? this.listenerRef.get() : null;
        if (listener != null) {
            listener.onAdStatusChange(adEnabled);
        }
        scheduleSave();
    }


    /**
     * Disabling always runs and also clears a pending reward. Enabling is a no-op when rewards are
     * already enabled, so the running countdown is not restarted.
     */
    public void enableRewards(boolean on) {
        if (!on) {
            rewardAvailable = false;
        } else {
            if (rewardsEnabled && on) {
                // already enabled
                return;
            }
        }
        rewardsEnabled = on;

        this.startRewardTimer(on);
        this.scheduleSave();

        if(rewardListenerRef == null || rewardListenerRef.get() == null){
            return;
        }
        rewardListenerRef.get().onRewardStatusChange(on);
    }

    public ArrayList<IAPAdapter.IAPAdapterModel> getInterstitialAds() {
        loadIapAds();
        return this.iapAdModels;
    }

    public int getIntervalTimer() {
        if (enableType == AdEnableType.AUTO) {
            return adIntervalTimerSecsAuto;
        } else if (enableType == AdEnableType.MANUAL) {
            return adIntervalTimerSecsManual;
        } else {
            return adIntervalTimerSecsAuto;//default
        }
    }

    @Override
    public int getDuration() {
        return rewardDelaySecs;
    }

    public AdEnableType getEnableType() {
        return enableType;
    }

    /**
     * Returns null when the timer reports no remaining time. Otherwise it adds the remaining time
     * to now, so 30000 ms remaining gives a date 30 s in the future.
     */
    public Date getLocalTimeRewardCountdownFinish() {
        Long remainingTimeMillis = this.rewardTimer.getRemainingTimeMillis();
        if(remainingTimeMillis == null || remainingTimeMillis == 0L) {
            return null;
        }
        Date now = new Date();
        Long expireMillis = now.getTime() + remainingTimeMillis;
        Date exireDate = new Date(expireMillis);
        return exireDate;
    }

    public InterstitialAdRewardTimerInfo getRemainingTimeInfo() {
        return this.rewardTimer.getRemainingTimeInfo();
    }

    public int getReward() {
        return reward;
    }

    public String getRewardString() {
        return reward + " coins";
    }

    /**
     * Triggers only count while ads are enabled. They are cleared again by showTriggerAd and
     * reset.
     */
    public void increaseAdTrigger() {
        if (!adEnabled) {
            return;
        }

        this.adTriggerCount++;
        this.scheduleSave();
    }

    /**
     * Counts only while ads are off, because this counter paces the opt-in popup that
     * canShowOptPopup checks.
     */
    public void increaseOptPopupTrigger() {
        if (this.adEnabled) {
            return;
        }
        optPopupCount++;
        this.scheduleSave();
    }

    public boolean isInterstitialAdEnabled() {
        return this.adEnabled;
    }

    public boolean isPopupShown() {
        return optPopupShown;
    }

    public boolean isRewardAvailable() {
        return rewardAvailable;
    }

    public boolean isRewardsEnabled() {
        return rewardsEnabled;
    }

    @Override
    public void onConnected() {
        NetworkStatus.connect();
    }

    /**
     * The reward UI is switched to its offline state only when ads are enabled and a reward
     * listener is still alive.
     */
    @Override
    public void onDisconnected() {
        NetworkStatus.disconnect();
        if (this.adEnabled) {
            if (rewardListenerRef == null || rewardListenerRef.get() == null) {
                return;
            }
            this.rewardListenerRef.get().onRewardButtonStatusChange(false);
            this.rewardListenerRef.get().onRewardTimerStatusChange("NO INTERNET");
        }
    }

    /**
     * Event names are matched exactly. The setting event's user data must be a map holding a
     * Boolean under "value", and the background event carries the activity name as a String.
     */
    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getName().equals("com.alvolor.plexiword.event.interstitial.setting.changed")) {
            HashMap<String, Object> data = (HashMap<String, Object>) event.getUserData();
            this.onAdSettingChanged((Boolean)data.get("value"));
        } else if (event.getName().equals("com.alvolor.plexiword.EVENT_CONFIG_UPDATED")) {
            this.loadGameConfigs();
        } else if (event.getName().equals("com.alvolor.plexiword.event.APP_ENTERED_FOREGROUND")) {
            this.onAppEnteredForeground();
        } else if (event.getName().equals("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND")) {
            this.onAppEnteredBackground((String) event.getUserData());
        }
    }

    /**
     * Without a pending reward the timer is restarted or stopped to match the ad opt-in. With a
     * pending reward the listener is told it can be claimed.
     */
    @Override
    public void onFetchServerTime() {
        if(!rewardAvailable){
            startRewardTimer(adEnabled);
        } else {
            if (rewardListenerRef == null || rewardListenerRef.get() == null) {
                return;
            }
            rewardListenerRef.get().onRewardAvailable(reward);
            rewardListenerRef.get().onRewardTimerStatusChange(getRewardString());
        }
    }

    public void onRewardButtonStatusChange(boolean enabled) {
        if (!enabled) {
            if (rewardListenerRef == null || rewardListenerRef.get() == null) {
                return;
            }
            this.rewardListenerRef.get().onRewardButtonStatusChange(false);
            this.rewardListenerRef.get().onRewardTimerStatusChange("NO INTERNET");
        }
    }

    @Override
    public void onTimerCountdownStart() {
        if(rewardListenerRef == null || rewardListenerRef.get() == null){
            return;
        }
        rewardListenerRef.get().onRewardButtonStatusChange(false);
    }

    /**
     * The flag is set in memory regardless, but it is only persisted and announced when a reward
     * listener is alive.
     */
    @Override
    public void onTimerFinish() {
        rewardAvailable = true;
        if (this.rewardListenerRef != null && this.rewardListenerRef.get() != null) {
            this.rewardListenerRef.get().onRewardAvailable(reward);
            this.rewardListenerRef.get().onRewardTimerStatusChange(getRewardString());
            this.scheduleSave();
        }
    }

    @Override
    public void onTimerStatusChange(String status) {
        if (this.rewardListenerRef != null && this.rewardListenerRef.get() != null) {
            this.rewardListenerRef.get().onRewardTimerStatusChange(status);
        }
    }

    /**
     * Resets the counter so later popups are spaced by optPopupInterval, as canShowOptPopup
     * requires.
     */
    public void optPopupShown() {
        optPopupCount = 0;
        optPopupShown = true;
        this.scheduleSave();
    }

    public void refreshProviders() {
        adsManager.refreshAllProviders(KooAdType.KooAdTypeInterstitial);
        providersRefreshed = true;
    }

    /**
     * Stops the countdown and returns every persisted field to its default, then saves. The
     * configured values from loadGameConfigs are left as they are.
     */
    public void reset() {
        startRewardTimer(false);
        optPopupCount = 0;
        adTriggerCount = 0;
        rewardsEnabled = false;
        adEnabled = false;
        rewardAvailable = false;
        enableType = AdEnableType.AUTO;
        optPopupShown = false;
        lastAdShownTime = 0;
        this.scheduleSave();
    }

    public void resetOptPopupTrigger() {
        optPopupCount = 0;
        this.scheduleSave();
    }

    /**
     * Registering on the config routes EVENT_CONFIG_UPDATED to onEvent, which reruns
     * loadGameConfigs whenever the config changes.
     */
    public void setConfig(PlexiwordConfig config) {
        this.config = config;
        this.config.addListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", this);
        loadIapAds();
        loadGameConfigs();
    }

    public void setDatasource(InterstitialManagerDatasource datasource) {
        this.datasource = datasource;
    }

    public void setEnableType(AdEnableType newAdEnableType) {
        enableType = newAdEnableType;
        this.scheduleSave();
    }

    public void setGameHandler(GameHandler gameHandler) {
        this.gameHandler = gameHandler;
    }

    public void setKooAdsManager(AdsManagerInterface manager) {
        adsManager = manager;
    }

    public void setListener(InterstitialManagerListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public void setPreloadAdsOnBackground(boolean preload) {
        this.preloadAdsOnBackground = preload;
    }

    public void setRewardTimerListener(InterstitialRewardTimerListener listener) {
        this.rewardListenerRef = new WeakReference<>(listener);
    }

    /**
     * The provider is dereferenced without a check, so callers must first confirm that one is
     * available, as showAdByTimer does through canShowAd.
     */
    public void showAd(AdIntervalType type, String origin) {
        lastIntervalType = type;
        lastOrigin = origin;
        final KooAdsBaseProvider provider = (KooAdsBaseProvider) adsManager.getAvailableProviderOfType(KooAdType.KooAdTypeInterstitial);
        HashMap<String, Object> customData = (HashMap<String, Object>) provider.getCustomData();
        if (customData == null) {
            customData = new HashMap<>();
        }
        // The origin travels in the provider's custom data so that the present and failure
        // callbacks can read it back from their extra data.
        customData.put("origin", origin);
        provider.setCustomData(customData);

        // presentAd is always posted to the main looper, whatever thread called showAd.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                provider.presentAd();
            }
        });
    }

    public void showAdByTimer(String origin) {
        if (!adEnabled) {
            return;
        }

        if (canShowAd(AdIntervalType.TIMER)){
            this.showAd(AdIntervalType.TIMER, origin);
        }
    }

    /**
     * Unlike showAd, a missing provider is handled here by doing nothing. lastIntervalType is left
     * as the earlier showAd set it.
     */
    public void showAdExcluding(KooAdsProvider excluding, String origin) {
        KooAdsBaseProvider provider = (KooAdsBaseProvider) adsManager.getAvailableProviderOfTypeExcluding(KooAdType.KooAdTypeInterstitial, excluding);
        lastOrigin = origin;

        if (provider != null) {
            HashMap<String, Object> customData = (HashMap<String, Object>) provider.getCustomData();
            if (customData == null) {
                customData = new HashMap<>();
            }
            customData.put("origin", origin);
            provider.setCustomData(customData);

            final KooAdsBaseProvider availableProvider = provider;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    availableProvider.presentAd();
                }
            });
        }
    }

    /**
     * The trigger count is reset before presenting, so the interval restarts even if the ad later
     * fails to show.
     */
    public void showTriggerAd(String origin) {
        if (!adEnabled) {
            return;
        }

        this.resetTriggerCount();
        this.showAd(AdIntervalType.TRIGGER, origin);
    }

    public void startActiveCountdown() {
        this.rewardTimer.startActiveCountdown();
    }

    /**
     * Starting always begins a full rewardDelaySecs countdown.
     */
    public void startRewardTimer(boolean on) {
        if (on){
            this.rewardTimer.start(rewardDelaySecs);
        } else {
            this.rewardTimer.stop();
        }
    }

    public void startPreloadingAds() {
        adsManager.startPreloadingAdsOfType(KooAdType.KooAdTypeInterstitial);
    }

    public void stopPreloadingAds() {
        adsManager.stopPreloadingAdsOfType(KooAdType.KooAdTypeInterstitial);
    }

    /**
     * Unregisters only the timer's listeners. The EventCenter and config subscriptions made
     * earlier stay in place.
     */
    public void destroy() {
        this.rewardTimer.removeListeners();
    }

    /**
     * Supplies the user level that canPreloadAds and canInitializeProviders compare with the
     * configured thresholds.
     */
    public interface InterstitialManagerDatasource {
        public int getUserLevel();
    }

    public interface InterstitialManagerListener {
        public void onInterstitialAdClose(@NonNull KooAdsProvider availableProvider);
        public void interstitialAdDidReward(@NonNull KooAdsProvider provider, int reward);
        public void onAdStatusChange(boolean on);
        public void onInterstitialAdShow(@NonNull KooAdsProvider availableProvider);
    }

    /**
     * Receives the reward countdown and availability updates relayed from the timer callbacks,
     * including the offline text set in onDisconnected.
     */
    public interface InterstitialRewardTimerListener {
        public void onRewardAvailable(int rewardAmount);
        public void onRewardButtonStatusChange(boolean shouldEnable);
        public void onRewardStatusChange(boolean status);
        public void onRewardTimerStatusChange(@NonNull String timerStatusText);
        public void onShowOptPopup();
    }
}
