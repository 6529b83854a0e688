/*
 * Stand-in for AppLovin's SDK (see AppLovinSdk): privacy settings.
 */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {

    private AppLovinPrivacySettings() {
    }

    /**
     * The stand-in's ads are the same plain views for everyone and nothing is sent anywhere, so
     * consent changes nothing.
     */
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
