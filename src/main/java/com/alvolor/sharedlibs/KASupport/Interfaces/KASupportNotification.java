package com.alvolor.sharedlibs.KASupport.Interfaces;

import android.content.Context;
import android.os.Bundle;

/**
 * The notification and push hooks that KASupport hands on to its help gear.
 */
public interface KASupportNotification {
    void showHeadsUpNotification(Context context);

    void createLocalNotification(Context context, Bundle notificationData);

    void handlePush(Context context, Bundle notificationData);

    void registerFCMToken(Context context, String token);

    void registerGCMToken(Context context, String token);
}
