package com.alvolor.sharedlibs.core;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Easy access to the player settings
 */
public class EagerPlayerSettings {

    /**
     * Stays null until one of the init overloads runs. The accessors read it without a check, so
     * init must come first.
     */
    private static PlayerSettings _settings;

    // *****************************************************************************************************************
    // region Initialization

    /**
     * Initializes the default player settings using the specified context parameters
     *
     * @param context The context parameter to use to extract the info
     */
    public static void init(@NonNull Context context) {

        String appName = SystemInfo.getPackageName(context);
        String versionName = SystemInfo.getVersionName(context);
        String udid = new Udid(context).toString();

        // The context overload only gathers the package name, the version name and the Android ID,
        // then defers to the string overload.
        init(appName, versionName, udid);
    }

    /**
     * Initializes the default player settings with the specified parameters
     *
     * @param appName                The player's app name
     * @param versionName            The player's app version name
     * @param uniqueDeviceIdentifier The player's unique device identifier
     */
    public static void init(@NonNull String appName, @NonNull String versionName, @NonNull String uniqueDeviceIdentifier) {
        // Each call replaces the whole settings object, so values from the latest init win.
        _settings = new PlayerSettings(appName, versionName, uniqueDeviceIdentifier);
    }

    // endregion

    // *****************************************************************************************************************
    // region Accessors

    @NonNull
    public static String getAppName() {
        return _settings.appName;
    }

    @NonNull
    public static String getUniqueDeviceIdentifier() {
        return _settings.uniqueDeviceIdentifier;
    }

    @NonNull
    public static String getVersionName() {
        return _settings.versionName;
    }

    // endregion
}
