/*
 * Holds app-wide support state in one eagerly created instance: an optional help gear, a contact
 * email and a flag for a pending support conversation. Most public calls check that a gear is set
 * and forward to it, or else do nothing, return false or return "na". setHelpGear must run before
 * support can be shown, and it registers this object as the gear's email source, so the gear reads
 * the address through getEmail. With no gear, showNotification builds its own notification whose
 * tap intent carries origin "support", the value isSupportNotification accepts.
 */
package com.alvolor.sharedlibs.KASupport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.alvolor.plexiword.helpers.NotificationBuilder;
import com.alvolor.plexiword.receivers.NotificationBroadcastReceiver;
import com.alvolor.sharedlibs.KASupport.Interfaces.EmailDatasource;

import java.util.HashMap;

public class KASupport implements EmailDatasource {

    /**
     * Created when the class is initialised, so getInstance never returns null and needs no
     * locking.
     */
    private static KASupport instance = new KASupport();
    private boolean pendingConversation = false;
    private KAHelpGear helpGear;
    private String email = "customer_service@mail.example";

    public static KASupport getInstance(){
        return instance;
    }

    public void setHelpGear(KAHelpGear helpGear) {
        this.helpGear = helpGear;
        // The argument must not be null, because it is dereferenced here with no check and the
        // call would throw.
        this.helpGear.setEmailDatasource(this);
    }

    public String getCurrentHelpGearName() {
        if (isSupportAvailable()) {
            return this.helpGear.getName();
        }
        return "na";
    }

    @NonNull
    @Override
    public String getEmail() {
        return email;
    }

    public void setEmail(@NonNull String email) {
        this.email = email;
    }

    public boolean isSupportAvailable() {
        return helpGear != null;
    }

    public void addPendingConversation() {
        pendingConversation = true;
    }

    public boolean hasPendingConversation() {
        return pendingConversation;
    }

    public boolean showSupport(Activity parentActivity, HashMap<String, String> info) {
        if (!isSupportAvailable()) {
            return false;
        }

        // The flag is cleared before show is called, so it resets even when the gear returns
        // false.
        pendingConversation = false;
        return helpGear.show(parentActivity, info);
    }

    public void showHeadsUpNotification(Context context) {
        if (isSupportAvailable()) {
            helpGear.showHeadsUpNotification(context);
        }
    }

    // Lets the help gear build the notification, or falls back to a generic support notification
    public void showNotification(Context context, Bundle data) {
        if (helpGear != null) {
            helpGear.createLocalNotification(context, data);
            return;
        }
        buildSupportNotification(context);
    }

    public boolean isSupportNotification(@NonNull Bundle data) {
        // A bundle tagged origin "support" is claimed whether or not a gear is set;
        // buildSupportNotification puts this same extra on its intent.
        String source = data.getString("origin");
        if (source != null && source.equals("support")) {
            return true;
        }
        if (helpGear != null) {
            return helpGear.isNotificationSupported(data);
        }
        return false;
    }

    public void registerFCMToken(Context context, String token) {
        if (isSupportAvailable()) {
            helpGear.registerFCMToken(context, token);
        }
    }

    public void registerGCMToken(Context context, String token) {
        if (isSupportAvailable()) {
            helpGear.registerGCMToken(context, token);
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private void buildSupportNotification(Context context) {
        // launching the notification from the support
        Intent notificationIntent = new Intent(context, NotificationBroadcastReceiver.class);
        notificationIntent.setAction("notificationclicked");
        notificationIntent.putExtra("launchType", "launchTypePush");
        notificationIntent.putExtra("origin", "support");

        PendingIntent piLightWeight;

        // Android 12 (S) and later require an explicit mutability flag on a PendingIntent, so
        // FLAG_IMMUTABLE is added there; with request code 1 and FLAG_UPDATE_CURRENT, a matching
        // pending intent keeps its identity but gets these extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            piLightWeight = PendingIntent.getBroadcast(context, 1, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            piLightWeight = PendingIntent.getBroadcast(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationBuilder.buildNotification(context, "New message from Support", "Tap here to read more", piLightWeight, 1);
    }
}
