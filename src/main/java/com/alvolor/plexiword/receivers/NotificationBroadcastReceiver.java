/*
 * Routes clicks on notifications, delivered as a notificationclicked broadcast, according to
 * whether the app is active. An active app gets the click as an event on the default EventCenter;
 * an inactive app either gets the data as an event or has it stored for getNotifData, and then the
 * app's launch intent is started with the same extras. Both paths end with a general
 * notificationclicked event.
 */
package com.alvolor.plexiword.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.sharedlibs.KASupport.KASupport;
import com.alvolor.sharedlibs.KaAppStateTracker;
import com.alvolor.sharedlibs.utils.Log;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private void handleAppActive(@NonNull Bundle bundle)
    {
        Log.d("Notification", "handleAppActive");
        // Support notifications only raise an in-app event here, while every other bundle is
        // handed on in a map under launchExtras with this receiver as sender.
        if (KASupport.getInstance().isSupportNotification(bundle))
        {
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.IN_APP_NOTIFICATION_CLICKED");
        }
        else {
            Map<String, Object> launchExtrasMap = new HashMap<>();
            launchExtrasMap.put("launchExtras", bundle);
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.process_notification_data", this, launchExtrasMap);
        }
    }

    private void handleAppInactive(@NonNull Bundle bundle, @NonNull Context context)
    {
        Log.d("Notification", "handleAppInactive");

        // The split is reversed from the active case: support notifications are sent for
        // processing now, and others are saved so they can be read with getNotifData after launch.
        if (KASupport.getInstance().isSupportNotification(bundle))
        {
            Map<String, Object> launchExtrasMap = new HashMap<>();
            launchExtrasMap.put("launchExtras", bundle);
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.process_notification_data", this, launchExtrasMap);
        }
        else {
            UserDefaults.putBundle(context, "localyticsPushNotiData", bundle);
        }

        Intent summaryIntent = context.getPackageManager().getLaunchIntentForPackage("com.alvolor.plexiwordandroid");
        summaryIntent.putExtra("launchType", "launchTypePush");
        summaryIntent.putExtras(bundle);
        startActivity(context, summaryIntent);
    }

    @Nullable
    public static Bundle getNotifData(@Nullable Context context)
    {
        return UserDefaults.getBundle(context, "localyticsPushNotiData");
    }

    public static void clearNotifData(@Nullable Context context)
    {
        // An empty Bundle is written over the stored one rather than the key being removed.
        UserDefaults.putBundle(context, "localyticsPushNotiData", new Bundle());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Notification", "Notification Received");
        if (intent.getAction().equals("notificationclicked"))
        {
            Bundle bundle = intent.getExtras();
            if (bundle == null)
            {
                // A click without extras is dropped before any event, including the final
                // notificationclicked one, is sent.
                return;
            }
            if (KaAppStateTracker.isAppActive())
            {
                handleAppActive(bundle);
            }
            else {
                handleAppInactive(bundle, context);
            }

            Log.d("Notification", "NotificationBroadcastReceiver" );
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.notificationclicked");
        }
    }

    // Logs the call through SafeDK, then starts the activity if an intent is given
    public static void startActivity(Context context, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // The log line is written even when the intent is null and nothing starts.
        if (intent == null)
        {
            return;
        }
        context.startActivity(intent);
    }
}
