/*
 * Broadcast receiver that accepts any delivered intent and does nothing with it, as onReceive is
 * empty.
 */
package com.alvolor.plexiword.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageAddedReceiver extends BroadcastReceiver {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
