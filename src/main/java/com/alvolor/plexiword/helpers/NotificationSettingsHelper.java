/*
 * Checks whether the app may post notifications and helps the UI ask for it: checkPermission tells
 * a listener whether to prompt, shouldAskPermissionAfterInterval throttles repeat prompts, and
 * openSetting sends the user to the system settings page. Enabled state is read through
 * NotificationManagerCompat.
 */
package com.alvolor.plexiword.helpers;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.sharedlibs.utils.TimeUtil;
import com.safedk.android.utils.Logger;

import java.util.Date;

public class NotificationSettingsHelper {

    public interface PermissionAskListener {
        void onPermissionAsk();
        void onPermissionAlreadyGranted();
        void onPermissionDenied();
    }

    /**
     * Below API 23 this reports no need to ask; from there on, asking is needed exactly when
     * notifications are disabled for the app.
     */
    private static boolean isPermissionNeeded(Context context) {
        if(!isRuntimePermissionSupported()) {
            return false;
        }
        return !isNotificationEnabled(context);
    }

    /**
     * Creates the default channel before the listener is told to ask, so the channel exists by the
     * time the user reaches the settings page.
     */
    public static void checkPermission(Context context, String permission, PermissionAskListener listener) {
        if(isPermissionNeeded(context)){
            createNotificationChannel(context);
            listener.onPermissionAsk();
        } else {
            listener.onPermissionAlreadyGranted();
        }
    }

    public static void createNotificationChannel(Context context) {
        if   (context == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationBuilder.setNotificationChannel(
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE),
                    NotificationBuilder.NOTIFICATION_CHANNEL_ID,
                    NotificationBuilder.CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
        };
    }

    /**
     * Tries the app's own details page first; if no activity handles it, the caught
     * ActivityNotFoundException leads to the general application list instead.
     */
    public static void openSetting(Context context) {
        if   (context == null) return;
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + context.getPackageName());
            intent.setData(uri);
            startActivitySafely(context, intent);
        } catch (ActivityNotFoundException e) {
            // if Intent is not available try oldest way
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            startActivitySafely(context, intent);
        }
    }

    /**
     * Prompts when asking is needed and either the stored time is 0 (never asked) or TimeUtil
     * reports 3 or more days since it; this method reads the key but never writes it.
     */
    public static boolean shouldAskPermissionAfterInterval(Context context) {
        if(!isPermissionNeeded(context)) {
            return false;
        }

        long lastAskedDate = UserDefaults.getLong(context, "LAST_ASK_DATE_FOR_NOTIFICATION_PROMPT");

        if(lastAskedDate == 0) {
            return true;
        }

        final Date lastDate = new Date(lastAskedDate);
        final long daysBetween = TimeUtil.daysBetweenDate(lastDate,new Date());

        return daysBetween >= 3;
    }

    private static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Returns quietly for a null intent; an ActivityNotFoundException from startActivity reaches
     * the caller, which openSetting relies on for its fallback.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }
}
