// Stand-in for SafeDK's logger (ad-network tooling injected at build time), which no registry serves:
// only the member the project calls; the message goes to android.util.Log.
package com.safedk.android.utils;

public class Logger {
    private static final String TAG = "SafeDK";

    public static void d(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }
}
