/*
 * Keeps one lazily created instance that collects ad zone IDs and records whether initialization
 * has been requested.
 */
package com.alvolor.plexiword.helpers;

import android.app.Activity;

import java.util.ArrayList;

public class AdColonyInitializeHelper {
    private static AdColonyInitializeHelper instance;

    private ArrayList<String> zoneIds = new ArrayList<>();
    private boolean initialized;

    private static AdColonyInitializeHelper getInstance() {
        if (instance == null) {
            instance = new AdColonyInitializeHelper();
        }

        return instance;
    }

    public static void initializeAdColony(Activity activity, String appId, boolean consent) {
        AdColonyInitializeHelper helper = getInstance();
        // Only the first call marks the helper initialized; every later call returns at once.
        if (helper.initialized) {
            return;
        }

        helper.initialized = true;
    }

    public static void addAdColonyZoneID(String zoneID) {
        // Zone IDs are appended in call order, and duplicates are kept.
        getInstance().zoneIds.add(zoneID);
    }

    public static void setConsent(boolean consent) {
        boolean initialized = getInstance().initialized;
    }
}
