/*
 * Stand-in for AppLovin's SDK (see com.applovin.sdk.AppLovinSdk): an interstitial ad. It loads
 * at once when asked and shows as a plain full-screen dialog, reporting displayed, then hidden
 * when the player closes it.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd<MaxAdListener> {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL, "Advertisement");
    }

    @Override
    void reportClosed(MaxAd ad) {
        listener.onAdHidden(ad);
    }
}
