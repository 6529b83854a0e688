/*
 * Returns the current configuration locale's country code, which can be empty, or "error" if any
 * exception is thrown.
 */
package com.alvolor.plexiword.utils;

import android.content.Context;

import androidx.annotation.NonNull;

public class LocalGeoUtil {
    @NonNull
    public static String getLocalGeo(@NonNull Context context) {
        try {
            return context.getResources().getConfiguration().locale.getCountry();
        } catch (Exception e) {
            return "error";
        }
    }
}
