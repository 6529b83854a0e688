package com.alvolor.sharedlibs.core;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.utils.Log;

/**
 * Facts about the installed app, read from the package manager.
 */
public final class SystemInfo {

    @NonNull
    public static String getPackageName(@NonNull Context context) {
        return context.getPackageName();
    }

    /**
     * @return The app's version name, or an empty string when the package manager has none
     */
    @NonNull
    public static String getVersionName(@NonNull Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            Log.printStackTrace(e);
            return "";
        }
    }
}
