/*
 * Stand-in for AppLovin's SDK (com.applovin.*), which only works against AppLovin's ad service,
 * and no machine here reaches it. Only the members the project calls: the SDK initialises at once
 * (its callback comes on the main looper), an ad loads when asked, and it is shown as a plain
 * full-screen dialog or banner view that then reports displayed / hidden / rewarded through the
 * listeners the project passes.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One SDK per process, whatever the context. Initialisation needs no server: on the next turn of
 * the main looper the SDK is ready and the callback runs.
 */
public final class AppLovinSdk {

    private static AppLovinSdk instance;

    private boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /**
     * There is no mediation behind the stand-in, so the name changes nothing.
     */
    public void setMediationProvider(String mediationProvider) {
    }

    /**
     * No server receives the identifier.
     */
    public void setUserIdentifier(String userIdentifier) {
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (listener != null) {
                    listener.onSdkInitialized(new AppLovinSdkConfiguration());
                }
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }
}
