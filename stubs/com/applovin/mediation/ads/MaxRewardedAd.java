/*
 * Stand-in for AppLovin's SDK (see com.applovin.sdk.AppLovinSdk): a rewarded ad, one per ad
 * unit. It loads at once when asked and shows as a plain full-screen dialog; when the player
 * closes it, the "video" counts as watched: completed, rewarded, then hidden.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class MaxRewardedAd {

    private static final HashMap<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private WeakReference<Activity> activityRef;
    private MaxRewardedAdListener listener;
    /**
     * The ad ready to show; each loaded ad shows once.
     */
    private MaxAd loadedAd;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The same instance for the same ad unit; it shows in the activity given last.
     */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        ad.activityRef = new WeakReference<>(activity);
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    /**
     * The load result comes on the main looper, as an SDK's would.
     */
    public void loadAd() {
        final MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.REWARDED);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadedAd = ad;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd() {
        final MaxAd ad = loadedAd;
        if (ad == null) {
            if (listener != null) {
                listener.onAdDisplayFailed(new MaxAd(adUnitId, MaxAdFormat.REWARDED), new MaxError("No ad loaded"));
            }
            return;
        }
        loadedAd = null;
        boolean shown = FullscreenAdDialog.show(activityRef.get(), "Rewarded video", new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoCompleted(ad);
                    listener.onUserRewarded(ad, new MaxReward());
                    listener.onAdHidden(ad);
                }
            }
        });
        if (listener == null) {
            return;
        }
        if (shown) {
            listener.onAdDisplayed(ad);
            listener.onRewardedVideoStarted(ad);
        } else {
            listener.onAdDisplayFailed(ad, new MaxError("No activity to show the ad in"));
        }
    }
}
