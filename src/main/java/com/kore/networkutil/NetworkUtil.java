package com.kore.networkutil;

import android.content.Context;

/**
 * Network state for the libraries, which hold no context of their own: initialize keeps the
 * application context, and the check itself is the app's networkutil one.
 */
public class NetworkUtil {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** False before initialize, or when no network is connected. */
    public static boolean isNetworkAvailable() {
        if (context == null) {
            return false;
        }
        return com.alvolor.sharedlibs.networkutil.NetworkUtil.isNetworkAvailable(context);
    }
}
