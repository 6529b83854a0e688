/*
 * Thin static wrappers over the Firebase Crashlytics singleton for log lines and typed custom
 * keys. updateKeys adds the device ID, the synced flight number and the debug state to crash
 * reports.
 */
package com.alvolor.plexiword.helpers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.lib.kaUDID;

public class CrashlyticsHelper {

    public static void updateKeys(@NonNull Context context, GameHandler gameHandler) {
        CrashlyticsHelper.setString("UDID", kaUDID.getAndroidId(context));
        // gameHandler and its config must be non-null, and the flight number goes into a @NonNull
        // parameter.
        CrashlyticsHelper.setString("Flight", gameHandler.getGameConfig().getSyncedFlightNumber());
        // Stored as the strings YES or NO rather than as a boolean key.
        CrashlyticsHelper.setString("Debug", AppInfo.debuggable() ? "YES" : "NO");
    }

    public static void log(@NonNull String message) {
        // Log lines are attached to crash reports rather than printed to logcat.
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void setBool(@NonNull String key, boolean value) {
        // Each setter overwrites any earlier value stored under the same key.
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setDouble(@NonNull String key, double value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setFloat(@NonNull String key, float value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setInt(@NonNull String key, int value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setLong(@NonNull String key, long value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setString(@NonNull String key, @NonNull String string) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, string);
    }
}
