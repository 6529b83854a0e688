package com.alvolor.sharedlibs.kooAds.helpers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.alvolor.sharedlibs.core.Udid;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;

/**
 * Helper class to initialize the SDK
 */
public final class AppLovinMaxInitializationHelper {

    /**
     * Single shared instance. The isInitializing flag is per process.
     */
    @NonNull
    private static final AppLovinMaxInitializationHelper sharedInstance = new AppLovinMaxInitializationHelper();

    private boolean isInitializing;

    /**
     * Called once the SDK has finished initializing.
     */
    public interface AppLovinMaxInitializationListener {

        public void onAppLovinInitialized();
    }

    /**
     * get the instance of the singleton
     */
    @NonNull
    public static AppLovinMaxInitializationHelper getSharedInstance() {
        return sharedInstance;
    }

    /**
     * Helper method to initalize an applovinSDK with the given context and make sure callback is only called after initialization
     * completes
     */
    public final void initializeAppLovin(@NonNull final Context context, @NonNull final AppLovinMaxInitializationListener listener) {

        // We only want to initialize the SDK once
        if (isInitializing) return;

        // In both early-return cases the listener is never called, so callers must check
        // isInitialized themselves.
        if (isInitialized(context)) {
            return;
        }

        // Start initializing SDK for the given Context
        isInitializing = true;

        // The mediation provider, user identifier and consent are set before initializeSdk so they
        // apply to this initialization.
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        Udid udid = new Udid(context);
        AppLovinSdk.getInstance(context).setUserIdentifier(udid.toString());
        AppLovinPrivacySettings.setHasUserConsent(KaUserConsentManager.getSharedInstance().getUserConsent(), context);

        AppLovinSdk.getInstance(context).initializeSdk(new  AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Cleared only in this callback. If the callback never fires, every later call
                // returns early.
                isInitializing = false;

                listener.onAppLovinInitialized();
            }
        });
    }

    public static boolean isInitialized(@NonNull final Context context) {
        return AppLovinSdk.getInstance(context).isInitialized();
    }

    /**
     * 60000 ms is one minute. Nothing in this class uses it.
     */
    public final int getMaxRetryMillis() {
        return 60000;
    }




}
