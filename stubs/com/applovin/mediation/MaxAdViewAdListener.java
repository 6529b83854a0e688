/*
 * Stand-in for AppLovin's SDK (see com.applovin.sdk.AppLovinSdk): a banner view's events.
 */
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {

    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
