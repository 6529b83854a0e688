package com.alvolor.android.lib.appinfo;

import android.content.Context;

import com.alvolor.plexiwordandroid.BuildConfig;

/**
 * Facts about the app's build: whether it is a debug build, its version name and code, its
 * package.
 */
public class AppInfo {

    public static boolean debuggable() {
        return BuildConfig.DEBUG;
    }

    /**
     * The version name, for example "1.1.10.15".
     */
    public static String getBuildVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
