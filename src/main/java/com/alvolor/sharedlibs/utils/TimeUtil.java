package com.alvolor.sharedlibs.utils;

import android.os.SystemClock;

import java.util.Date;

/**
 * Time spans between dates and times, and the time elapsed since the app started (init).
 */
public class TimeUtil {

    private static final long MILLIS_PER_SECOND = 1000L;
    private static final long MILLIS_PER_DAY = 24L * 60L * 60L * MILLIS_PER_SECOND;

    // Monotonic clock reading taken by init
    private static long startElapsedRealtime = 0;

    /**
     * Records the start point that elapsedTime counts from. The application calls it once at start.
     */
    public static void init() {
        startElapsedRealtime = SystemClock.elapsedRealtime();
    }

    /**
     * Whole seconds since init, on the monotonic clock, so changing the device clock does not
     * change it. Seconds, as the server timestamps it is added to are.
     */
    public static long elapsedTime() {
        return (SystemClock.elapsedRealtime() - startElapsedRealtime) / MILLIS_PER_SECOND;
    }

    /**
     * Whole days from one to two, truncated toward zero; negative when two is before one.
     */
    public static long daysBetweenDate(Date one, Date two) {
        return (two.getTime() - one.getTime()) / MILLIS_PER_DAY;
    }

    /**
     * Milliseconds left from date until endDate; negative once endDate has passed.
     */
    public static long getRemainingMillisBetweenDate(Date date, Date endDate) {
        return endDate.getTime() - date.getTime();
    }

    /**
     * Whole seconds from one millisecond time to another, truncated toward zero.
     */
    public static long getSecondsBetweenTime(long startMillis, long endMillis) {
        return (endMillis - startMillis) / MILLIS_PER_SECOND;
    }

    /**
     * True when date lies from startDate to endDate, both ends included.
     */
    public static boolean isDateWithinInterval(Date date, Date startDate, Date endDate) {
        return !date.before(startDate) && !date.after(endDate);
    }
}
