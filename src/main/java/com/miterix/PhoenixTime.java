/*
 * Gives the current epoch time and a birth-day value kept in the "PhoenixTime" shared preferences;
 * initialize(context) must run before getBirthDay or setBirthDay.
 */
package com.miterix;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PhoenixTime {

    private static SharedPreferences preferences;

    public static void initialize(final Context context) {
        preferences = context.getSharedPreferences("PhoenixTime", Context.MODE_PRIVATE);
    }

    public static boolean isSameDay(final long t1, final long t2) {
        // Compares whole 86,400,000 ms days since the epoch: 86,399,999 and 86,400,000 give 0 and
        // 1, so they count as different days.
        return t1 / 86400000L == t2 / 86400000L;
    }

    public static Long getBirthDay() {
        // Gives 0 when no birth day has been stored.
        return preferences.getLong("birthDay", 0);
    }

    public static long getLocalTime() {
        return new Date().getTime();
    }

    public static long getTimeNow() {
        return getLocalTime();
    }

    public static void setBirthDay(final long birthDay) {
        preferences.edit().putLong("birthDay", birthDay).apply();
    }
}
