package support.sdk.internal.logging;

import android.util.Log;

/**
 * The chat SDK's logger. The SDK's files import it under three names
 * (lib.common.core.logging, sdk.core.util.logging and this one); the other two extend this class.
 */
public class SdkLogger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
