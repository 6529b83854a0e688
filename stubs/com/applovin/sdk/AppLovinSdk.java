/*
 * Stand-in for AppLovin's SDK (com.applovin.*), which only works against AppLovin's ad service,
 * and no machine here reaches it. Only the members the project calls: the SDK initialises at once
 * (its callback comes on the main looper), an ad loads when asked, and it is shown as a plain
 * full-screen dialog or banner view that then reports displayed / hidden / rewarded through the
 * listeners the project passes.
 */
package com.applovin.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * One SDK per process. Initialisation needs no server: on the next turn of the main looper the
 * SDK is ready and the callback runs. Like the SDK, it follows the activities of the context's
 * application, so that its full-screen ads open over the app's current screen.
 */
public final class AppLovinSdk {

    private static AppLovinSdk instance;

    private boolean initialized;
    private Application application;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        Application app = (Application) context.getApplicationContext();
        if (instance.application != app) {
            instance.application = app;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityResumed(Activity activity) {
                    instance.currentActivity = new WeakReference<>(activity);
                }

                public void onActivityCreated(Activity activity, Bundle state) {
                }

                public void onActivityStarted(Activity activity) {
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivityStopped(Activity activity) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle state) {
                }

                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
        return instance;
    }

    /**
     * No SDK member: the app's screen last resumed, where the stand-in's full-screen ads open.
     */
    public static Activity getCurrentActivity() {
        return instance == null ? null : instance.currentActivity.get();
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
