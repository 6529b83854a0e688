/*
 * Maps background-related event names to short names and tests a background reason string.
 */
package com.alvolor.plexiword.helpers;

public class AppEnteredBackgroundHelper {

    public static boolean isTrueBackground(String value) {
        // A null value counts as not a true background; only the exact, case-sensitive string
        // multitask returns true.
        return value != null && value.equals("multitask");
    }

    public static String getSimpleName(String eventName) {
        // Switching on a null string throws NullPointerException, so callers must pass a name.
        switch (eventName) {
            case "com.alvolor.plexiword.event.notificationclicked":
                return "notification_clicked";
            case "com.alvolor.plexiword.event.facebook.display":
                return "facebook_did_display";
            case "com.alvolor.plexiword.event.watched.ad":
                return "watched_ad";
            case "com.alvolor.plexiword.event.offerwall.did.display":
                return "offerwall_did_display";
            case "com.alvolor.plexiword.interstitialmanager.interstitialaddisplay":
                return "interstitial_ad_did_display";
            case "com.alvolor.plexiword.event.iap.purchaseinitiated":
                return "iap_initiated";
            case "com.alvolor.plexiword.event.support.opened":
                return "support_opened";
            case "com.alvolor.plexiword.event.share.did.display":
                return "share_did_display";
            default:
                // Unknown names are returned unchanged, so a non-null input never gives a null
                // result.
                return eventName;
        }
    }
}
