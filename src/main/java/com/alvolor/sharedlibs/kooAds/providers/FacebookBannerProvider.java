/*
 * Supplies a banner ad from the Facebook Audience Network SDK to the shared ad-provider framework
 * by keeping one AdView that is created lazily, loaded, and passed to bannerAdsHolderFragment.
 * fetchBannerAd builds the view on first use and starts a load. The load result comes back through
 * adListener, which reports to kooAdsProviderListener. presentAd, addToParent and removeFromParent
 * move that same view in and out of its container on the UI thread. removeAd and onDestroy detach
 * and destroy it, so the next fetch starts with a fresh view.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;
import android.view.ViewGroup;

import c.e.e.k0.f_2;
import c.e.e.z.b.l;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.alvolor.plexiword.h.k;

public class FacebookBannerProvider extends KooAdsBannerProvider {


    /**
     * The banner view shared by every method here; it is null until createBannerAd runs and again
     * after removeAd, which is why the UI runnables check it before reading its parent.
     */
    private AdView adView;
    private static final String TAG = "FBBanner";
    private AdListener adListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            f_2.b(TAG, "Ad Failed : ErrorCode: "+adError.getErrorCode() + " " + adError.getErrorMessage());
            // Tearing the view down before reporting the error means the next fetchBannerAd builds
            // a new AdView instead of reloading the failed one.
            removeAd();
            kooAdsProviderListener.d(FacebookBannerProvider.this, null, l.KooAdsProviderErrorNotReadyToPresent);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            f_2.b(TAG, "Ad Loaded");
            kooAdsProviderListener.f(FacebookBannerProvider.this, null);
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        k.d().c(activity.getApplicationContext(), new com.alvolor.plexiword.i.a() {
            @Override
            public void initializationFailed() {

            }

            @Override
            public void initializationSuccess() {

            }
        });
        // Requests are allowed at once, without waiting for the initialization callbacks above,
        // and the banner is marked as usable on tablets.
        setCanRequestAds(true);
        isAvailableForTablet = true;
        setActivity(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        this.removeAd();
    }

    @Override
    public void presentAd() {
        super.presentAd();
        this.kooAdsProviderListener.a(this, null);
        Activity activity = this.getActivity();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An Android view can belong to only one parent, so the banner is detached
                    // from any current container before it is handed to bannerAdsHolderFragment.r.
                    if (adView != null && adView.getParent() != null) {

                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    bannerAdsHolderFragment.r(adView);
                }
            });
        }
    }

    @Override
    public void fetchBannerAd() {
        super.fetchBannerAd();

        createBannerAd();
    }

    @Override
    public void addToParent() {
        Activity activity = this.getActivity();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerAdsHolderFragment.r(adView);
                }
            });
        }
    }

    @Override
    public void removeFromParent() {
        Activity activity = this.getActivity();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adView != null && adView.getParent() != null) {

                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                }
            });
        }
    }

    @Override
    public void removeAd() {
        super.removeAd();

        // The detach is queued on the UI thread, while destroy runs on the calling thread and the
        // field is cleared, so the next createBannerAd builds a new view.
        removeFromParent();
        if(adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    private void createBannerAd() {
        Activity activity = getActivity();
        // Without an activity no view can be built, so the fetch is dropped and no listener
        // callback fires.
        if (activity == null) {
            return;
        }

        // The view is built only once and then reused; later fetches reload the same AdView.
        // Tablets get the 90-high size and phones the 50-high size.
        if (adView == null) {
            AdSettings.addTestDevice("TEST_DEVICE_HASH_PLACEHOLDER");
            if (isDeviceTablet) {
                adView = new AdView(activity, configurationValue1, AdSize.BANNER_HEIGHT_90);
            } else {
                adView = new AdView(activity, configurationValue1, AdSize.BANNER_HEIGHT_50);
            }

            bannerAdsHolderFragment.r(adView);
        }

        // adListener is attached through the load config on every load, so each loadAd reports its
        // result through the same callbacks above.
        AdView.AdViewLoadConfig loadConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();
        adView.loadAd(loadConfig);
    }
}
