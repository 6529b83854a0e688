/*
 * Stand-in for AppLovin's SDK (see com.applovin.sdk.AppLovinSdk): a rewarded ad, one per ad
 * unit. It loads at once when asked and shows as a plain full-screen dialog; when the player
 * closes it, the "video" counts as watched: completed, rewarded, then hidden.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;

public class MaxRewardedAd extends FullscreenAd<MaxRewardedAdListener> {

    private static final HashMap<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED, "Rewarded video");
    }

    /**
     * The same instance for the same ad unit; like the SDK's, it shows over the app's current
     * screen, whatever the activity given.
     */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    @Override
    void reportShown(MaxAd ad) {
        listener.onRewardedVideoStarted(ad);
    }

    @Override
    void reportClosed(MaxAd ad) {
        listener.onRewardedVideoCompleted(ad);
        listener.onUserRewarded(ad, new MaxReward());
        listener.onAdHidden(ad);
    }
}
