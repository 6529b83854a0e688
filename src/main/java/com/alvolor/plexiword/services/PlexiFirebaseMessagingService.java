/*
 * Receives Firebase Cloud Messaging callbacks, routes each incoming data message to one of four
 * handlers, and stores and announces refreshed registration tokens. onMessageReceived copies the
 * message data into a Bundle, then tests origins in a fixed order: KASupport first, then an "ll"
 * key, then an "hc" key, and otherwise the anonymous path. For the Localytics and anonymous paths,
 * KaAppStateTracker.isAppActive() decides the route: in the foreground the bundle goes to in-app
 * listeners through EventCenter, and in the background it becomes a system notification built by
 * postNotification. onNewToken saves the token to default preferences before it tells EventCenter
 * listeners and Helpchatter.
 */
package com.alvolor.plexiword.services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.plexiwordandroid.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alvolor.events.EventCenter;
import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.plexiword.MainActivity;
import com.alvolor.plexiword.PlexiConstants;
import com.alvolor.plexiword.helpers.NotificationBuilder;
import com.alvolor.plexiword.receivers.NotificationBroadcastReceiver;
import com.alvolor.sharedlibs.KASupport.KASupport;
import com.alvolor.sharedlibs.KaAppStateTracker;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PlexiFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The service needs a public no-argument constructor to be created. This one only logs the
     * creation, once under each of two tags at two log levels.
     */
    public PlexiFirebaseMessagingService()
    {
        Log.d("PlexiFirebaseMsgService", "Firebase Messaging Service created");
        Log.e("Notification", "Firebase Messaging Service created");
    }

    /**
     * Copies the message data into a Bundle of string extras for the handlers below. A null map
     * yields an empty Bundle, never null, so callers need no null check. The size is only a
     * capacity hint.
     */
    @NonNull
    private Bundle bundleFromMap(@Nullable Map<String, String> map) {
        int size = (map == null) ? 0 : map.size();
        Bundle bundle = new Bundle(size);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    /**
     * Saves new token to preferences
     * @param token new token
     */
    private void saveToken(String token) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // Each new token overwrites the previous value under "token".
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("token", token).apply();
    }

    /**
     * Shows an anonymous notification from your own server
     * @param context android context
     * @param bundle data from server
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private void showAnonymousMessage(@NonNull final Context context, @NonNull final Bundle bundle) {
        // The text is read from the notification body key, not a data key, so it is null when the
        // sender sent none. postNotification accepts a null body.
        String body = bundle.getString("gcm.notification.body");
        Set<String> keys = bundle.keySet();
        //for debugging
        for (String key : keys) {
            Log.d("Notification", "Key: " + key + " | Value: " + bundle.get(key));
        }
        if(KaAppStateTracker.isAppActive()){
            Log.d("Notification", "Broadcast Message received");
            HashMap<String, Object> params = new HashMap<>();
            params.put("pushNotificationExtras", bundle);
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.PUSH_NOTIFICATION_RECEIVED", null, params);
        }else {
            Log.d("Notification", "Notification created");
            // Tapping the notification opens MainActivity directly, with the server data as
            // extras. The origin extra gets the same "localytics" value that the Localytics branch
            // uses.
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction("notificationclicked");
            intent.putExtras(bundle);
            intent.putExtra("launchType", "launchTypePush");
            intent.putExtra("origin", "localytics");
            // The cast keeps the low 32 bits of the millisecond clock, so the code may be
            // negative. Messages a millisecond or more apart get separate PendingIntents. Two
            // messages in the same millisecond share one, and FLAG_UPDATE_CURRENT then replaces
            // the first one's extras with the second's.
            int requestCode = (int) System.currentTimeMillis();
            PendingIntent pendingIntent;
            // Android 12 (S) requires every PendingIntent to declare its mutability, so
            // FLAG_MUTABLE is added only from that version on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            postNotification(context, body, pendingIntent, requestCode);
        }
    }


    /**
     * Handles push notifications received. It broadcasts the notification if the app is in the foreground,
     * it shows a system notification if the app is in the background. The system notification behaviour
     * changes according to the notification's origin.
     *
     * Supported origins:
     *      - KaSupport
     *      - Localytics
     *      - Helpchatter
     *      - Anonyomous: Any other origin
     */
    @Override
    @SuppressLint("UnspecifiedImmutableFlag")
    public void onMessageReceived(@NonNull RemoteMessage message) {

        Log.e("Notification", "RemoteMessage from PN Received");
        Map<String, String> data = message.getData();
        //for debugging
        for (String key : data.keySet()) {
            Log.d("Notification", "Key: " + key + " | Value: " + data.get(key));
        }
        Bundle bundle = bundleFromMap(data);

        // KASupport is checked first, so a support message that also carries "ll" or "hc" is
        // handled here only. The heads-up path gets no bundle; the background path receives it.
        if (KASupport.getInstance().isSupportNotification(bundle)) {
            Log.d("Notification", "KASupport");
            if (KaAppStateTracker.isAppActive()) {
                KASupport.getInstance().showHeadsUpNotification(this);
            } else {
                KASupport.getInstance().showNotification(this, bundle);
            }
        }
        //Localytics
        else if (data.containsKey("ll")) {
            Log.d("Notification", "Localytics");
            // The origin is written into the bundle before either branch, so in-app listeners see
            // it as well, not only the notification intent.
            bundle.putString("origin", "localytics");
            if(KaAppStateTracker.isAppActive()){
                HashMap<String, Object> params = new HashMap<>();
                params.put("pushNotificationExtras", bundle);
                EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.PUSH_NOTIFICATION_RECEIVED", null, params);
            }else{
                String body = bundle.getString("message");
                // In the background, a Localytics message with a null or empty "message" value
                // shows no notification at all.
                if (TextUtils.isEmpty(body)) {
                    return;
                }
                // Unlike the anonymous path, a tap goes to NotificationBroadcastReceiver through
                // getBroadcast rather than opening an activity. The request code and flags follow
                // the same rules.
                Intent intent = new Intent(this, NotificationBroadcastReceiver.class);
                intent.setAction("notificationclicked");
                intent.putExtras(bundle);
                intent.putExtra("launchType", "launchTypePush");
                intent.putExtra("origin", "localytics");
                int requestCode = (int) System.currentTimeMillis();
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                postNotification(this, body, pendingIntent, requestCode);
            }
        }
        //HelpChatter
        else if(data.containsKey("hc")) {
            Log.d("Notification", "Helpchatter");
               // Helpchatter gets the application context, which outlives this service, and
               // handles the message itself. The same icon is passed for both icon arguments.
               Helpchatter.handleFirebaseMessage(
                    this.getApplicationContext(),
                    bundle,
                    PlexiConstants.getIcon(),
                    PlexiConstants.getIcon());
            Log.d("PlexiFirebaseMsgService", "HelpChatter Message Received");
        }
        //other PN (anonymous)
        else {
            Log.d("Notification", "Anonymous");
            showAnonymousMessage(this, bundle);
        }
    }

    /**
     * Stores the new token and passes it on to listeners and Helpchatter.
     * @param token new token
     */
    @Override
    public void onNewToken(@NonNull String token) {
        Log.d("PlexiFirebaseMsgService", "New token" + token);
        saveToken(token);
        // Listeners receive the bare token string as the event argument, while push events pass a
        // map. Because the token is saved first, listeners can already read it from preferences.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.token_registered", null, token);
        Helpchatter.unitySetFirebaseToken(token);
    }

    /**
     * Creates and shows a notification
     * @param context android context
     * @param body text in the notification
     * @param pendingIntent redirect to activity
     * @param requestCode to create distinct PendingIntents
     */
    private static void postNotification(@NonNull Context context, @Nullable String body, @Nullable PendingIntent pendingIntent, int requestCode) {
        // Every notification from this service uses the app name as its title.
        NotificationBuilder.buildNotification(context, context.getString(R.string.app_name), body, pendingIntent, requestCode);
    }
}
