/*
 * Serves Facebook rewarded video ads to the shared provider framework. requestAd does nothing
 * while a valid, loaded ad exists. Otherwise createFacebookRV destroys the previous ad and, on the
 * UI thread, builds and loads a new one with its own listener. presentAd shows the ad when
 * isReadyToPresentAd holds and otherwise reports not ready with a details map. The listener
 * reopens requests on close or error, records fetch failures, and forwards completion, impression,
 * load and close events to kooAdsProviderListener.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;

import c.e.e.z.b.l;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.alvolor.plexiword.h.k;

import java.util.HashMap;

public class FacebookVideoProvider extends KooAdsVideoProvider {

    private static final String TAG = "FacebookVideoProvider";
    /**
     * The current rewarded ad; it is assigned on the UI thread inside createFacebookRV and read by
     * isReadyToPresentAd and presentAd.
     */
    private RewardedVideoAd mFacebookVideoAd;

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        k.d().c(activity.getApplicationContext(), new com.alvolor.plexiword.i.a() {
            @Override
            public void initializationFailed() {
                setCanRequestAds(false);
            }

            @Override
            public void initializationSuccess() {
                setCanRequestAds(true);
            }
        });
        didFailToFetchAd = false;
    }

    @Override
    public boolean isReadyToPresentAd() {
        // The checks run in this order: base class, then invalidated, then loaded. An invalidated
        // ad counts as not ready even if it finished loading, and any SDK exception yields false.
        if (!super.isReadyToPresentAd()) {
            return false;
        }

        if (mFacebookVideoAd != null) {
            try {
                if (mFacebookVideoAd.isAdInvalidated()) {
                    return false;
                }
                return mFacebookVideoAd.isAdLoaded();
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    @Override
    public void presentAd() {
        super.presentAd();
        this.kooAdsProviderListener.a(this, null);

        if (this.isReadyToPresentAd()) {
            mFacebookVideoAd.show();
        } else {
            // Unlike the other providers' not-ready reports, this one carries a map with a single
            // "details" entry that states the reason.
            HashMap<String, String> details = new HashMap<>();
            details.put("details", "Not ready to present Ad");
            this.kooAdsProviderListener.d(this, details, l.KooAdsProviderErrorNotReadyToPresent);
        }
    }

    @Override
    protected void requestAd() {
        super.requestAd();

        if (this.isReadyToPresentAd()) {
            return;
        }

        this.createFacebookRV(this.getActivity());
    }

    //region RewardedVideoListener Implementation
    private void addListener(RewardedVideoAd rewardedVideoAd) {
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                kooAdsProviderListener.c(FacebookVideoProvider.this, null, 0.0);
            }

            @Override
            public void onRewardedVideoClosed() {
                setCanRequestAds(true);
                kooAdsProviderListener.e(FacebookVideoProvider.this, null);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                setCanRequestAds(true);
                // Reopening requests and marking the failure lets the framework try again; the
                // error code is passed on as a decimal string.
                didFailToFetchAd = true;
                kooAdsProviderListener.g(FacebookVideoProvider.this, Integer.toString(adError.getErrorCode()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                didFailToFetchAd = false;
                kooAdsProviderListener.b(FacebookVideoProvider.this, null);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                kooAdsProviderListener.f(FacebookVideoProvider.this, null);
            }
        });

    }

    private void createFacebookRV(final Activity activity) {
        // The previous ad is destroyed before the activity check, so a call made without an
        // activity still releases it.
        final RewardedVideoAd facebookRV = mFacebookVideoAd;

        if (facebookRV != null) {
            facebookRV.destroy();
        }

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Requests are closed for the duration of the load; onError and
                // onRewardedVideoClosed open them again, while onAdLoaded leaves them closed.
                setCanRequestAds(false);

                // The ad is built with the application context instead of the activity and gets a
                // new listener, because a new SDK object replaces the old one on every request.
                mFacebookVideoAd = new RewardedVideoAd(activity.getApplicationContext(), configurationValue1);

                addListener(mFacebookVideoAd);
                mFacebookVideoAd.loadAd();
            }
        });
    }
    //endregion RewardedVideoListener Implementation

}
