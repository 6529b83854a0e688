/*
 * Creates an AppLovin banner view, loads one ad into it and hands the view to
 * bannerAdsHolderFragment for display. initializeAdProvider must run first: it starts the SDK and
 * picks the LEADER size on tablets and BANNER otherwise. fetchBannerAd destroys any existing view
 * and builds a new one on the UI thread. A received ad sets mIsBannerAdReady and is reported with
 * onAdOpened, while a failure tears the view down and reports onPresentFailed. presentAd and
 * addToParent attach the current view, removeFromParent detaches it, and removeAd also destroys
 * it.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;
import android.view.ViewGroup;

import c.e.e.j0.ConsentAware;
import c.e.e.k0.Logger;
import c.e.e.z.b.KooAdsProviderError;
import c.e.e.z.c.SdkInitializer;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdkUtils;

public class AppLovinBannerProvider extends KooAdsBannerProvider implements ConsentAware {
    public static final String TAG = "AppLovinBanner";
    /**
     * The single banner view. It is null before the first fetch and after removeAd or a failed
     * load.
     */
    private AppLovinAdView mAdView;
    /**
     * True only between adReceived and the next removeAd or load failure.
     */
    private boolean mIsBannerAdReady;
    /**
     * Set in initializeAdProvider, which must therefore run before fetchBannerAd.
     */
    private AppLovinAdSize mAdSize;

    private void createAppLovinBannerAd() {
        final Activity activity = getActivity();
        // With no activity, the fetch is reported as a present failure with no details map.
        if (activity == null) {
            kooAdsProviderListener.onPresentFailed(this, null, KooAdsProviderError.KooAdsProviderErrorInternal);
            return;
        }

        // The old view is detached and destroyed first so that only one banner exists, which also
        // clears mIsBannerAdReady.
        if (mAdView != null) {
            removeAd();
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // configurationValue2 is passed as the zone id of the AppLovin view.
                mAdView = new AppLovinAdView(mAdSize, configurationValue2, activity);

                mAdView.setAdLoadListener(new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd ad) {
                        Logger.logInfo(TAG, "Ad Loaded");
                        mIsBannerAdReady = true;
                        // A loaded banner is reported through onAdOpened, not onAdLoaded.
                        kooAdsProviderListener.onAdOpened(AppLovinBannerProvider.this, null);
                    }

                    @Override
                    public void failedToReceiveAd(int code) {
                        Logger.logInfo(TAG, "Ad Failed : ErrorCode: " + code);
                        // On failure the view is detached and destroyed and readiness is cleared
                        // before not-ready is reported.
                        removeAd();
                        mIsBannerAdReady = false;
                        if(mAdView != null) {
                            mAdView.destroy();
                        }
                        mAdView = null;

                        kooAdsProviderListener.onPresentFailed(AppLovinBannerProvider.this, null, KooAdsProviderError.KooAdsProviderErrorNotReadyToPresent);
                    }
                });

                // The load starts only after the listener is set, so its result reaches that
                // listener.
                mAdView.loadNextAd();
            }
        });
    }

    @Override
    public void addToParent() {
        if (mAdView != null) {
            // Does nothing until a fetch has created a view.
            bannerAdsHolderFragment.addAdView(mAdView);
        }
    }

    @Override
    public void fetchBannerAd() {
        super.fetchBannerAd();
        createAppLovinBannerAd();
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        // activity must be non-null, because its application context is used to start the SDK.
        setActivity(activity);
        SdkInitializer.getInstance().initialize(activity.getApplicationContext());
        mIsBannerAdReady = false;
        setCanRequestAds(true);
        isAvailableForTablet = true;

        // The size is fixed at init: a tablet gets LEADER for every later fetch.
        mAdSize = AppLovinSdkUtils.isTablet(activity) ? AppLovinAdSize.LEADER : AppLovinAdSize.BANNER;
    }

    @Override
    public boolean isReadyToPresentAd() {
        // Both the base checks and a received ad are required.
        return super.isReadyToPresentAd() && mIsBannerAdReady;
    }

    @Override
    public void presentAd() {
        super.presentAd();

        // Without a view, presentAd returns silently before onAdPresenting is sent.
        if (mAdView == null) {
            return;
        }
        kooAdsProviderListener.onAdPresenting(this, null);
        // Detaching first keeps addAdView from receiving a view that already has a parent, which
        // Android rejects.
        removeFromParent();
        bannerAdsHolderFragment.addAdView(mAdView);
    }

    @Override
    public void removeAd() {
        super.removeAd();

        removeFromParent();

        if(mAdView != null) {
            Logger.logInfo(TAG, "Destroyed");
            mAdView.destroy();
            mAdView = null;
        }
        mIsBannerAdReady = false;
    }

    @Override
    public void removeFromParent() {
        if (mAdView != null && mAdView.getParent() != null) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
    }

	@Override
	public void updateUserDidProvideConsent(boolean isSubjectToGDPR) {
		Activity activity = getActivity();
		if (activity == null) return;
		// The flag sets AppLovin consent to its own value and do-not-sell to the opposite: true
		// gives consent with do-not-sell false.
		AppLovinPrivacySettings.setHasUserConsent(isSubjectToGDPR, activity);
		AppLovinPrivacySettings.setDoNotSell(!isSubjectToGDPR, activity);
	}
}
