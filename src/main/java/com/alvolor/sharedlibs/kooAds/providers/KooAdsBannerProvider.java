/*
 * Base for banner ad providers. It fixes the ad type to banner and takes its activity from an
 * attached BannerAdsHolderFragment rather than from the weak reference kept by the parent class.
 * Fetching, attaching, detaching, removal and destruction are empty hooks that concrete providers
 * fill in. The tablet flags and the not-new rule are plain state that callers read.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.alvolor.plexiword.fragments.BannerAdsHolderFragment;
import com.alvolor.sharedlibs.kooAds.core.KooAdType;
import com.alvolor.sharedlibs.utils.Log;

public abstract class KooAdsBannerProvider extends KooAdsBaseProvider {
    private static final String LOG_TAG = "BaseBannerProvider";

    @Nullable
    protected BannerAdsHolderFragment bannerAdsHolderFragment;
    protected boolean isDeviceTablet;
    protected boolean isAvailableForTablet;
    /**
     * Defaults to true, so shouldShowIfAdNotNew answers true for any input unless a subclass
     * clears this.
     */
    protected boolean shouldShowIfAdNotNew = true;

    public KooAdsBannerProvider()
    {
        super();
    }

    public void fetchBannerAd()
    {

    }

    public void addToParent()
    {

    }

    public void removeFromParent()
    {

    }

    public void destroy()
    {

    }

    public boolean isAvailableForTablet(){
        return isAvailableForTablet;
    }

    @NonNull
    @Override
    public final KooAdType kooAdType() {
        return KooAdType.KooAdTypeBanner;
    }

    public void removeAd() {

    }

    /**
     * Overrides the base lookup and is final, so a banner's activity always comes from the holder
     * fragment. It is null when no holder is set, and also null when the fragment itself has no
     * activity.
     */
    @Nullable
    @Override
    public final Activity getActivity() {
        if (bannerAdsHolderFragment == null) {
            Log.d(LOG_TAG, "Banner holder fragment is null");
            return null;
        }

        FragmentActivity fragmentActivity = bannerAdsHolderFragment.getActivity();
        Log.d(LOG_TAG, "Activity " + fragmentActivity + " received");
        return fragmentActivity;
    }

    /**
     * Subclasses that override this must call super, or getActivity keeps reading the old holder.
     */
    @CallSuper
    public void setBannerAdsHolderFragment(@Nullable BannerAdsHolderFragment bannerAdsHolderFragment) {
        Log.d(LOG_TAG, "Set banner to " + bannerAdsHolderFragment);
        this.bannerAdsHolderFragment = bannerAdsHolderFragment;
    }

    public void setIsDeviceTablet(boolean isDeviceTablet) {
        this.isDeviceTablet = isDeviceTablet;
    }

    /**
     * Answers true when the ad is discount-free or the flag is set. With the default true flag,
     * both inputs give true; with the flag cleared, only true input gives true.
     */
    public boolean shouldShowIfAdNotNew(boolean isAdDiscountFree) {
        return isAdDiscountFree || shouldShowIfAdNotNew;
    }
}
