package com.alvolor.sharedlibs.kooAds.interfaces;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.plexiword.fragments.BannerAdsHolderFragment;
import com.alvolor.sharedlibs.kooAds.core.KooAdType;
import com.alvolor.sharedlibs.kooAds.core.KooAdsListeners;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProvider;

import java.util.ArrayList;

/**
 * Contract for the ads manager: lifecycle forwarding, provider lookup, listeners and preloading
 * control. Per the comments below, lifecycle methods are called once per ads lifecycle, at app
 * start for float and from the matching activity callback for house.
 */
public interface AdsManagerInterface {

    /**
     * onCreate should only be called once per ads lifecycle.
     *
     * For float, this is to be called at the start of each application.
     * For house, this is to be called be activity onCreate
     */
    void onCreate(@NonNull Activity activity);

    /**
     * Unlike the other lifecycle methods, no once-per-lifecycle rule is stated here.
     */
    void onStart(@NonNull Activity activity);

    /**
     * onResume should only be called once per ads lifecycle.
     *
     * For float, this is to be called at the start of each application.
     * For house, this is to be called be activity onResume
     *
     * Should resume all providers here
     */
    void onResume(@NonNull Activity activity);

    /**
     * onPause should only be called once per ads lifecycle.
     *
     * For float, this is to be called at the start of each application.
     * For house, this is to be called be activity onPause
     *
     * Should pause all ads here
     */
    void onPause(@NonNull Activity activity);

    /**
     * onDestroy should only be called once per ads lifecycle.
     *
     * For float, this is to be called at the start of each application.
     * For house, this is to be called be activity onDestroy
     *
     * Destroys all ad providers here
     */
    void onDestroy(@NonNull Activity activity);

    /**
     * This method is to be used to clean up ad specific stuff when the app goes into the background
     */
    void onAppBackground();

    /**
     * This method is to be used to start stuff like ads when the app comes into the foreground
     */
    void onAppForeground();

    /**
     * Accepts null.
     */
    void setActivity(@Nullable Activity activity);

    /**
     * This method performs basic setup on house app ads while saving the existing referer uri.
     * To be called after the app is loaded, i.e., after setLoadedAsTrue
     */
    void setupAds(@NonNull Activity activity);

    /**
     * May return null when no provider of the type is available, so callers must check.
     */
    @Nullable KooAdsProvider getAvailableProviderOfType (@NonNull KooAdType adType);

    /**
     * Same lookup as getAvailableProviderOfType, but excludeProvider is never returned. May return
     * null.
     */
    @Nullable KooAdsProvider getAvailableProviderOfTypeExcluding (@NonNull KooAdType adType, @NonNull KooAdsProvider excludeProvider);

    /**
     * Accepts null.
     */
    void setBannerHolderFragment(@Nullable BannerAdsHolderFragment bannerAdsHolderFragment);

    void setBannerListener(@Nullable KooAdsListeners.KooAdsBannerListener bannerAdsListener);

    void setInterstitialListener(@Nullable KooAdsListeners.KooAdsInterstitialListener interstitialAdsListener);

    /**
     * The video listener type is the optional-listener variant, and it may be null.
     */
    void setVideoAdListener(@Nullable KooAdsListeners.KooAdsVideoAdListenerOptional videoAdsListener);

    void cancelAd();

    void onConfigUpdate();

    /**
     * Takes a flag for whether banner ads are shown on this device.
     */
    void setDeviceForBannerAds(boolean isBannerAdOnDevice);

    /**
     * A method to be called when a new session is started on house app only
     */
    void onAppNewSession();

    /**
     * Reloads all providers of the given type
     */
    void refreshAllProviders(@NonNull KooAdType adType);

    /**
     * Starts not started providers of the given type
     */
    void startPreloadingAdsOfType(@NonNull KooAdType adType);

    /**
     * Starts not started biddder providers of the given type
     */
    void startPreloadingBiddersOfType(@NonNull KooAdType adType);

    /**
     * Stops started providers of the given type
     */
    void stopPreloadingAdsOfType(@NonNull KooAdType adType);

    /**
     * Stops started bidder providers of the given type
     */
    void stopPreloadingBiddersOfType(@NonNull KooAdType adType);

    /**
     * Never returns null. Callers can iterate the list without a null check.
     */
    @NonNull ArrayList<KooAdsProvider> getActiveProvidersOfType(@NonNull KooAdType adType);

    /**
     * Same contract as getActiveProvidersOfType, limited to bidder providers.
     */
    @NonNull ArrayList<KooAdsProvider> getActiveBidderProvidersOfType(@NonNull KooAdType adType);

    /**
     * Same contract as getActiveProvidersOfType, limited to waterfall providers.
     */
    @NonNull ArrayList<KooAdsProvider> getActiveWaterfallProvidersOfType(@NonNull KooAdType adType);
}
