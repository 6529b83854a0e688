/*
 * Keeps process-wide settings for in-app purchase verification in static fields. These are the
 * context, app id and base URL set by initIapVerification, plus switches for caching, forced
 * failure, forced timeout and consumption-state checks. Each instance holds only its own done and
 * timed-out flags, and timeout sets the latter.
 */
package com.alvolor.sharedlibs.purchasing.verification;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings({"unused"})
public class KaIAPVerification {
    private static String baseUrl;
    private static Context appContext;
    private static String appId;
    private static boolean cachingEnabled = true;
    public static boolean forceFail = false;
    public static boolean forceTimeout = false;
    private static boolean checkConsumptionState = false;

    // Keyed by String, with each entry a map of named values; it is static, so all instances share
    // it.
    private static ConcurrentHashMap<String, HashMap<String, Object>> verificationCache = new ConcurrentHashMap<>();

    // Overwrites any earlier values on every call.
    public static void initIapVerification(Context context, String appId, String baseUrl){
        appContext = context;
        KaIAPVerification.baseUrl = baseUrl;
        KaIAPVerification.appId = appId;
    }

    public static KaIAPVerification newInstance(){
        return new KaIAPVerification();
    }


    public static void setCachingEnabled(boolean cachingEnabled) {
        KaIAPVerification.cachingEnabled = cachingEnabled;
    }

    public static void setCheckConsumptionState(boolean shouldCheck) {
        KaIAPVerification.checkConsumptionState = shouldCheck;
    }

    private Boolean verificationDone = false;
    // Initialised from verificationDone, so it starts as false.
    private Boolean timedOut = verificationDone;

    public void timeout(){
        timedOut = true;
    }

}
