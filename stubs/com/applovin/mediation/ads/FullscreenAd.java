/*
 * Stand-in for AppLovin's SDK (see com.applovin.sdk.AppLovinSdk): no SDK class; what its
 * interstitial and rewarded ads share. An ad loads at once when asked, shows once as a plain
 * full-screen dialog over the app's current screen, and reports to its listener.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

abstract class FullscreenAd<L extends MaxAdListener> {

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String title;
    L listener;
    /**
     * The ad ready to show; each loaded ad shows once.
     */
    private MaxAd loadedAd;

    FullscreenAd(String adUnitId, MaxAdFormat format, String title) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.title = title;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    /**
     * The stand-in's ad holds nothing beyond its listener, which it lets go.
     */
    public void destroy() {
        listener = null;
    }

    /**
     * The load result comes on the main looper, as an SDK's would.
     */
    public void loadAd() {
        final MaxAd ad = new MaxAd(adUnitId, format);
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
                listener.onAdDisplayFailed(new MaxAd(adUnitId, format), new MaxError("No ad loaded"));
            }
            return;
        }
        loadedAd = null;
        boolean shown = FullscreenAdDialog.show(AppLovinSdk.getCurrentActivity(), title, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    reportClosed(ad);
                }
            }
        });
        if (listener == null) {
            return;
        }
        if (shown) {
            listener.onAdDisplayed(ad);
            reportShown(ad);
        } else {
            listener.onAdDisplayFailed(ad, new MaxError("No activity to show the ad in"));
        }
    }

    /** After onAdDisplayed; the listener is set. */
    void reportShown(MaxAd ad) {
    }

    /** The player closed the ad; the listener is set. */
    abstract void reportClosed(MaxAd ad);
}
