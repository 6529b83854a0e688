package com.alvolor.plexiword.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alvolor.sharedlibs.utils.Log;

/**
 * Opens a web link in the browser.
 */
public class WebLinkIntentHelper {

    public static void goToLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that is not an activity needs a new task to start one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("WebLinkIntentHelper", "no app can open " + url, e);
        }
    }
}
