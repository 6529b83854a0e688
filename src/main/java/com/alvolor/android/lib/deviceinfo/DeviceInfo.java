/*
 * Reads the device model and the Android release string straight from the platform's Build
 * constants, with no context needed.
 */
package com.alvolor.android.lib.deviceinfo;

import android.os.Build;

public class DeviceInfo {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The Android release, for example "15".
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
