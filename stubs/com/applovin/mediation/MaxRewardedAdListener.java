/*
 * Stand-in for AppLovin's SDK (see com.applovin.sdk.AppLovinSdk): a rewarded ad's events.
 */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {

    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
