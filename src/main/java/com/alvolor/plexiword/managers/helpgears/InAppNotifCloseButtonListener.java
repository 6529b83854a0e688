/*
 * Receives a broadcast and cancels the notification with id 143 through the system
 * NotificationManager, logging at error level first.
 */
package com.alvolor.plexiword.managers.helpgears;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvolor.sharedlibs.utils.Log;

public class InAppNotifCloseButtonListener extends BroadcastReceiver
{

    @Override
    public void onReceive(Context mContext, Intent intent) {
        Log.e("InAppNotifCloseButtonListener","Closing in app notif");
        NotificationManager notifManager= (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancel() only removes a notification that was posted with this same id and no tag.
        notifManager.cancel(143);
    }
}
