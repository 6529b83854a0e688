package com.alvolor.sharedlibs.kooAds.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.userConsent.KaUserConsentDatasource;

import java.util.HashMap;

/**
 * One ad source of one ad type, as the ads managers drive it: configured by updateData, given an
 * activity, ticked by updateWithTimeInterval while preloading, and asked to present. It reports
 * back through its KooAdsProviderListenerOptional.
 */
public interface KooAdsProvider {

    void initializeAdProvider(@Nullable Activity activity);

    boolean isReadyToPresentAd();

    void presentAd();

    void cancelAd();

    void forceReload();

    void onCreate(@NonNull Activity activity, @Nullable Bundle savedInstanceState, @Nullable HashMap<?, ?> customData);

    void onStart(@NonNull Activity activity);

    void onResume(@NonNull Activity activity);

    void onPause(@NonNull Activity activity);

    void onStop(@NonNull Activity activity);

    void onDestroy(@NonNull Activity activity);

    void onAppNewSession();

    void setListener(@Nullable KooAdsProviderListenerOptional listener);

    void setDatasource(@Nullable KaUserConsentDatasource datasource);

    void setActivity(@Nullable Activity activity);

    void setApplicationContext(@Nullable Context context);

    void startPreloadingAds();

    void stopPreloadingAds();

    /**
     * The interval is in milliseconds.
     */
    void updateWithTimeInterval(long interval);

    void updateData(@NonNull HashMap<?, ?> payload);

    @NonNull
    KooAdType kooAdType();

    boolean isEnabled();

    int lowestSupportedSystemVersion();

    @NonNull
    String[] getCountries();

    @NonNull
    HashMap<?, ?> getCustomData();

    void setCustomData(@NonNull HashMap<String, Object> customData);

    double getEventValue();

    @NonNull
    String getIdentifier();

    @NonNull
    String getName();

    /**
     * In milliseconds.
     */
    double getNoFillRetryDelay();

    int getPriority();

    @NonNull
    HashMap<String, String> hashMapValue();

    /**
     * What a provider reports to the manager that owns it.
     */
    interface KooAdsProviderListenerOptional {

        void didPreloadAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        void didFailToPreloadAdWithInformation(@NonNull KooAdsProvider provider, @Nullable String error);

        void didDestroyPreloadAdWithInformation(@NonNull KooAdsProvider provider);

        void didAttemptToPresentAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        void didPresentAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        void didFailToPresentAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information, @NonNull KooAdsProviderError error);

        /**
         * The amount is the provider's reward; video listeners are not given it.
         */
        void didGiveRewardWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information, double reward);

        void didDismissAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        /**
         * Asks for the next ad of the provider's type from another provider.
         */
        void showNextAdExcluding(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);
    }
}
