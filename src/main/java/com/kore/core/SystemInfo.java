package com.kore.core;

import android.content.Context;
import android.content.pm.PackageInfo;

/** Facts about the running app package. */
public class SystemInfo {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The app's versionName, or null when the package manager cannot tell it. */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
