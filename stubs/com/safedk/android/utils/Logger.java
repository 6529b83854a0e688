package com.safedk.android.utils;

/**
 * Stand-in for SafeDK's Logger (SafeDK is injected at build time and no registry serves it):
 * only the call the project's safedk_* wrappers make, written to the debug log.
 */
public class Logger {
    public static void d(String message) {
        android.util.Log.d("SafeDK", message);
    }
}
