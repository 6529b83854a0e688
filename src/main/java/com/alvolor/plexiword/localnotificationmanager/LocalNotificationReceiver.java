/*
 * Receives the alarm broadcast and, when the stored alert switch is on, posts the local
 * notification that opens MainActivity with launch info attached.
 */
package com.alvolor.plexiword.localnotificationmanager;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.alvolor.plexiword.MainActivity;
import com.alvolor.plexiword.helpers.NotificationBuilder;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.managers.AnalyticsManager;
import com.alvolor.plexiword.managers.MetricsConstants;
import com.alvolor.plexiwordandroid.R;

import java.util.HashMap;

public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    @SuppressLint("UnspecifiedImmutableFlag")
    public void onReceive(Context context, Intent intent) {

        // An absent switch reads as false here, so nothing shows until the switch has been stored
        // as true.
        if(!UserDefaults.getBoolean(context, UserDefaults.ALERT_ENABLED)) {
            return;
        }

        NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

        String launchInfo = "";
        HashMap<String, Object> launchAppInfo = AnalyticsManager.createLaunchInfo(MetricsConstants.LaunchType.LOCAL_NOTIFICATION, launchInfo);

        Intent contentIntent = new Intent(context, MainActivity.class);
        contentIntent.putExtra("launchinfo", launchAppInfo);

        PendingIntent launchPendingIntent = null;
        // From Android 12 the mutability flag is required. On either branch, request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in this launch info each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            launchPendingIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            launchPendingIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound);
        // Message and ticker come from string resources, and the timestamp is the moment the
        // broadcast arrives.
        NotificationBuilder.buildNotification(context, context.getString(R.string.local_notification_message), context.getString(R.string.local_notification_ticker), System.currentTimeMillis(), launchPendingIntent, 100);
    }
};
