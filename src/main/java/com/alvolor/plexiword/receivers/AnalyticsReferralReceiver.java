/*
 * Broadcast receiver whose onReceive ignores every intent it is given.
 */
package com.alvolor.plexiword.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
