/*
 * Connects an ad-mediation manager to the game. It registers itself as the video listener, turns
 * each provider callback into a VideoAd stamped with the current origin, and forwards it to one
 * VideoAdManagerListener. Playback starts from playAvailableVideoAd or playAvailableAdExcluding,
 * which store originData for later callbacks. Present, dismiss and reward callbacks are relayed to
 * a VideoAdRewardManager, which later calls onRewardUser back with the Bundle built on
 * presentation. Foreground and background events, subscribed in setGameHandler, restart or stop
 * preloading. The ads manager, game handler and reward manager must be set before the methods that
 * use them, because those methods dereference the fields without null checks.
 */
package com.alvolor.plexiword.managers;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.AppEnteredBackgroundHelper;
import com.alvolor.plexiword.helpers.VideoAdManagerToastHelper;
import com.alvolor.plexiword.models.IAPProduct;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiword.models.VideoAd;
import com.alvolor.plexiword.models.VideoAdOriginData;
import com.alvolor.plexiword.plugins.ObjectExtension;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.kooAds.core.KooAdType;
import com.alvolor.sharedlibs.kooAds.core.KooAdsListeners;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProvider;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProviderError;
import com.alvolor.sharedlibs.kooAds.interfaces.AdsManagerInterface;
import com.alvolor.sharedlibs.kooAds.providers.KooAdsBaseProvider;
import com.alvolor.sharedlibs.kooAds.utils.AdConstants;
import com.alvolor.sharedlibs.utils.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdManager extends ObjectExtension implements KooAdsListeners.KooAdsVideoAdListenerOptional, EventListener, VideoAdRewardManager.VideoAdRewardManagerListener, VideoAdConnectivityManager.VideoAdConnectivityManagerListener {

    @NonNull
    private final VideoAdConnectivityManager connectivityManager;

    @NonNull
    private final Context context;

    private GameHandler gameHandler;
    private AdsManagerInterface kooAdsManager;
    private PlexiwordConfig config;
    private User user;
    /**
     * Position shown in the UI. It starts at 1, is overwritten from the config's "orderInUI" by
     * refreshVideoAds, and is copied into the placeholder from notAvailableVideoAd.
     */
    private int    orderInUi = 1;
    /**
     * Set by refreshProviders and never cleared in this class. resumePreloadingOnForeground
     * restarts preloading only once it is true.
     */
    private boolean providersRefreshed = false;
    /**
     * When false, which is the default, entering a true background stops video preloading.
     */
    private boolean preloadAdsOnBackground;
    /**
     * Origin of the latest play request. It is kept after the ad ends, so later callbacks and
     * showNextAdExcluding reuse it until another play call replaces it.
     */
    private VideoAdOriginData originData;
    private VideoAdRewardManager videoAdRewardManager;

    /**
     * May be null, and most uses check it first. rewardUserFromBundle does not check it, but it is
     * only reached after onRewardUser has checked it.
     */
    VideoAdManager.VideoAdManagerListener listener;

    public interface VideoAdManagerListener {
        void isAttemptingToPlayVideoAd(@NonNull VideoAd videoAd, @Nullable String adapter);
        void successfullyPlayed(@NonNull VideoAd videoAd, @Nullable String adapter);
        void failedToPlayVideoAd(@NonNull VideoAd videoAd, @NonNull String errorString, @Nullable String adapter);
        void videoAdManagerOnRewardUser(@NonNull String videoAdOrigin, @NonNull String videoAdName, int videoAdRewardValue);
        void videoAdManagerOnConnectivityChanged();
        void didPreloadVideoAd(@NonNull VideoAd videoAd, @Nullable String adapter);
    }

    /**
     * Event kinds passed to logVideoAd. RewardSuccess falls into that method's default branch and
     * logs nothing.
     */
    public enum VideoAdEventType {

        VideoAdEventType_Attempt,
        VideoAdEventType_Success,
        VideoAdEventType_Failure,
        VideoAdEventType_RewardSuccess
    }

    /**
     * The connectivity manager gets this instance as its listener, so connectivity changes arrive
     * at onConnectivityChange.
     */
    public VideoAdManager(@NonNull Context context) {

        this.context = context;
        connectivityManager = new VideoAdConnectivityManager(context, this);
    }

    /**
     * Stops preloading only when background preloading is disabled and the helper classifies the
     * event data as a true background. kooAdsManager is non-null here because onEvent returns
     * early while it is unset.
     */
    private void stopPreloadingOnBackground(String whatHappened) {

        if (!preloadAdsOnBackground) {

            if (AppEnteredBackgroundHelper.isTrueBackground(whatHappened)) {

                kooAdsManager.stopPreloadingAdsOfType(KooAdType.KooAdTypeVideo);
            }
        }
    }

    /**
     * Pending rewards are checked on every foreground return, even before any refresh. Preloading
     * restarts only after refreshProviders has run and when the user has no no-ads flag.
     */
    private void resumePreloadingOnForeground() {

        checkForPendingReward();

        if (providersRefreshed) {

            if (canRefreshVideoAds()) {
                kooAdsManager.startPreloadingAdsOfType(KooAdType.KooAdTypeVideo);
            }
        }
    }

    /**
     * Reads the Bundle built in didPresentVideoAdWithInformation. The reward is stored as text, so
     * a missing or non-numeric value throws NumberFormatException, which onRewardUser catches.
     */
    private void rewardUserFromBundle(Bundle rewardUserBundle) {

        String name = rewardUserBundle.getString("name");
        int reward = Integer.parseInt(rewardUserBundle.getString("reward"));
        String origin = rewardUserBundle.getString("origin");
        listener.videoAdManagerOnRewardUser(origin, name, reward);
    }

    /**
     * Requires the solved-puzzle count plus one to reach the config threshold. With a threshold of
     * 5, four solved puzzles pass (4+1=5) and three fail. A null list returns false, while a
     * missing key is logged and the method returns true.
     */
    public boolean canShowByConfigSettings(){
        try {

            if (this.user.getAllSolvedPuzzles() == null
                    || this.user.getAllSolvedPuzzles().size() + 1 < this.config.getGameConfigs().getInt("showVideoAdPuzzleNotifAndIAPStoreAfterXpuzzles")) {

                return false;
            }
        } catch (JSONException e) {

            Log.e("Error", e.getMessage());
        }

        return true;
    }


    public boolean canShowByUserSettings(){
        return user.isAdsEnabled();
    }

    public void checkForPendingReward() {

        videoAdRewardManager.checkForPendingReward();
    }

    /**
     * There is no +1 here, unlike canShowByConfigSettings, so a threshold of 5 needs five solved
     * puzzles. A missing key is logged and the method falls through to the ads-enabled check.
     */
    public boolean canShowInWinScreenByConfigSettings(){
        try {
            if (this.user.getAllSolvedPuzzles() == null
                    || this.user.getAllSolvedPuzzles().size() < this.config.getGameConfigs().getInt("showVideoAdWinScreenAfterXpuzzles"))
                return false;
        } catch (JSONException e) {

            Log.e("Error", e.getMessage());
        }
        if (!this.user.isAdsEnabled())
            return false;
        return true;
    }

    /**
     * Preloading depends on the no-ads flag, not on isAdsEnabled.
     */
    public boolean canRefreshVideoAds(){

        return !this.user.hasNoAds();
    }
    /**
     * Tells the reward manager an attempt began, then reports the ad with its origin and the
     * mediation adapter read from info.
     */
    @Override
    public void didAttemptToPresentVideoAdWithInformation(KooAdsProvider provider, HashMap<String, String> info) {

        VideoAd videoAd = VideoAd.videoAdWithKooAdsProvider((KooAdsBaseProvider) provider);

        videoAdRewardManager.onAttemptVideoAd();

        if (originData != null) {

            videoAd.setOrigin(originData.getOrigin());
        }

        if(null != listener) {

            listener.isAttemptingToPlayVideoAd(videoAd, AdConstants.getMediationAdapter(info));
        }
    }

    /**
     * The listener is told the ad played successfully on every dismissal, whether or not a reward
     * was granted. The reward manager is told the ad closed.
     */
    @Override
    public void didDismissVideoAdWithInformation(KooAdsProvider provider, HashMap<String, String> info) {

        VideoAd videoAd = VideoAd.videoAdWithKooAdsProvider((KooAdsBaseProvider) provider);

        videoAdRewardManager.onCloseVideoAd();

        if (originData != null) {

            videoAd.setOrigin(originData.getOrigin());
        }

        if(null != listener) {

            listener.successfullyPlayed(videoAd, AdConstants.getMediationAdapter(info));
        }
    }

    /**
     * The reward manager is not told about failures. The error kind is turned into text by
     * getErrorMessage.
     */
    @Override
    public void didFailToPresentVideoAdWithInformation(KooAdsProvider provider, HashMap<String, String> info, KooAdsProviderError error) {

        VideoAd videoAd = VideoAd.videoAdWithKooAdsProvider((KooAdsBaseProvider) provider);

        if (originData != null) {

            videoAd.setOrigin(originData.getOrigin());
        }

        if(null != listener) {

            listener.failedToPlayVideoAd(videoAd, getErrorMessage(error), AdConstants.getMediationAdapter(info));
        }
    }

    /**
     * Preload reports carry no origin because no play request applies to them yet.
     */
    @Override
    public void didPreloadVideoAdWithInformation(@NonNull KooAdsProvider provider, HashMap<String, String> info) {

        VideoAd videoAd = VideoAd.videoAdWithKooAdsProvider((KooAdsBaseProvider) provider);

        if (null != listener) {

            listener.didPreloadVideoAd(videoAd, AdConstants.getMediationAdapter(info));
        }
    }

    /**
     * Builds the Bundle that the reward manager keeps and later passes to onRewardUser. "origin"
     * and "data" are added only when set, "reward" holds the ad's value as text, and "name" holds
     * the provider name. The listener is not called here.
     */
    @Override
    public void didPresentVideoAdWithInformation(KooAdsProvider provider, HashMap<String, String> info) {

        VideoAd videoAd = VideoAd.videoAdWithKooAdsProvider((KooAdsBaseProvider) provider);

        Bundle videoAdBundle = new Bundle();

        if (originData != null) {

            String origin = originData.getOrigin();

            if (origin != null) {

                videoAdBundle.putString("origin", origin);
            }

            // This local variable shadows the field, so the field is reached through
            // this.originData.
            String originData = this.originData.getData();

            if (originData != null) {

                videoAdBundle.putSerializable("data", originData);
            }
        }

        videoAdBundle.putString("reward", Integer.toString(videoAd.getValue()));
        videoAdBundle.putString("name", provider.getName());
        videoAdRewardManager.onStartVideoAd(videoAdBundle);
    }

    /**
     * Only signals success to the reward manager. The coins themselves arrive later through
     * onRewardUser.
     */
    @Override
    public void didRewardWithInformation(KooAdsProvider provider, HashMap info) {

        videoAdRewardManager.onVideoRewardSuccess();
    }


    /**
     * Returns null when the ads manager has no available video provider; otherwise wraps that
     * provider.
     */
    @Nullable
    public VideoAd getAvailableVideoAd() {

        KooAdsProvider kooAdsProvider = kooAdsManager.getAvailableProviderOfType(KooAdType.KooAdTypeVideo);

        if (kooAdsProvider == null) {

            return null;
        }

        return VideoAd.videoAdWithKooAdsProvider((KooAdsBaseProvider) kooAdsProvider);
    }

    @Nullable
    public VideoAd getAvailableVideoAdExcluding(KooAdsProvider excludeProvider) {

        KooAdsProvider kooAdsProvider = kooAdsManager.getAvailableProviderOfTypeExcluding(KooAdType.KooAdTypeVideo, excludeProvider);

        if (kooAdsProvider == null) {

            return null;
        }

        return VideoAd.videoAdWithKooAdsProvider((KooAdsBaseProvider) kooAdsProvider);
    }

    /**
     * Checks in order: connectivity, then an available ad, then a usable product id. The id
     * "ads.null" counts as unusable.
     */
    public boolean isVideoAdReadyToPlay() {

        Log.d("VideoAdManager", "isVideoAdReadyToPlay()");

        if(!this.connectivityManager.hasInternet()) {

            Log.d("VideoAdManager", "isVideoAdReadyToPlay() returns false: user has no internet");
            return false;
        }

        VideoAd videoAdToPlay = this.getAvailableVideoAd();

        if(videoAdToPlay == null) {

            Log.d("VideoAdManager", "isVideoAdReadyToPlay() returns false: no available video ad found");
            return false;
        }

        if(videoAdToPlay.getProductId() == null) {

            Log.d("VideoAdManager", "isVideoAdReadyToPlay() returns false: ad has no product id");
            return false;
        }

        if(videoAdToPlay.getProductId().equals("ads.null")) {

            Log.d("VideoAdManager", "isVideoAdReadyToPlay() returns false: product id is ads.null");
            return false;
        }

        return true;
    }

    /**
     * The adapter falls back to the ad's name when no mediation adapter is set. On success, the
     * event value is multiplied by 1000 and truncated to an int for analytics, so 0.0125 becomes
     * 12. The full value is added to the user's lifetime total and the game state is saved.
     */
    public void logVideoAd(VideoAd videoAd, VideoAdManager.VideoAdEventType videoAdEventType, @Nullable String failureReason) {

        String adapter;
        if (videoAd.mediationAdapter != null){

            adapter = videoAd.mediationAdapter;
        } else {

            adapter = videoAd.getName();
        }

        switch (videoAdEventType) {

            case VideoAdEventType_Success:

                gameHandler.getAnalyticsManager().logVideoAdSuccess(videoAd, videoAd.getOrigin(), null, adapter, (int) (videoAd.getEventValue() * 1000));

                gameHandler.getAnalyticsManager().logLifeTimeValueEvent("videoad", (int) (videoAd.getEventValue() * 1000));

                // Building the BigDecimal from the double's string form keeps its printed digits,
                // so 0.1 adds exactly 0.1 rather than its binary expansion.
                this.user.mLifetimeValueFromVideoAds = this.user.mLifetimeValueFromVideoAds.add(new BigDecimal("" + videoAd.getEventValue()));
                this.user.mLastWatchVideoAdDate = new Date();

                this.user.logWatchVideoAd(new Date(), videoAd.getEventValue());
                this.user.saveGameState();
                break;

            case VideoAdEventType_Attempt:
                gameHandler.getAnalyticsManager().logAttemptRewardedVideo(videoAd, videoAd.getOrigin(), null, adapter, 0);
                break;

            case VideoAdEventType_Failure:
                gameHandler.getAnalyticsManager().logFailRewardedVideo(videoAd, failureReason != null ? failureReason : "", videoAd.getOrigin(), adapter, 0);
                break;

            default:
                break;
        }
    }

    /**
     * Placeholder store item for when no video is available. It uses a fresh base provider,
     * localized name and button text, value 0 and the current orderInUi.
     */
    public VideoAd notAvailableVideoAd() {

        VideoAd videoAd = new VideoAd();
        KooAdsBaseProvider kooAdsBaseProvider = new KooAdsBaseProvider();
        videoAd.kooAdsProvider = kooAdsBaseProvider;

        videoAd.setIconImage("video_icon");
        videoAd.setName(context.getString(R.string.popup_iap_no_video_available));
        videoAd.setPrice(context.getString(R.string.popup_iap_no_video_available_button_label));
        videoAd.setOrderInUi(orderInUi);
        videoAd.setValue(0);
        videoAd.setType(IAPProduct.IAPType.VIDEO_AD);

        return videoAd;
    }

    @Override
    public void onConnectivityChange() {

        if (null != listener) {

            listener.videoAdManagerOnConnectivityChanged();
        }
    }

    /**
     * Ignores events until setKooAdsManager has run, since both handlers call into the ads
     * manager.
     */
    @Override
    public void onEvent(@NonNull Event event) {

        if (kooAdsManager == null) {

            return;
        }

        if (event.getName().equals("com.alvolor.plexiword.event.APP_ENTERED_FOREGROUND")) {

            resumePreloadingOnForeground();

        } else if (event.getName().equals("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND")) {

            // Expects the background event's user data to be a String; any other type throws
            // ClassCastException.
            String whatHappened = (String) event.getUserData();
            stopPreloadingOnBackground(whatHappened);
        }
    }

    /**
     * A null bundle or a missing listener drops the reward without logging. A malformed reward
     * value is logged.
     */
    @Override
    public void onRewardUser(Bundle rewardUserBundle) {

        if (null != rewardUserBundle) {

            try {

                if (listener != null) {
                    rewardUserFromBundle(rewardUserBundle);
                }

            } catch (NumberFormatException nfe) {

                Log.e("VideoAdManager", "Error parse", nfe);
            }
        }
    }

    /**
     * Called again through showNextAdExcluding. originData is replaced only after an ad is found,
     * so a failed lookup keeps the previous origin. Unlike playAvailableVideoAd, it has no
     * connectivity check and shows no toast.
     */
    public void playAvailableAdExcluding(KooAdsProvider excludeProvider, VideoAdOriginData videoAdOriginData){

        Log.d("VideoAdManager", "playAvailableAdExcluding(KooAdsProvider, VideoAdOriginData): executing");

        VideoAd videoAd = getAvailableVideoAdExcluding(excludeProvider);
        if (videoAd == null) {

            Log.e("VideoAdManager", "playAvailableAdExcluding(KooAdsProvider, VideoAdOriginData) failure: availableVideoAd is null");
            return;
        }

        originData = videoAdOriginData;

        if (!videoAd.kooAdsProvider.isEnabled()) {

            Log.e("VideoAdManager", "playAvailableAdExcluding(KooAdsProvider, VideoAdOriginData) failure: ad not enabled");
            return;
        }

        if (!videoAd.kooAdsProvider.isReadyToPresentAd()) {

            Log.e("VideoAdManager", "playAvailableAdExcluding(KooAdsProvider, VideoAdOriginData) failure: ad not ready to present");
            return;
        }

        videoAd.kooAdsProvider.presentAd();
        // Dispatched as soon as presentAd returns, not when the ad finishes.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.watched.ad");
    }

    /**
     * Only the no-internet case shows a toast; every other failure is only logged.
     */
    public void playAvailableVideoAd(@NonNull VideoAdOriginData videoAdOriginData) {

        Log.d("VideoAdManager", "playAvailableVideoAd(videoAdOriginData): executing");

        if(!connectivityManager.hasInternet()) {

            Log.d("VideoAdManager", "playAvailableVideoAd(videoAdOriginData) failure: user has no internet");

            showUnableToShowVideoAdToast();
            return;
        }

        VideoAd videoAd = getAvailableVideoAd();

        if (videoAd == null) {

            Log.e("VideoAdManager", "playAvailableVideoAd(videoAdOriginData) failure: ");
            return;
        }

        originData = videoAdOriginData;

        if (!videoAd.kooAdsProvider.isEnabled()) {

            Log.e("VideoAdManager", "playAvailableVideoAd(videoAdOriginData) failure: ad not enabled");
            return;
        }

        if (!videoAd.kooAdsProvider.isReadyToPresentAd()) {

            Log.e("VideoAdManager", "playAvailableVideoAd(videoAdOriginData) failure: ad not ready to present");
            return;
        }

        videoAd.kooAdsProvider.presentAd();
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.watched.ad");
    }

    /**
     * Marks providers as refreshed so that later foreground returns may restart preloading.
     */
    public void refreshProviders() {

        kooAdsManager.refreshAllProviders(KooAdType.KooAdTypeVideo);
        providersRefreshed = true;
    }

    /**
     * Copies IAP entry "6" from the config into each active video provider's custom data, then
     * starts preloading. Any missing key throws and the whole refresh is logged and skipped,
     * preloading included. orderInUi is assigned first, so it can change even when the providers
     * keep their old data.
     */
    public void refreshVideoAds() {

        try {

            if (this.config != null) {

                JSONObject video = this.config.getIaps().getJSONObject("6");

                orderInUi = video.getInt("orderInUI");
                String id = video.getString("id");
                String name = video.getString("name");
                String productID = video.getString("productID");
                // Stores the mapped IAPType enum in custom data rather than the raw integer from
                // the config.
                IAPProduct.IAPType iapType = IAPProduct.getType(video.getInt("type"));
                int value = video.getInt("value");
                String price = video.getString("price");
                int oidInUi = orderInUi;
                String iconImage = video.getString("iconImage");

                //EVent value
                String eventValue = video.getString("eventValue");
                int enable = video.getInt("enable");

                ArrayList<KooAdsProvider> videoAds = kooAdsManager.getActiveProvidersOfType(KooAdType.KooAdTypeVideo);

                for (KooAdsProvider videoAd: videoAds) {

                    // The map from getCustomData gets these ten keys and is passed back through
                    // setCustomData, so keys other than these are left as they were.
                    HashMap customInfo = videoAd.getCustomData();

                    customInfo.put("id", id);
                    customInfo.put("name", name);
                    customInfo.put("productID", productID);
                    customInfo.put("type", iapType);
                    customInfo.put("value", value);
                    customInfo.put("price", price);
                    customInfo.put("orderInUI", oidInUi);
                    customInfo.put("iconImage", iconImage);
                    customInfo.put("eventValue", eventValue);
                    customInfo.put("enable", enable);

                    ((KooAdsBaseProvider) videoAd).setCustomData(customInfo);
                }

                startPreloadingVideoAds();
            }
        } catch (Exception exception) {

            Log.e("VideoAdManager", "refreshVideoAds() failure", exception);
        }
    }

    /**
     * Coins are added as pending coins and saved before the analytics event is logged.
     */
    public void rewardUser(String reason, int value) {

        user.addPendingCoins(value);
        user.saveGameState();
        gameHandler.getAnalyticsManager().logVideoAdRewardSuccess(reason, value);
    }

    /**
     * Replaces the user with the handler's user, overriding any earlier setUser. It also
     * subscribes to foreground and background events.
     */
    public void setGameHandler(GameHandler gameHandler) {

        this.gameHandler = gameHandler;
        this.user = gameHandler.getUser();

        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ENTERED_FOREGROUND", this);
    }

    public void setKooAdsManager(AdsManagerInterface kooAdsManager) {

        this.kooAdsManager = kooAdsManager;

        this.kooAdsManager.setVideoAdListener(this);
    }

    public void setListener(VideoAdManager.VideoAdManagerListener listener) {
        this.listener = listener;
    }

    public void setPreloadAdsOnBackground(boolean preloadAdsOnBackground) {

        this.preloadAdsOnBackground = preloadAdsOnBackground;
    }

    public void setVideoAdRewardManager(VideoAdRewardManager videoAdRewardManager) {

        this.videoAdRewardManager = videoAdRewardManager;
    }

    public PlexiwordConfig getConfig() {
        return config;
    }

    public Context getContext() {
        return context;
    }

    public AdsManagerInterface getKooAdsManager() {
        return kooAdsManager;
    }

    public User getUser() {

        return user;
    }

    /**
     * Reads the game handler's config, not the config field. It falls back to 5 when the handler,
     * config or key is missing, or on any other exception.
     */
    public int getVideoAdReward() {

        int reward = 5;
        try {
            reward = gameHandler.getGameConfig().getIaps().getJSONObject("6").getInt("value");
        } catch (Exception exception) {

        }
        return reward;
    }

    @NonNull
    public ArrayList<KooAdsProvider> getVideoAds() {
        return kooAdsManager.getActiveProvidersOfType(KooAdType.KooAdTypeVideo);
    }

    /**
     * Passes the last originData so the replacement ad is credited to the same origin.
     */
    @Override
    public void showNextAdExcluding(KooAdsProvider excludeProvider, HashMap<String, String> info) {
        playAvailableAdExcluding(excludeProvider, originData);
    }

    public void setConfig(PlexiwordConfig config) {
        this.config = config;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void showUnableToShowVideoAdToast() {

        VideoAdManagerToastHelper.showUnableToShowVideoAdToast(context);
    }

    public void startPreloadingVideoAds() {

        kooAdsManager.startPreloadingAdsOfType(KooAdType.KooAdTypeVideo);
    }

    public void stopPreloadingAds() {

        kooAdsManager.stopPreloadingAdsOfType(KooAdType.KooAdTypeVideo);
    }

    /**
     * Error kinds without a case here produce "Unset Error".
     */
    private String getErrorMessage(KooAdsProviderError error) {

        String errorMsg = "Unset Error";

        switch (error) {

            case KooAdsProviderErrorInternal:
                errorMsg = "Something went wrong on the ad network's end.";
                break;
            case KooAdsProviderErrorNotReadyToPresent:
                errorMsg = "Provider wasn't ready to present yet";
                break;
            case KooAdsProviderErrorSkipped:
                errorMsg = "User skipped video";
                break;
            default:
                break;
        }

        return errorMsg;
    }
}
