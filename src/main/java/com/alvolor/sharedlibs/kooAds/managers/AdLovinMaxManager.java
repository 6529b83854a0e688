/*
 * Coordinates one AppLovin MAX provider for each of banner, interstitial and rewarded video ads.
 * It registers itself as the listener of all three and forwards each provider event to the
 * listener for that ad type, after recording the provider's latest state through
 * CrashlyticsHelper. onCreate or onAppForeground starts SDK initialization and creates the
 * providers. The SDK callback and later foregrounds request interstitial and rewarded ads. A
 * failed preload or a failed presentation of a full-screen ad schedules a delayed retry on a
 * Timer. onAppBackground cancels any pending retries.
 */
package com.alvolor.sharedlibs.kooAds.managers;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.plexiword.fragments.BannerAdsHolderFragment;
import com.alvolor.plexiword.helpers.CrashlyticsHelper;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.kooAds.core.KooAdType;
import com.alvolor.sharedlibs.kooAds.core.KooAdsBidderInterface;
import com.alvolor.sharedlibs.kooAds.core.KooAdsListeners.KooAdsBannerListener;
import com.alvolor.sharedlibs.kooAds.core.KooAdsListeners.KooAdsInterstitialListener;
import com.alvolor.sharedlibs.kooAds.core.KooAdsListeners.KooAdsVideoAdListenerOptional;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProvider;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProvider.KooAdsProviderListenerOptional;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProviderError;
import com.alvolor.sharedlibs.kooAds.helpers.AppLovinMaxInitializationHelper;
import com.alvolor.sharedlibs.kooAds.interfaces.AdsManagerInterface;
import com.alvolor.sharedlibs.kooAds.providers.AdLovinMaxBannerProvider;
import com.alvolor.sharedlibs.kooAds.providers.AdLovinMaxInterstitialProvider;
import com.alvolor.sharedlibs.kooAds.providers.AdLovinMaxRewardedVideoProvider;
import com.alvolor.sharedlibs.kooAds.providers.KooAdsBannerProvider;
import com.alvolor.sharedlibs.kooAds.providers.KooAdsBaseProvider;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts both as the app-facing ads manager and as the listener its own providers report to, so
 * every provider callback below comes back through this object.
 */
public final class AdLovinMaxManager implements AdsManagerInterface, KooAdsProviderListenerOptional {
    private static final String TAG = "AdLovinMaxManager";
    /**
     * Receives every provider event before the type-specific listener does, whenever it is
     * non-null.
     */
    @Nullable
    private KooAdsProviderListenerOptional providerListener;
    /**
     * Notified of interstitial present, attempt, dismiss and failure events, and of interstitial
     * rewards together with their coin amount.
     */
    @Nullable
    private KooAdsInterstitialListener interstitialListener;
    /**
     * Notified of rewarded video events; its reward callback receives the information map but not
     * the coin amount.
     */
    @Nullable
    private KooAdsVideoAdListenerOptional videoAdListener;

    /**
     * Notified of banner receive, attempt, dismiss and failure events.
     */
    @Nullable
    private KooAdsBannerListener bannerListener;
    /**
     * Handed to the banner provider on the UI thread whenever the banner placement id changes in
     * initializeProviders.
     */
    @Nullable
    private BannerAdsHolderFragment bannerHolderFragment;

    /**
     * Held weakly so this manager does not keep a finished Activity alive; onResume and
     * setActivity write it and onAppForeground reads it.
     */
    @Nullable
    private WeakReference<Activity> activityReference;

    /**
     * Each provider is created once on the first initializeProviders call and then reused; it is
     * null until then.
     */
    @Nullable
    private AdLovinMaxInterstitialProvider interstitialProvider;
    @Nullable
    private AdLovinMaxRewardedVideoProvider rewardedVideoProvider;
    @Nullable
    private AdLovinMaxBannerProvider bannerProvider;

    /**
     * Holds at most one pending interstitial retry; scheduleAdReload cancels the previous timer
     * before storing a new one.
     */
    @Nullable
    Timer interstitialRetryTimer;
    /**
     * Same single-pending-retry rule as the interstitial timer, for rewarded video.
     */
    @Nullable
    Timer rewardedRetryTimer;

    /**
     * Maps an ad type to its single provider; the result is null for any other type or before
     * initializeProviders has created the provider.
     */
    @Nullable
    private KooAdsProvider findProviderOfType(@NonNull KooAdType type) {
        switch (type) {
            case KooAdTypeBanner: return bannerProvider;
            case KooAdTypeInterstitial: return interstitialProvider;
            case KooAdTypeVideo: return rewardedVideoProvider;
            default: return null;
        }
    }

    /**
     * Wraps the single provider in a list of zero or one element; for example, asking for banners
     * before onCreate returns an empty list, not null.
     */
    @NonNull
    private ArrayList<KooAdsProvider> getProvidersOfType(@NonNull KooAdType type) {
        ArrayList<KooAdsProvider> result = new ArrayList<>();
        KooAdsProvider provider = getAvailableProviderOfType(type);
        if (provider != null) {
            result.add(provider);
        }
        return result;
    }

    /**
     * SDK initialization needs a Context, so it is skipped for a null activity, while the
     * providers are still created or refreshed.
     */
    private void initializeAds(@Nullable Activity activity) {
        if (activity != null) {
            initializeAppLovin(activity);
        }

        initializeProviders(activity);
    }

    /**
     * The first call creates the three providers; later calls only refresh their configuration.
     * The banner is re-attached only when its placement id changes, so a second call with the same
     * id leaves the banner view alone.
     */
    private void initializeProviders(@Nullable Activity activity) {
        Log.d(TAG, "Initializing Providers");
        // Initialize providers
        if (bannerProvider == null) {
            bannerProvider = new AdLovinMaxBannerProvider();
            bannerProvider.initializeAdProvider(activity);
            bannerProvider.setListener(this);
        }

        String bannerPlacementId = "YOUR_BANNER_AD_UNIT_ID";
        // A null stored value also counts as a change, which makes the first call always attach
        // the banner.
        if (bannerProvider.getConfigurationValue1() == null || !bannerProvider.getConfigurationValue1().equals(bannerPlacementId)) {
            bannerProvider.setConfigurationValue1(bannerPlacementId);

            // With a null argument (from onConfigUpdate), the activity the provider already holds
            // is used. If both are null, the new id is still stored but the banner is not
            // attached, and a later call with the same id will not attach it either.
            Activity bannerActivity = activity != null ? activity : bannerProvider.getActivity();
            if (bannerActivity != null) {
                // View changes must run on the UI thread. Removing before adding keeps the banner
                // from being attached twice when the placement changes.
                bannerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerProvider.removeFromParent();
                        bannerProvider.setBannerAdsHolderFragment(bannerHolderFragment);
                        bannerProvider.addToParent();
                        Log.d(TAG, "Banner Initialized");
                    }
                });
            }
        }

        if (interstitialProvider == null) {
            interstitialProvider = new AdLovinMaxInterstitialProvider();
            interstitialProvider.initializeAdProvider(activity);
            interstitialProvider.setListener(this);
            Log.d(TAG, "Interstitial Initialized");
        }
        // Unlike the banner, the interstitial and rewarded ids are written on every call without a
        // comparison.
        interstitialProvider.setConfigurationValue1("YOUR_INTERSTITIAL_AD_UNIT_ID");

        if (rewardedVideoProvider == null) {
            rewardedVideoProvider = new AdLovinMaxRewardedVideoProvider();
            rewardedVideoProvider.initializeAdProvider(activity);
            rewardedVideoProvider.setListener(this);
            Log.d(TAG, "Rewarded Video Ad Initialized");
        }
        rewardedVideoProvider.setConfigurationValue1("YOUR_REWARDED_AD_UNIT_ID");

        // This runs after the banner block. A null argument from onConfigUpdate leaves the banner
        // provider's activity as it is. onAppForeground sets it again from activityReference.
        if (activity != null) {
            bannerProvider.setActivity(activity);
        }
        Log.d(TAG, "Provider Initialized");
    }

    /**
     * Banners are skipped because they are not retried here. For the others, the delay is 5000 ms
     * plus the provider's no-fill retry delay; for example, a retry delay of 10000 gives 15000 ms.
     * The (long) cast drops any fraction.
     */
    private void scheduleAdReload(KooAdsProvider provider) {

        if (provider instanceof KooAdsBannerProvider) {
            return;
        }
        KooAdsBaseProvider baseProvider = (KooAdsBaseProvider)provider;
        double delay = 5000.0 + baseProvider.getNoFillRetryDelay();
        Log.e(TAG, "reloadAd : " + provider + " " + delay);
        Timer timer = new Timer();
        // Only the timers of the two known providers are tracked, so a newer failure replaces the
        // older pending retry instead of stacking retries.
        if (provider == interstitialProvider) {
            if (interstitialRetryTimer != null) {
                interstitialRetryTimer.cancel();
            }
            interstitialRetryTimer = timer;
        } else if (provider == rewardedVideoProvider) {
            if (rewardedRetryTimer != null) {
                rewardedRetryTimer.cancel();
            }
            rewardedRetryTimer = timer;
        }
        // The task runs on the Timer's own thread. timer.cancel() ends that thread after this
        // single run, and requestAd is posted to the UI thread. If the provider has no activity,
        // the retry is dropped.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Activity activity = baseProvider.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            baseProvider.requestAd();
                        }
                    });
                }
            }
        }, (long)delay);
    }

    /**
     * Banners are not requested here; this runs after the SDK reports it is initialized and on
     * each foreground once it already is.
     */
    private void requestAllAds() {
        if (interstitialProvider != null) {
            interstitialProvider.requestAd();
        }
        if (rewardedVideoProvider != null) {
            rewardedVideoProvider.requestAd();
        }
    }

    @Override
    public void cancelAd() {

    }

    /**
     * Does nothing if the provider for that type has not been created yet.
     */
    @Override
    public void startPreloadingAdsOfType(@NonNull KooAdType type) {
        KooAdsProvider provider = findProviderOfType(type);
        if (provider != null) {
            provider.startPreloadingAds();
        }
    }

    @Override
    public void stopPreloadingAdsOfType(@NonNull KooAdType type) {
        KooAdsProvider provider = findProviderOfType(type);
        if (provider != null) {
            provider.stopPreloadingAds();
        }
    }

    /**
     * With only one provider per type, the bidder variants act on the same provider as the plain
     * preload calls.
     */
    @Override
    public void startPreloadingBiddersOfType(@NonNull KooAdType type) {
        startPreloadingAdsOfType(type);
    }

    @Override
    public void stopPreloadingBiddersOfType(@NonNull KooAdType type) {
        stopPreloadingAdsOfType(type);
    }

    @Override
    public void setDeviceForBannerAds(boolean isTablet) {

    }

    @Override
    public void refreshAllProviders(@NonNull KooAdType adType) {

    }

    @Override
    public void setupAds(@NonNull Activity activity) {

    }

    @Override
    public void showNextAdExcluding(@NonNull KooAdsProvider excludeProvider, @Nullable HashMap<String, String> adConfig) {

    }

    /**
     * The waterfall, bidder and active lookups all return the same zero-or-one provider list.
     */
    @NonNull
    @Override
    public ArrayList<KooAdsProvider> getActiveWaterfallProvidersOfType(@NonNull KooAdType adType) {
        return getProvidersOfType(adType);
    }

    @NonNull
    @Override
    public ArrayList<KooAdsProvider> getActiveBidderProvidersOfType(@NonNull KooAdType adType) {
        return getProvidersOfType(adType);
    }

    @NonNull
    @Override
    public ArrayList<KooAdsProvider> getActiveProvidersOfType(@NonNull KooAdType adType) {
        return getProvidersOfType(adType);
    }

    @Nullable
    @Override
    public KooAdsProvider getAvailableProviderOfType(@NonNull KooAdType adType) {
        return findProviderOfType(adType);
    }

    /**
     * Returns null when the one provider of that type is the excluded one, so callers find no
     * alternative provider to fall back to.
     */
    @Nullable
    @Override
    public KooAdsProvider getAvailableProviderOfTypeExcluding(@NonNull KooAdType adType, @NonNull KooAdsProvider excludeProvider) {
        KooAdsProvider provider = findProviderOfType(adType);
        if (provider == excludeProvider) {
            return null;
        }

        return provider;
    }

    @Override
    public void setActivity(@Nullable Activity activity) {
        if (activity == null) {
            activityReference = null;
        }
        activityReference = new WeakReference<>(activity);
    }

    /**
     * Main entry point: creates the providers and starts SDK initialization; ads are first
     * requested from the SDK callback.
     */
    @Override
    public void onCreate(@NonNull Activity activity) {
        Log.d(TAG, "onCreate called");
        initializeAds(activity);
    }

    @Override
    public void onStart(@NonNull Activity activity) {
        Log.d(TAG, "onStart called");
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
        Log.d(TAG, "onDestroy called");
    }

    @Override
    public void onPause(@NonNull Activity activity) {
        Log.d(TAG, "onPause called");
    }

    /**
     * Refreshes the weak activity reference so a later onAppForeground uses the resumed activity.
     */
    @Override
    public void onResume(@NonNull Activity activity) {
        Log.d(TAG, "onResume called");
        activityReference = new WeakReference<>(activity);
    }

    @Override
    public void onAppNewSession() {
        Log.d(TAG, "onAppNewSession called");
    }

    /**
     * Without a live activity, nothing happens apart from an error log. Otherwise the SDK state
     * decides the path: if already initialized, ads are requested directly; if not, a full
     * initializeAds runs and its callback requests the ads.
     */
    @Override
    public void onAppForeground() {
        Log.d(TAG, "onAppForeground called");
        if (activityReference != null && activityReference.get() != null) {
            Activity activity = activityReference.get();
            // The banner gets the current activity before any request or initialization, so later
            // banner work targets the foreground activity.
            if (bannerProvider != null) {
                bannerProvider.setActivity(activity);
            }

            if (AppLovinMaxInitializationHelper.isInitialized(activity)) {
                Log.d(TAG, "Requesting ads for activity " + activity);
                requestAllAds();
            } else {
                Log.d(TAG, "Initializing ads for activity " + activity);
                initializeAds(activity);
            }
        } else {
            Log.e(TAG, "Activity null on foreground");
        }
    }

    /**
     * Pending retries are cancelled and cleared, and they are not rescheduled. The next
     * onAppForeground requests ads again through requestAllAds or initializeAds.
     */
    @Override
    public void onAppBackground() {
        Log.d(TAG, "onAppBackground called");
        if (interstitialRetryTimer != null) {
            interstitialRetryTimer.cancel();
            interstitialRetryTimer = null;
        }

        if (rewardedRetryTimer != null) {
            rewardedRetryTimer.cancel();
            rewardedRetryTimer = null;
        }
    }

    /**
     * Initialization is asynchronous; the callback requests the interstitial and rewarded ads once
     * the SDK is ready.
     */
    private void initializeAppLovin(@NonNull Context activity) {
        AppLovinMaxInitializationHelper instance = AppLovinMaxInitializationHelper.getSharedInstance();
        instance.initializeAppLovin(activity, new AppLovinMaxInitializationHelper.AppLovinMaxInitializationListener() {
            @Override
            public void onAppLovinInitialized() {
                Log.d(TAG, "AdLovin Initialized");
                requestAllAds();
            }
        });
    }

    /**
     * Passes a null activity, so the SDK is not initialized again; only provider configuration is
     * refreshed, and the banner re-attaches through its stored activity.
     */
    @Override
    public void onConfigUpdate() {
        Log.d(TAG, "onConfigUpdate called");
        initializeProviders(null);
    }

    @Override
    public void setInterstitialListener(@Nullable KooAdsInterstitialListener listener) {
        this.interstitialListener = listener;
    }

    @Override
    public void setVideoAdListener(@Nullable KooAdsVideoAdListenerOptional listener) {
        this.videoAdListener = listener;
    }

    @Override
    public void setBannerListener(@Nullable KooAdsBannerListener listener) {
        this.bannerListener = listener;
    }

    @Override
    public void setBannerHolderFragment(@Nullable BannerAdsHolderFragment holderFragment) {
        this.bannerHolderFragment = holderFragment;
    }

    /**
     * Interstitial rewards pass the coin amount along; video rewards pass only the information
     * map; rewards from other ad types are ignored.
     */
    @Override
    public void didGiveRewardWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information, double coins) {
        if (provider.kooAdType() == KooAdType.KooAdTypeInterstitial) {
            if (interstitialListener != null) {
                interstitialListener.didGiveRewardWithInformation(provider, information, coins);
            }
        } else if (provider.kooAdType() == KooAdType.KooAdTypeVideo) {
            if (videoAdListener != null) {
                videoAdListener.didRewardWithInformation(provider, information);
            }
        }
    }

    /**
     * The Crashlytics key "AD" plus the provider identifier always holds that provider's latest
     * state, overwritten by each event.
     */
    @Override
    public void didPreloadAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information) {
        CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "Preloaded");
        CrashlyticsHelper.log("Preloaded: " + provider.getIdentifier());

        if (providerListener != null) {
            providerListener.didPreloadAdWithInformation(provider, information);
        }

        KooAdType type = provider.kooAdType();
        // Only the video listener has a preload callback; banner and interstitial preloads reach
        // just providerListener.
        switch (type) {
            case KooAdTypeBanner:
                break;
            case KooAdTypeInterstitial:
                break;
            case KooAdTypeVideo:
                if (videoAdListener != null) {
                    videoAdListener.didPreloadVideoAdWithInformation(provider, information);
                }
                break;
            default:
                break;
        }
    }

    /**
     * No listener is notified of a failed preload; the only reaction is the delayed retry, which
     * banners do not get.
     */
    @Override
    public void didFailToPreloadAdWithInformation(@NonNull KooAdsProvider provider, @Nullable String error) {
        CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "FailedPreload-");
        CrashlyticsHelper.log("FailedPreload-: " + provider.getIdentifier());

        scheduleAdReload(provider);
    }

    @Override
    public void didDestroyPreloadAdWithInformation(@NonNull KooAdsProvider provider) {

    }

    /**
     * Non-bidding banners are recorded as "AttemptedPresent", all other providers as "Presented".
     * Any exception from a listener is caught and logged so it does not propagate back into the
     * provider.
     */
    @Override
    public void didPresentAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information) {
        try {
            if (provider.kooAdType() == KooAdType.KooAdTypeBanner && !(provider instanceof KooAdsBidderInterface)) {
                CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "AttemptedPresent");
            } else {
                CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "Presented");
            }

            if (providerListener != null) {
                providerListener.didPresentAdWithInformation(provider, information);
            }

            KooAdType type = provider.kooAdType();
            switch (type) {
                case KooAdTypeBanner:
                    if (bannerListener != null) {
                        bannerListener.didReceiveBannerAdWithInformation(provider, information);
                    }
                    break;
                case KooAdTypeInterstitial:
                    if (interstitialListener != null) {
                        interstitialListener.didPresentInterstitialAdWithInformation(provider, information);
                    }
                    break;
                case KooAdTypeVideo:
                    if (videoAdListener != null) {
                        videoAdListener.didPresentVideoAdWithInformation(provider, information);
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception ex) {
            KaErrorLog.getSharedInstance().logExceptionStack("didPresentAdWithInformation", "", ex);
        }
    }

    @Override
    public void didDismissAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information) {
        // Full-screen providers request their next ad right away, before the listeners run, so
        // loading starts while the app reacts to the dismissal.
        if (!(provider instanceof KooAdsBannerProvider)) {
            KooAdsBaseProvider baseProvider = (KooAdsBaseProvider)provider;
            baseProvider.requestAd();
        }
        CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "Dismissed");
        CrashlyticsHelper.log("Dismissed: " + provider.getIdentifier());

        if (providerListener != null) {
            providerListener.didDismissAdWithInformation(provider, information);
        }

        KooAdType type = provider.kooAdType();
        switch (type) {
            case KooAdTypeBanner:
                if (bannerListener != null) {
                    bannerListener.didDismissBannerAdWithInformation(provider, information);
                }
                break;
            case KooAdTypeInterstitial:
                if (interstitialListener != null) {
                    interstitialListener.didDismissInterstitialAdWithInformation(provider, information);
                }
                break;
            case KooAdTypeVideo:
                if (videoAdListener != null) {
                    videoAdListener.didDismissVideoAdWithInformation(provider, information);
                }
                break;
            default:
                break;
        }

    }

    /**
     * The retry is scheduled before the try block, so it still happens if logging or a listener
     * throws.
     */
    @Override
    public void didFailToPresentAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information, @NonNull KooAdsProviderError error) {
        scheduleAdReload(provider);

        try {
            // The state becomes "FailedPresent-" plus a short label, for example
            // "FailedPresent-NotReady".
            CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "FailedPresent-" + describeError(error));
            CrashlyticsHelper.log("FailedPresent: " + provider.getIdentifier());

            if (providerListener != null) {
                providerListener.didFailToPresentAdWithInformation(provider, information, error);
            }

            KooAdType type = provider.kooAdType();
            switch (type) {
                case KooAdTypeBanner:
                    if (bannerListener != null) {
                        // The banner listener receives only the error, not the information map.
                        bannerListener.didFailToReceiveBannerAdWithError(provider, error);
                    }
                    break;
                case KooAdTypeInterstitial:
                    if (interstitialListener != null) {
                        interstitialListener.didFailToPresentInterstitialAdWithInformation(provider, information, error);
                    }
                    break;
                case KooAdTypeVideo:
                    if (videoAdListener != null) {
                        videoAdListener.didFailToPresentVideoAdWithInformation(provider, information, error);
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception ex) {
            KaErrorLog.getSharedInstance().logExceptionStack("didFailToPresentAdWithInformation", "", ex);
        }
    }

    /**
     * Maps the error to the short label stored in Crashlytics; for example,
     * KooAdsProviderErrorSkipped becomes "Skipped", and any error not listed becomes "Unset".
     */
    private String describeError(@NonNull KooAdsProviderError error) {
        switch (error) {
            case KooAdsProviderErrorNotReadyToPresent: return "NotReady";
            case KooAdsProviderErrorSkipped: return "Skipped";
            case KooAdsProviderErrorInternal: return "Internal";
            default: return "Unset";
        }
    }

    /**
     * Follows the same structure as didPresentAdWithInformation, but with the labels the other way
     * round: non-bidding banners are recorded as "Presented" and all others as "AttemptedPresent".
     * Listener exceptions are caught and logged here as well.
     */
    @Override
    public void didAttemptToPresentAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information) {
        try {
            if (provider.kooAdType() == KooAdType.KooAdTypeBanner && !(provider instanceof KooAdsBidderInterface)) {
                CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "Presented");
            } else {
                CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "AttemptedPresent");
            }

            if (providerListener != null) {
                providerListener.didAttemptToPresentAdWithInformation(provider, information);
            }

            KooAdType type = provider.kooAdType();
            switch (type) {
                case KooAdTypeBanner:
                    if (bannerListener != null) {
                        bannerListener.didAttemptToPresentBannerAdWithInformation(provider, information);
                    }
                    break;
                case KooAdTypeInterstitial:
                    if (interstitialListener != null) {
                        interstitialListener.didAttemptToPresentInterstitialAdWithInformation(provider, information);
                    }
                    break;
                case KooAdTypeVideo:
                    if (videoAdListener != null) {
                        videoAdListener.didAttemptToPresentVideoAdWithInformation(provider, information);
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception ex) {
            KaErrorLog.getSharedInstance().logExceptionStack("didAttemptToPresentAdWithInformation", "", ex);
        }
    }
}
