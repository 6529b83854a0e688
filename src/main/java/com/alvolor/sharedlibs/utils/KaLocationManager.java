package com.alvolor.sharedlibs.utils;

import java.util.Locale;

/**
 * The user's country, from the device locale.
 */
public class KaLocationManager {

    /**
     * Two-letter country code of the default locale, for example "US"; empty when the locale has
     * no country.
     */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
