package com.alvolor.sharedlibs.core;

import androidx.annotation.NonNull;

/**
 * The player's app name, app version and device identifier, as EagerPlayerSettings hands them out.
 */
public final class PlayerSettings {
    @NonNull
    public final String appName;

    @NonNull
    public final String versionName;

    @NonNull
    public final String uniqueDeviceIdentifier;

    public PlayerSettings(@NonNull String appName, @NonNull String versionName, @NonNull String uniqueDeviceIdentifier) {
        this.appName = appName;
        this.versionName = versionName;
        this.uniqueDeviceIdentifier = uniqueDeviceIdentifier;
    }
}
