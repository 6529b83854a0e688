/*
 * Forwards analytics events to Firebase Analytics as string-valued Bundles. The constructor copies
 * the name and enabled flag from the config data, and it fetches the FirebaseAnalytics instance
 * and sets isInitialized only when the network is enabled. On a disabled network the instance
 * stays null, so logEvent and consent updates return without doing anything. logEvent can first
 * write the event and its metrics to the log, then converts the metrics map with toBundle. Consent
 * changes switch Firebase collection on or off.
 */
package com.alvolor.sharedlibs.kaAnalytics.AnalyticsNetworks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkConfigData;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;
import java.util.Map;


public class KaFirebaseAnalyticsNetwork extends KaAnalyticsNetwork {

    /**
     * When true, logEvent writes each event name and its metrics to the error-level log before
     * sending.
     */
    private final boolean loggingEnabled;
    /**
     * Stays null unless the network was enabled at construction; logEvent and
     * updateUserDidProvideConsent both check it.
     */
    private FirebaseAnalytics firebaseAnalytics;

    @SuppressLint("ObsoleteSdkInt")
    public KaFirebaseAnalyticsNetwork(KaAnalyticsNetworkConfigData kaAnalyticsNetworkConfigData, Context context, boolean enableLogging)
    {
        networkName = kaAnalyticsNetworkConfigData.networkName;
        isNetworkEnabled = kaAnalyticsNetworkConfigData.isNetworkEnabled;
        networkType = KaAnalyticsNetworkType.ANALYTICS_NETWORK_FIREBASE;
        loggingEnabled = enableLogging;

        // A disabled network skips getInstance and leaves isInitialized at its default, so every
        // later call is a no-op.
        if (isNetworkEnabled)
        {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            isInitialized = true;
        }
    }

    /**
     * A null map gives an empty Bundle; otherwise each entry is copied with putString, so
     * {"level":"3"} becomes a Bundle whose string "level" is "3".
     */
    private Bundle toBundle(@Nullable HashMap<String, String> hashMap)
    {
        if (hashMap == null)
        {
            return new Bundle(0);
        }
        Bundle bundle = new Bundle(hashMap.size());
        for (Map.Entry<String, String> stringEntry : hashMap.entrySet())
        {
            String key = stringEntry.getKey();
            String val = stringEntry.getValue();
            bundle.putString(key, val);
        }

        return bundle;
    }

    @Override
    public void logEvent(KaEvent kaEvent) {
        if (firebaseAnalytics == null) return;
        if (!isInitialized) return;

        HashMap<String, String> metricsData = kaEvent.getMetricsData();
        // The log text is the event name plus one "\nkey:val" line per entry in HashMap iteration
        // order, so event "x" with {a:"1"} logs "x\na:1".
        if (loggingEnabled) {
            StringBuilder logContent = new StringBuilder();
            if (metricsData != null)
            {
                for (String key : metricsData.keySet())
                {
                    String val = metricsData.get(key);
                    logContent.append("\n");
                    logContent.append(key);
                    logContent.append(":");
                    logContent.append(val);
                }
            }
            Log.e("KaFirebaseAnalyticsNetwork", kaEvent.evntName + logContent);
        }
        Bundle bld = toBundle(metricsData);
        // The event name goes to Firebase unchanged, and a null metrics map is sent as an empty
        // Bundle.
        firebaseAnalytics.logEvent(kaEvent.evntName, bld);
    }

    @Override
    public void logScreenDidAppear(String screenName) {

    }

    @Override
    public void doSomethingWithEvent(KaEvent kaEvent) {

    }

    @Override
    public void onResume(Activity activity) {

    }
    @Override
    public void updateUserDidProvideConsent(boolean userConsent) {
        if (firebaseAnalytics == null) return;

        // The consent value is passed straight through, so false turns collection off and true
        // turns it back on.
        firebaseAnalytics.setAnalyticsCollectionEnabled(userConsent);
    }
}
