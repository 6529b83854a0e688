package com.alvolor.plexiword.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alvolor.plexiwordandroid.R;

/**
 * Tells the user that no video ad can be shown now (no internet, or none loaded).
 */
public class VideoAdManagerToastHelper {

    public static void showUnableToShowVideoAdToast(final Context context) {
        // Posted to the main thread, since the video ad manager may be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, context.getString(R.string.popup_iap_no_video_available), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
