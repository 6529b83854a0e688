/*
 * Static wrappers over android.util.Log with matching names and levels. Each message goes through
 * String.valueOf first, so a null message is logged as the text "null" instead of being passed on
 * as null.
 */
package com.alvolor.sharedlibs.utils;

/**
 * The project's log: hands each call on to android.util.Log.
 */
public class Log {
    public static void d(String tag, String msg) {
        // msg is typed String, so this picks String.valueOf(Object), which returns "null" for a
        // null message.
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, String.valueOf(msg), tr);
    }

    /**
     * Logs the whole trace at error level under the fixed tag "Exception". This is the same text
     * that getStackTraceString returns.
     */
    public static void printStackTrace(Throwable tr) {
        android.util.Log.e("Exception", android.util.Log.getStackTraceString(tr));
    }

    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }
}
