/*
 * Restarts the app by scheduling its launch intent with AlarmManager about 100 ms ahead and then
 * ending the process with System.exit. The relaunch comes from the alarm after the old process is
 * gone.
 */
package com.alvolor.plexiword.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class RestartUtil {

    @SuppressLint("UnspecifiedImmutableFlag")
    public static void restart(Activity contextActivity){
        try{
            Intent mStartActivity = contextActivity.getPackageManager().getLaunchIntentForPackage("com.alvolor.plexiwordandroid");
            int mPendingIntentId = 132523;
            PendingIntent mPendingIntent;

            // From Android 12 (S) on, a PendingIntent must declare its mutability, so FLAG_MUTABLE
            // is added there. FLAG_CANCEL_CURRENT drops any earlier intent with the same request
            // code before this one is created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mPendingIntent = PendingIntent.getActivity(contextActivity, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
            }else {
                mPendingIntent = PendingIntent.getActivity(contextActivity, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            AlarmManager mgr = (AlarmManager) contextActivity.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        }catch(Exception ex){
        }
        // exit the process; the scheduled alarm relaunches the app
        System.exit(0);
    }

}
