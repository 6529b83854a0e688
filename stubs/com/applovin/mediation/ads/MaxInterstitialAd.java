/*
 * Stand-in for AppLovin's SDK (see com.applovin.sdk.AppLovinSdk): an interstitial ad. It loads
 * at once when asked and shows as a plain full-screen dialog, reporting displayed, then hidden
 * when the player closes it.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import java.lang.ref.WeakReference;

public class MaxInterstitialAd {

    private final String adUnitId;
    private final WeakReference<Activity> activityRef;
    private MaxAdListener listener;
    /**
     * The ad ready to show; each loaded ad shows once.
     */
    private MaxAd loadedAd;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activityRef = new WeakReference<>(activity);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * The load result comes on the main looper, as an SDK's would.
     */
    public void loadAd() {
        final MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL);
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
                listener.onAdDisplayFailed(new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL), new MaxError("No ad loaded"));
            }
            return;
        }
        loadedAd = null;
        boolean shown = FullscreenAdDialog.show(activityRef.get(), "Advertisement", new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdHidden(ad);
                }
            }
        });
        if (listener == null) {
            return;
        }
        if (shown) {
            listener.onAdDisplayed(ad);
        } else {
            listener.onAdDisplayFailed(ad, new MaxError("No activity to show the ad in"));
        }
    }
}
