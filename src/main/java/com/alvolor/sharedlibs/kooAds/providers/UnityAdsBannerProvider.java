/*
 * Shows a Unity Ads banner for placement configurationValue2. initializeAdProvider initializes the
 * UnityAds SDK with configurationValue1. fetchBannerAd calls createUnityBannerAd, which destroys
 * any existing banner and builds and loads a new BannerView on the UI thread. The banner listener
 * sets mIsBannerAdReady when the banner loads, or tears the view down and reports an error when
 * loading fails. presentAd and addToParent hand mAdView to bannerAdsHolderFragment.r, while
 * removeFromParent and removeAd detach the view and destroy it.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;
import android.view.ViewGroup;

import c.e.e.k0.f_2;
import c.e.e.z.b.l;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class UnityAdsBannerProvider extends KooAdsBannerProvider {

    private static final String TAG = "UnityBanner";
    private BannerView mAdView;
    /**
     * Set to true only by onBannerLoaded. Cleared by removeAd and by a failed load.
     */
    private boolean mIsBannerAdReady;

    @Override
    public boolean isAvailableForTablet() {
        return true;
    }

    @Override
    public boolean isReadyToPresentAd() {
        return super.isReadyToPresentAd() && this.mIsBannerAdReady;
    }

    @Override
    public void addToParent() {
        if (mAdView != null) {
            // Does nothing until a banner view exists.
            this.bannerAdsHolderFragment.r(this.mAdView);
        }
    }

    @Override
    public void removeFromParent() {
        // The parent is cast to ViewGroup, so the view must be attached to a ViewGroup.
        if (mAdView != null && mAdView.getParent() != null) {
            ViewGroup parent = (ViewGroup) mAdView.getParent();
            parent.removeView(mAdView);
        }
    }

    @Override
    public void removeAd() {
        super.removeAd();
        // The view is detached before destroy runs, and the field is then nulled so that later
        // calls skip the view.
        this.removeFromParent();

        if (this.mAdView != null) {
            f_2.b(TAG, "Destroyed");
            this.mAdView.destroy();
            this.mAdView = null;
        }

        this.mIsBannerAdReady = false;
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);

        UnityAds.initialize(activity, this.configurationValue1);
        UnityAds.setDebugMode(false);
    }

    private void createUnityBannerAd() {

        final Activity activity = this.getActivity();

        if (activity == null) {
            // With no activity, a BannerView cannot be built, so the listener gets an internal
            // error and no load starts.
            this.kooAdsProviderListener.d(this, null, l.KooAdsProviderErrorInternal);
            return;
        }

        // removeAd also clears mIsBannerAdReady and calls super.removeAd before the replacement is
        // built.
        if (this.mAdView != null) {
            //destroy the previous ad before creating a new one
            this.removeAd();
        }

        // runOnUiThread runs the block at once on the UI thread, and otherwise posts it. When
        // posted, mAdView is still null after this method returns, until the block runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // UnityBannerSize.getDynamicSize picks the banner size from the activity.
                mAdView = new com.unity3d.services.banners.BannerView(activity, configurationValue2, UnityBannerSize.getDynamicSize(activity));
                mAdView.setListener(new BannerView.IListener(){

                    @Override
                    public void onBannerLoaded(BannerView bannerView) {
                        mIsBannerAdReady = true;
                        kooAdsProviderListener.f(UnityAdsBannerProvider.this, null);
                    }

                    @Override
                    public void onBannerClick(BannerView bannerView) {

                    }

                    @Override
                    public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                        f_2.b(TAG, "Ad Failed : ErrorCode: " + bannerErrorInfo.errorCode + " " + bannerErrorInfo.errorMessage);

                        // A banner that had loaded is removed through removeAd, which destroys it
                        // and nulls mAdView. Otherwise the not-yet-ready view is destroyed and
                        // nulled just below.
                        if (mIsBannerAdReady) {
                            removeAd();
                        }

                        mIsBannerAdReady = false;

                        if (mAdView != null) {
                            mAdView.destroy();
                        }
                        mAdView = null;

                        // The failure is reported as not ready, and no retry starts here.
                        kooAdsProviderListener.d(UnityAdsBannerProvider.this, null, l.KooAdsProviderErrorNotReadyToPresent);
                    }

                    @Override
                    public void onBannerLeftApplication(BannerView bannerView) {

                    }
                });

                mAdView.load();
            }
        });
    }

    @Override
    public void updateUserDidProvideConsent(boolean userDidProvideConsent) {

        // Consent is written only when an activity exists. Each MetaData object is committed
        // separately, one for "gdpr.consent" and one for "privacy.consent".
        Activity activity = this.getActivity();

        if (activity == null) {
            return;
        }

        MetaData gdprMetaData = new MetaData(activity);
        gdprMetaData.set("gdpr.consent", userDidProvideConsent);
        gdprMetaData.commit();

        MetaData privacyMetaData = new MetaData(activity);
        privacyMetaData.set("privacy.consent", userDidProvideConsent);
        privacyMetaData.commit();
    }

    @Override
    public void fetchBannerAd() {
        super.fetchBannerAd();
        f_2.b(TAG, "fetchBannerAd " + this.configurationValue2);

        this.createUnityBannerAd();
    }

    @Override
    public void presentAd() {
        super.presentAd();

        // With no banner built yet, it returns before the listener call.
        if (this.mAdView == null) {
            return;
        }

        this.kooAdsProviderListener.a(this, null);
        // The view is detached first, because Android throws if a child that already has a parent
        // is added to another parent.
        this.removeFromParent();
        this.bannerAdsHolderFragment.r(this.mAdView);
    }
}
