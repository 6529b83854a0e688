package com.miterix;

/** The Phoenix app id of this process, set when the library is initialized. */
public class AppInfo {
    private static String appId = "";

    public static void setAppID(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }
}
