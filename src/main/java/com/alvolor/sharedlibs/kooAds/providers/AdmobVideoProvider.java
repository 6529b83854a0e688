/*
 * Loads and shows rewarded video through the RewardedVideoAd instance from MobileAds, with the
 * provider itself registered as that instance's RewardedVideoAdListener. initializeAdProvider
 * obtains the instance, then attaches the listener and enables requests on the UI thread.
 * requestAd then loads through loadRewardedVideoAd, the load hooks cache readiness in
 * mIsAdReadyToPresent, and presentAd shows the ad. mIsShowing and the readiness flag decide
 * whether onDestroy may release the instance. The load, open, close and reward notifications pass
 * null for custom data.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import c.e.e.j0.c_2;
import c.e.e.z.b.l;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;

public class AdmobVideoProvider extends KooAdsVideoProvider implements RewardedVideoAdListener {

    @Nullable
    private RewardedVideoAd mRewardedVideoAd;
    private boolean mIsAdReadyToPresent = false;
    /**
     * True from the show call until the ad closes or show throws; while it is set, onDestroy keeps
     * the ad.
     */
    private boolean mIsShowing = false;

    @Override
    public boolean isReadyToPresentAd() {
        // Returns the flag cached by an earlier refresh or load hook; the posted isLoaded() check
        // only updates it for later calls.
        if(!super.isReadyToPresentAd()) return false;
        if(mRewardedVideoAd == null) return false;

        // check if member variable is ready
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mRewardedVideoAd != null) mIsAdReadyToPresent = mRewardedVideoAd.isLoaded();
            }
        });

        return mIsAdReadyToPresent;
    }

    @Override
    public void onDestroy(Activity activity) {
        // Only an ad that is neither loaded nor on screen is destroyed and dropped, so a ready ad
        // survives activity destruction. loadRewardedVideoAd later recreates the instance.
        if(!mIsAdReadyToPresent && !mIsShowing) {
            mIsAdReadyToPresent = false;
            if(mRewardedVideoAd != null) mRewardedVideoAd.destroy(activity);
            mRewardedVideoAd = null;
            setCanRequestAds(true);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if(mRewardedVideoAd != null) mRewardedVideoAd.pause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        if(mRewardedVideoAd != null) mRewardedVideoAd.resume(activity);
    }

    @Override
    public void presentAd() {
        super.presentAd();
        // The listener is notified before the show attempt, which runs later on the main thread
        // and reports failures through listener d.
        kooAdsProviderListener.a(this, customData);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                        // Set before show() so that onDestroy cannot release the ad while it
                        // opens; the close hook or the catch below clears it.
                        mIsShowing = true;
                        mRewardedVideoAd.show();
                    } else {
                        HashMap<String, String> errorInfo = new HashMap<String, String>();
                        errorInfo.put("details", "Not ready to present Ad");
                        kooAdsProviderListener.d(AdmobVideoProvider.this, errorInfo, l.KooAdsProviderErrorNotReadyToPresent);
                    }
                } catch (Exception e) {
                    HashMap<String, String> errorInfo = new HashMap<String, String>();
                    errorInfo.put("details", e.getMessage());
                    kooAdsProviderListener.d(AdmobVideoProvider.this, errorInfo, l.KooAdsProviderErrorInternal);
                    mIsShowing = false;
                }
            }
        });
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);

        // Use an activity context to get the rewarded video instance.
        if(activity == null) return;

        // Attaching the listener and enabling requests both wait for the UI-thread runnable, so
        // requests stay disabled until it has run.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mRewardedVideoAd == null) return;

                mRewardedVideoAd.setRewardedVideoAdListener(AdmobVideoProvider.this);
                setCanRequestAds(true);
                didFailToFetchAd = false;
            }
        });
    }

    @Override
    protected void requestAd() {
        super.requestAd();
        if(isReadyToPresentAd()) return;
        loadRewardedVideoAd();
    }

    private void loadRewardedVideoAd() {
        // After a successful load, requests stay disabled until the ad closes. A missing activity,
        // an exception or a load failure re-enables them.
        setCanRequestAds(false);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = getActivity();
                    if(activity == null) {
                        setCanRequestAds(true);
                        didFailToFetchAd = true;
                        return;
                    }

                    // Recreates the instance if onDestroy released it.
                    if(mRewardedVideoAd == null) {
                        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
                    }

                    Bundle extras = new Bundle();
                    if (userConsentDatasource != null && !c_2.d().e()) {
                        // Request non-personalized ads.
                        extras.putInt("rdp", 1);
                        
                        com.alvolor.plexiword.h.b.a().d(activity, 1);
                        
                        extras.putString("npa", "1");
                    }
                    // The listener is attached again on every load, so a recreated instance still
                    // reports to this provider.
                    mRewardedVideoAd.setRewardedVideoAdListener(AdmobVideoProvider.this);
                    // configurationValue1 is passed as the ad unit id.
                    mRewardedVideoAd.loadAd(configurationValue1, new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
                } catch (Exception e) {
                    c.e.e.v.a.j().q("admob rv error", e.getMessage(), e);
                    setCanRequestAds(true);
                    didFailToFetchAd = true;
                }
            }
        });
    }

    /*
     * RewardedVideoAdListener hooks
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        // Reads isLoaded() on the main thread, and clears didFailToFetchAd and notifies listener b
        // only when it is true.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mRewardedVideoAd == null) return;

                mIsAdReadyToPresent = mRewardedVideoAd.isLoaded();
                if(mIsAdReadyToPresent) {
                    didFailToFetchAd = false;
                    kooAdsProviderListener.b(AdmobVideoProvider.this, null);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoAdOpened() {
        kooAdsProviderListener.f(this, null);
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Clearing both flags and re-enabling requests lets the next requestAd load a new ad and
        // lets onDestroy release this one.
        mIsShowing = false;
        mIsAdReadyToPresent = false;
        setCanRequestAds(true);
        kooAdsProviderListener.e(this, null);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The reward type and amount are dropped; the listener always receives 0.0.
        kooAdsProviderListener.c(this, null, 0.0);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        setCanRequestAds(true);
        didFailToFetchAd = true;
        mIsAdReadyToPresent = false;
        // The error code is passed as a decimal string, so 3 becomes "3".
        kooAdsProviderListener.g(this, Integer.toString(i));
    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
