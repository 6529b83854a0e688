/*
 * Starts the Audience Network SDK and reports the result to the caller's listener. Two flags track
 * the state: initializing while a request is outstanding, and initialized after success. A failure
 * clears initializing, so a later call can try again.
 */
package com.alvolor.plexiword.helpers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.ads.AudienceNetworkAds;
import com.alvolor.plexiword.interfaces.FacebookInitializationCompletionListener;

public class FacebookInitializeHelper {
    private static FacebookInitializeHelper instance;

    private boolean initialized;
    private boolean initializing;

    public static FacebookInitializeHelper sharedInstance() {

        if (instance == null) {
            instance = new FacebookInitializeHelper();
        }
        return instance;
    }

    public void initializeFacebook(@NonNull Context context, @NonNull final FacebookInitializationCompletionListener listener) {
        // Calls made while a request is running or after success return without notifying their
        // listener.
        if (initialized || initializing)
            return;

        AudienceNetworkAds.buildInitSettings(context).withInitListener(new AudienceNetworkAds.InitListener() {
            @Override
            public void onInitialized(AudienceNetworkAds.InitResult result) {
                if (result.isSuccess()) {
                    // initializing stays true after success; from then on initialized alone blocks
                    // new calls.
                    initialized = true;
                    listener.initializationSuccess();

                } else {
                    initializing = false;
                    listener.initializationFailed();
                }
            }
        }).initialize();

        initializing = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
