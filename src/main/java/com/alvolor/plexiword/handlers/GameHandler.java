/*
 * Builds every game manager in its constructor, in dependency order. The user and the config come
 * first, because nearly every later manager is handed them. It then wires the managers to each
 * other and to this object before registering for four events. onEvent turns the purchase events
 * into flags and forwards notification extras to RewardManager. setupAds is called per screen: it
 * rebinds the ad managers to the activity, but starts banners only once. Besides the getters, the
 * object holds several boolean flags that callers set and read.
 */
package com.alvolor.plexiword.handlers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.helpers.ScreenSizeHelper;
import com.alvolor.plexiword.helpers.StoreIdentifier;
import com.alvolor.plexiword.helpers.SupportHelper;
import com.alvolor.plexiword.interfaces.StoreInterface;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.localnotificationmanager.LocalNotificationManager;
import com.alvolor.plexiword.managers.AnalyticsManager;
import com.alvolor.plexiword.managers.AskItemManager;
import com.alvolor.plexiword.managers.BannerAdManager;
import com.alvolor.plexiword.managers.BoostManager;
import com.alvolor.plexiword.managers.DailyRewardManager;
import com.alvolor.plexiword.managers.FacebookManager;
import com.alvolor.plexiword.managers.FeatureManager;
import com.alvolor.plexiword.managers.InterstitialManager;
import com.alvolor.plexiword.managers.MetadataManager;
import com.alvolor.plexiword.managers.PictureDownloader;
import com.alvolor.plexiword.managers.PlexiwordConfig;
import com.alvolor.plexiword.managers.PlexiwordSoundManager;
import com.alvolor.plexiword.managers.PopupManager;
import com.alvolor.plexiword.managers.RateMePopupManager;
import com.alvolor.plexiword.managers.RedeemCreditsManager;
import com.alvolor.plexiword.managers.RewardManager;
import com.alvolor.plexiword.managers.SocialItemManager;
import com.alvolor.plexiword.managers.ThemePackDownloadProgressManager;
import com.alvolor.plexiword.managers.ThemedPuzzleHandler;
import com.alvolor.plexiword.managers.VideoAdManager;
import com.alvolor.plexiword.managers.VideoAdPuzzleViewNotificationManager;
import com.alvolor.plexiword.managers.VideoAdRewardManager;
import com.alvolor.plexiword.managers.adsettings.AdSettings;
import com.alvolor.plexiword.managers.stores.AmazonStoreManager;
import com.alvolor.plexiword.managers.stores.StoreManager;
import com.alvolor.plexiword.models.User;
import com.alvolor.sharedlibs.KaAppUpdates;
import com.alvolor.sharedlibs.KaTimeStampManager;
import com.alvolor.sharedlibs.agegate.AgeGateManager;
import com.alvolor.sharedlibs.kooAds.interfaces.AdsManagerInterface;
import com.alvolor.sharedlibs.kooAds.managers.AdLovinMaxManager;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONException;

import java.util.Map;

/**
 * The hub of the game: creates every manager once, joins them to each other and hands them out.
 * One instance per process, created by PlexiwordApplication.getGameHandler.
 */
public class GameHandler implements EventListener, InterstitialManager.InterstitialManagerDatasource {
    private static final String TAG = "GameHandler";
    /**
     * Null until the first constructor runs. After that it points at the most recently constructed
     * instance.
     */
    private static GameHandler instance;

    private final Application application;
    private final User user;
    private final PlexiwordConfig gameConfig;
    private final FeatureManager featureManager;
    private final ThemedPuzzleHandler themedPuzzleHandler;
    private final AnalyticsManager analyticsManager;
    private final PlexiwordSoundManager soundManager;
    private final StoreInterface storeManager;
    private final AdsManagerInterface kooAdsManager;
    private final AdSettings adSettings;
    private final InterstitialManager interstitialManager;
    private final VideoAdRewardManager videoAdRewardManager;
    private final VideoAdManager videoAdManager;
    private final VideoAdPuzzleViewNotificationManager videoAdPuzzleViewNotificationManager;
    private final FacebookManager facebookManager;
    private final PopupManager popupManager;
    private final RateMePopupManager rateMePopupManager;
    private final AgeGateManager ageGateManager;
    private final BoostManager boostManager;
    private final KaAppUpdates appUpdate;
    private final DailyRewardManager dailyRewardManager;
    private final SocialItemManager socialItemManager;
    private final AskItemManager askItemManager;
    private final MetadataManager metadataManager;
    private final ThemePackDownloadProgressManager themePackDownloadProgressManager;
    private final PictureDownloader pictureDownloader;
    private final LocalNotificationManager localNotificationManager;

    /**
     * Becomes true only as the constructor's last step. Because instance is assigned at the very
     * start, code reaching this object during construction sees false.
     */
    private boolean initializationFinished = false;
    /**
     * Guards the banner set-up in setupAds so it runs on the first call only.
     */
    private boolean adsSetup = false;
    private boolean watchingAd = false;
    private boolean watchedAd = false;
    private boolean winScreenRewarded = false;
    private boolean confirmationPopupAppeared = false;
    /**
     * This field and finishedFirstQueryInventory are set only by onEvent, and only to true.
     * Nothing here resets them.
     */
    private boolean consumedAmazingPack = false;
    private boolean finishedFirstQueryInventory = false;

    public GameHandler(@NonNull Application application) {
        // Assigned before any manager is built, so the static instance already refers to this
        // object while the managers below are handed this.
        instance = this;
        this.application = application;
        Context context = application;

        // A failure to initialize the store identifier is only logged, and construction continues
        // with the store check further down.
        try {
            StoreIdentifier.initialize(context);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        ScreenSizeHelper.getInstance().setContext(context);
        KaTimeStampManager.getInstance().setContext(context);

        // Loaded first because most managers below take the user.
        user = User.loadGame(context);
        gameConfig = new PlexiwordConfig(context);
        // the config is asked of the server again every updateConfigInterval minutes
        gameConfig.startUpdateInterval();
        featureManager = new FeatureManager();
        featureManager.setConfig(gameConfig);

        themedPuzzleHandler = new ThemedPuzzleHandler(context, user);
        themedPuzzleHandler.setConfig(gameConfig);

        analyticsManager = new AnalyticsManager(context);
        analyticsManager.setFeatureManager(featureManager);
        analyticsManager.setThemedPuzzleHandler(themedPuzzleHandler);
        analyticsManager.setUser(user);
        analyticsManager.setConfig(gameConfig);
        // Runs only after the analytics manager's four setters, so those dependencies are in place
        // when the networks are initialized.
        analyticsManager.initializeKaAnalyticsNetworks();

        soundManager = new PlexiwordSoundManager(context);
        soundManager.preloadSounds();
        metadataManager = new MetadataManager(context);
        metadataManager.setGameHandler(this);
        metadataManager.setUser(user);

        // Picks the store implementation once. The Amazon manager takes the context, the Google
        // Play manager takes the application, and both receive the same five setters. Callers only
        // see StoreInterface.
        if (StoreIdentifier.identifyStore(StoreIdentifier.Store.Amazon)) {
            AmazonStoreManager amazonStoreManager = new AmazonStoreManager(context);
            amazonStoreManager.setGameHandler(this);
            amazonStoreManager.setAnalyticsManager(analyticsManager);
            amazonStoreManager.setSoundManager(soundManager);
            amazonStoreManager.setUser(user);
            amazonStoreManager.setConfig(gameConfig);
            storeManager = amazonStoreManager;
        } else {
            StoreManager googlePlayStoreManager = new StoreManager(application);
            googlePlayStoreManager.setGameHandler(this);
            googlePlayStoreManager.setAnalyticsManager(analyticsManager);
            googlePlayStoreManager.setSoundManager(soundManager);
            googlePlayStoreManager.setUser(user);
            googlePlayStoreManager.setConfig(gameConfig);
            storeManager = googlePlayStoreManager;
        }

        // One ads manager instance is shared by the interstitial and video managers and returned
        // by getKooAdsManager.
        kooAdsManager = new AdLovinMaxManager();
        adSettings = new AdSettings(context);

        interstitialManager = new InterstitialManager(application, gameConfig);
        interstitialManager.setGameHandler(this);
        interstitialManager.setKooAdsManager(kooAdsManager);
        // The wiring runs both ways: the interstitial manager holds the ads manager and is also
        // its interstitial listener. Its datasource is this object, which answers getUserLevel.
        kooAdsManager.setInterstitialListener(interstitialManager);
        interstitialManager.setDatasource(this);
        interstitialManager.setConfig(gameConfig);
        // Called once here, after the interstitial manager has been configured.
        adSettings.onConfigUpdate();

        videoAdRewardManager = new VideoAdRewardManager(context);
        videoAdManager = new VideoAdManager(context);
        videoAdManager.setGameHandler(this);
        videoAdManager.setKooAdsManager(kooAdsManager);
        videoAdManager.setVideoAdRewardManager(videoAdRewardManager);
        // The reward manager reports to the video ad manager. The video ad manager's own listener
        // is supplied later by setupAds.
        videoAdRewardManager.setListener(videoAdManager);
        videoAdManager.setConfig(gameConfig);

        videoAdPuzzleViewNotificationManager = new VideoAdPuzzleViewNotificationManager();
        videoAdPuzzleViewNotificationManager.setUser(user);
        videoAdPuzzleViewNotificationManager.setVideoAdManager(videoAdManager);
        videoAdPuzzleViewNotificationManager.setConfig(gameConfig);

        facebookManager = new FacebookManager();
        facebookManager.setConfig(gameConfig);

        popupManager = new PopupManager();
        rateMePopupManager = new RateMePopupManager(context, this);
        rateMePopupManager.setAnalyticsManager(analyticsManager);
        rateMePopupManager.setUser(user);
        rateMePopupManager.setConfig(gameConfig);

        ageGateManager = new AgeGateManager(this, context, gameConfig);
        // The consent manager's datasource is set statically, so it is in place for any later
        // consent check.
        KaUserConsentManager.setDatasource(ageGateManager);

        boostManager = new BoostManager(context);
        boostManager.setSoundManager(soundManager);
        boostManager.setUser(user);
        boostManager.setmAnalyticsManager(analyticsManager);
        boostManager.setConfig(gameConfig);

        appUpdate = new KaAppUpdates(context, "YOUR_APP_ID", "YOUR_APP_SECRET");

        dailyRewardManager = new DailyRewardManager();
        dailyRewardManager.setFeatureManager(featureManager);
        dailyRewardManager.setUser(user);
        dailyRewardManager.setConfig(gameConfig);

        socialItemManager = new SocialItemManager();
        askItemManager = new AskItemManager();
        askItemManager.setAnalyticsManager(analyticsManager);
        askItemManager.setConfig(gameConfig);

        themePackDownloadProgressManager = new ThemePackDownloadProgressManager(context, themedPuzzleHandler);

        pictureDownloader = new PictureDownloader(context);
        pictureDownloader.setUser(user);
        pictureDownloader.setThemedPuzzleHandler(themedPuzzleHandler);
        pictureDownloader.setConfig(gameConfig);

        localNotificationManager = new LocalNotificationManager(context, themedPuzzleHandler);
        localNotificationManager.setConfig(gameConfig);

        // Creates the static RewardManager. onEvent reaches it later through
        // RewardManager.getInstance, so this must run before those events arrive.
        RewardManager rewardManager = RewardManager.initRewardManager(context);
        rewardManager.setAnalyticsManager(analyticsManager);
        rewardManager.setFeatureManager(featureManager);
        rewardManager.setStoreManager(storeManager);

        RewardInitialCoinDifference rewardInitialCoinDifference = new RewardInitialCoinDifference();
        rewardInitialCoinDifference.setuser(user);
        rewardInitialCoinDifference.setConfig(gameConfig);

        // SupportHelper is a singleton and gets the same analytics and metadata managers held
        // here.
        SupportHelper.getInstance().init(analyticsManager, metadataManager);

        RedeemCreditsManager redeemCreditsManager = RedeemCreditsManager.sharedInstance();
        // The redeem manager starts with the application as its context. checkRedeemCredits swaps
        // in an activity.
        redeemCreditsManager.setContext(context);
        redeemCreditsManager.setUser(user);
        redeemCreditsManager.setAnalyticsManager(analyticsManager);

        // Listeners are registered only after every manager exists, so onEvent never runs against
        // a partly built handler.
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.iap.restorablecheckfinished", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.amazingpack.purchased", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.process_notification_data", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.PUSH_NOTIFICATION_RECEIVED", this);

        // Last step of construction. isGameHandlerInitializationFinished reads this.
        initializationFinished = true;
    }

    /**
     * Returns null if no GameHandler has been constructed yet.
     */
    public static GameHandler getInstance() {
        return instance;
    }

    public boolean isGameHandlerInitializationFinished() {
        return initializationFinished;
    }

    /**
     * Joins the ads to the given screen. The banner manager is started once; the video ads report
     * to the listener.
     */
    public void setupAds(@NonNull Activity activity, VideoAdManager.VideoAdManagerListener listener) {
        // The activity is replaced on every call, so the ads manager always works with the latest
        // screen.
        kooAdsManager.setActivity(activity);
        kooAdsManager.setupAds(activity);
        videoAdManager.setListener(listener);
        // Video ads are refreshed only when the video ad manager reports it can refresh.
        if (videoAdManager.canRefreshVideoAds()) {
            videoAdManager.refreshVideoAds();
        }
        if (!adsSetup) {
            // The flag is set before the banner set-up, so later screens skip the banner
            // initialization. updateConfig runs before initialize so the banner manager has the
            // game configs when it starts.
            adsSetup = true;
            BannerAdManager.sharedInstance().updateConfig(gameConfig.getGameConfigs());
            BannerAdManager.initialize();
        }
    }

    public void checkRedeemCredits(@NonNull Activity activity) {
        // Replaces the application context set in the constructor with this activity before
        // running the check.
        RedeemCreditsManager.sharedInstance().setContext(activity);
        RedeemCreditsManager.sharedInstance().checkRedeemCredits();
    }

    public void initFacebookManager(@NonNull Activity activity) {
        facebookManager.initFacebook(activity);
        facebookManager.initFBEventsManager(activity);
    }

    /**
     * Runs after the user's game was reset and the launch count set back to 0: it seeds the
     * first-run state again, as the first launch does.
     */
    public void resetGame() {
        // The first-run state is seeded only when launchCount is 0. For example, a reset that set
        // launchCount to 0 turns sound on and writes the initial coin count.
        Context context = application;
        if (UserDefaults.getInt(context, "launchCount") == 0) {
            UserDefaults.putBoolean(context, "isSoundEnabled", true);
            // Used when the config has no int userInitialCoin. For example, a missing key throws
            // JSONException, gets logged, and the user gets 300 coins.
            int userInitialCoin = 300;
            try {
                userInitialCoin = gameConfig.getGameConfigs().getInt("userInitialCoin");
            } catch (JSONException e) {
                Log.printStackTrace(e);
            }
            user.setHardCoins(userInitialCoin);
            // Saves the new coin count at once so it survives a restart.
            user.saveGameState();
        }
        // Runs whether or not the first-run state was seeded.
        themedPuzzleHandler.refreshPuzzles();
    }

    /**
     * The number of puzzles the player has solved.
     */
    @Override
    public int getUserLevel() {
        // Serves as the level the interstitial manager reads through its datasource. For example,
        // 12 solved puzzles gives level 12.
        return user.getAllSolvedPuzzles().size();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        // Only the four names registered in the constructor are handled. Any other name falls
        // through and is ignored.
        switch (event.getName()) {
            case "com.alvolor.plexiword.event.iap.restorablecheckfinished":
                finishedFirstQueryInventory = true;
                break;
            case "com.alvolor.plexiword.event.amazingpack.purchased":
                consumedAmazingPack = true;
                break;
            case "com.alvolor.plexiword.event.process_notification_data":
                // The event's user data must be a Map. The Bundle under launchExtras is passed on,
                // or null if that key is absent.
                RewardManager.getInstance().didReceiveRemoteNotification((Bundle) ((Map<?, ?>) event.getUserData()).get("launchExtras"));
                break;
            case "com.alvolor.plexiword.event.PUSH_NOTIFICATION_RECEIVED":
                // Same as the previous case, but the Bundle is read under pushNotificationExtras.
                RewardManager.getInstance().didReceiveRemoteNotification((Bundle) ((Map<?, ?>) event.getUserData()).get("pushNotificationExtras"));
                break;
        }
    }

    public User getUser() {
        return user;
    }

    public PlexiwordConfig getGameConfig() {
        return gameConfig;
    }

    public ThemedPuzzleHandler getThemedPuzzleHandler() {
        return themedPuzzleHandler;
    }

    public StoreInterface getStoreManager() {
        return storeManager;
    }

    public AdsManagerInterface getKooAdsManager() {
        return kooAdsManager;
    }

    public AnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    public InterstitialManager getInterstitialManager() {
        return interstitialManager;
    }

    public VideoAdManager getVideoAdManager() {
        return videoAdManager;
    }

    public VideoAdPuzzleViewNotificationManager getVideoAdPuzzleViewNotificationManager() {
        return videoAdPuzzleViewNotificationManager;
    }

    public FacebookManager getFacebookManager() {
        return facebookManager;
    }

    public PopupManager getPopupManager() {
        return popupManager;
    }

    public RateMePopupManager getRateMePopupManager() {
        return rateMePopupManager;
    }

    public AgeGateManager getAgeGateManager() {
        return ageGateManager;
    }

    public BoostManager getBoostManager() {
        return boostManager;
    }

    public PlexiwordSoundManager getSoundManager() {
        return soundManager;
    }

    public FeatureManager getFeatureManager() {
        return featureManager;
    }

    public KaAppUpdates getAppUpdate() {
        return appUpdate;
    }

    public DailyRewardManager getDailyRewardManager() {
        return dailyRewardManager;
    }

    public SocialItemManager getSocialItemManager() {
        return socialItemManager;
    }

    public AskItemManager getAskItemManager() {
        return askItemManager;
    }

    public MetadataManager getMetadataManager() {
        return metadataManager;
    }

    public ThemePackDownloadProgressManager getThemePackDownloadProgressManager() {
        return themePackDownloadProgressManager;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public boolean hasConsumedAmazingPack() {
        return consumedAmazingPack;
    }

    public boolean isFinishedFirstQueryInventory() {
        return finishedFirstQueryInventory;
    }

    /**
     * watchingAd, watchedAd, winScreenRewarded and confirmationPopupAppeared are set only by
     * callers through their setters. The constructor leaves them false.
     */
    public boolean isWatchingAd() {
        return watchingAd;
    }

    public void setWatchingAd(boolean watchingAd) {
        this.watchingAd = watchingAd;
    }

    public boolean getWatchedAd() {
        return watchedAd;
    }

    public void watchedAd(boolean watchedAd) {
        this.watchedAd = watchedAd;
    }

    public boolean isWinScreenRewarded() {
        return winScreenRewarded;
    }

    public void setWinScreenRewarded(boolean winScreenRewarded) {
        this.winScreenRewarded = winScreenRewarded;
    }

    public boolean isConfirmationPopupAppeared() {
        return confirmationPopupAppeared;
    }

    public void setConfirmationPopupAppeared(boolean confirmationPopupAppeared) {
        this.confirmationPopupAppeared = confirmationPopupAppeared;
    }
}
