/*
 * Stand-in for AppLovin's SDK (see com.applovin.sdk.AppLovinSdk): the ad handed to the
 * listeners. The project only logs it.
 */
package com.applovin.mediation;

public final class MaxAd {

    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    @Override
    public String toString() {
        return "MaxAd{" + format + " " + adUnitId + "}";
    }
}
