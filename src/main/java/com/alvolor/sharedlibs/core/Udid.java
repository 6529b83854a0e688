/*
 * Wraps the device's Android ID: the constructor reads it once from Settings.Secure through the
 * context's content resolver, and toString returns that stored value unchanged.
 */
package com.alvolor.sharedlibs.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

public final class Udid {

    @NonNull
    private final String udid;

    @SuppressLint("HardwareIds")
    public Udid(@NonNull Context context) {
        udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public @NonNull
    String toString() {
        return udid;
    }
}
