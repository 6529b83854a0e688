/*
 * Shared state and timing logic for ad providers. Configuration is pushed in through updateData,
 * the lifecycle hooks do nothing here, and updateWithTimeInterval is a polling loop that decides
 * when to call requestAd. Updates have no effect until the provider has been initialized and
 * preloading has been started. After that, each tick adds its milliseconds to counters that are
 * compared against second-based delays multiplied by 1000. The first request waits for the initial
 * availability delay, and later ones wait for either the refill delay or the no-fill retry delay
 * after a failed fetch.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.kooAds.core.KooAdType;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProvider;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.userConsent.KaUserConsentDatasource;
import com.alvolor.sharedlibs.utils.KaLocationManager;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;

public class KooAdsBaseProvider implements KooAdsProvider, KaUserConsent {
    private static final String LOG_TAG = "KooAdsBaseProvider";

    public final static String TEST_PROVIDER_IDENTIFIER = "ads.null";
    protected static final String TEST_PROVIDER_NAME = "TestProviderName";
    protected static final String DETAILS = "details";
    protected static final String NOT_READY_TO_PRESENT = "Not ready to present Ad";
    protected static final String SKIPPED_REWARDED_VIDEO = "Skipped watching rewarded video";

    /**
     * One-shot override set by forceReload and consumed by the next isCanRequestAds call.
     */
    private boolean mShouldForceReload;

    protected boolean isInitialized;

    private boolean canRequestAds;
    @Nullable
    private WeakReference<Activity> mActivity;

    @Nullable
    private Context mApplicationContext;
    @Nullable
    protected KooAdsProviderListenerOptional kooAdsProviderListener;

    protected boolean isAdPreloadingEnabled = false;

    /**
     * Seconds the provider must accumulate after initialization before it counts as ready; this is
     * compared in milliseconds as the value times 1000.
     */
    private double availabilityDelaySecondsInitial;
    @Nullable
    private String configurationValue1;
    @Nullable
    private String configurationValue2;
    @Nullable
    private String conFigurationValue3;
    @NonNull
    private HashMap<?, ?> customData   = new HashMap<>();
    private double eventValue = 0d;
    @Nullable
    private String identifier = TEST_PROVIDER_IDENTIFIER;
    private boolean isEnabled = true;
    @Nullable
    private String[] countries;
    private boolean disabledNonUSA;

    int lowestSupportedSystemVersion = 11;
    @Nullable
    private String name = TEST_PROVIDER_NAME;
    private int priority;
    private double showAdRefillDelaySeconds = 0;
    private boolean shouldConsumeBeforeRequestingAgain;
    /**
     * Milliseconds added by updateWithTimeInterval, but only while the provider is initialized and
     * preloading.
     */
    private double elapsedTimeSinceInitialization;
    /**
     * Milliseconds since the update loop last called requestAd; it is reset to 0 after each such
     * request.
     */
    protected double elapsedTimeSinceLastFetch;

    /**
     * Latched to true by isReadyToPresentAd once the initial delay has passed, and never cleared
     * within this class.
     */
    private boolean hasExceededAvailabilityDelaySecondsInitial;
    /**
     * Set once the update loop issues its first request, which moves later ticks onto the refill
     * or retry timing.
     */
    private boolean hasPerformedFirstAvailabilityCheck;

    @Nullable
    protected KaUserConsentDatasource userConsentDatasource;
    protected boolean didFailToFetchAd;
    /**
     * Read from the payload as a whole number of seconds; both getNoFillRetryDelay and the update
     * loop use it times 1000.
     */
    private double noFillRetryDelaySeconds;


    /**
     * Starts with requests allowed, no failed fetch, zeroed timers and consumption required before
     * requesting again.
     */
    public KooAdsBaseProvider() {
        setCanRequestAds(true);
        didFailToFetchAd = false;

        elapsedTimeSinceInitialization = 0;
        elapsedTimeSinceLastFetch = 0;

        hasExceededAvailabilityDelaySecondsInitial = false;
        hasPerformedFirstAvailabilityCheck = false;
        noFillRetryDelaySeconds = 0;
        shouldConsumeBeforeRequestingAgain = true;
    }

    @Nullable
    public Activity getActivity() {
        if (mActivity == null) return null;
        return mActivity.get();
    }

    /**
     * Returns true once after forceReload whatever canRequestAds holds, and clears the flag, so
     * calling this has a side effect. For example, with canRequestAds false, forceReload followed
     * by two calls gives true and then false.
     */
    public boolean isCanRequestAds() {
        if (mShouldForceReload)
        {
            mShouldForceReload = false;
            return true;
        }
        return canRequestAds;
    }

    @CallSuper
    @Override
    public void initializeAdProvider(@Nullable Activity activity) {
        // Marks the provider initialized, which updateWithTimeInterval requires; subclasses that
        // override this must call super.
        isInitialized = true;
        setActivity(activity);
    }

    /**
     * True only when the non-US switch is on and the location code is neither "USA" nor "US". For
     * example, "CA" with the switch on gives true, and any code with the switch off gives false.
     */
    protected boolean isDisabledCountry() {
        return disabledNonUSA && !KaLocationManager.getCountryCode().equals("USA") && !KaLocationManager.getCountryCode().equals("US");
    }

    @Override
    public boolean isReadyToPresentAd() {
        // With a 2.5 second initial delay this answers false until 2500 ms have accumulated, then
        // latches and answers true from then on without checking again.
        if (!hasExceededAvailabilityDelaySecondsInitial) {
            if (elapsedTimeSinceInitialization < this.availabilityDelaySecondsInitial*1000) {
                return false;
            } else {
                hasExceededAvailabilityDelaySecondsInitial = true;
            }
        }
        return true;
    }

    @Override
    public void presentAd() {}

    @Override
    public void onCreate(@NonNull Activity activity, @Nullable Bundle savedInstanceState, @Nullable HashMap<?, ?> customData) {}

    @Override
    public void onResume(@NonNull Activity activity) {}

    @Override
    public void onStart(@NonNull Activity activity) {}

    @Override
    public void onStop(@NonNull Activity activity) {}

    @Override
    public void onPause(@NonNull Activity activity) {}

    @Override
    public void onDestroy(@NonNull Activity activity) {}

    @CallSuper
    @Override
    public void setListener(@Nullable KooAdsProviderListenerOptional listener) {
        kooAdsProviderListener = listener;
    }

    @CallSuper
    @Override
    public void setDatasource(@Nullable KaUserConsentDatasource datasource) {
        userConsentDatasource = datasource;
    }

    @Override
    public void cancelAd() {

    }

    @Override
    public void forceReload() {
        mShouldForceReload = true;
    }

    @Override
    public void setActivity(@Nullable Activity activity) {
        if (activity == null)
        {
            mActivity = null;
        }
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void setApplicationContext(@Nullable Context context) {
        if (context == null)
        {
            mApplicationContext = null;
            return;
        }
        // Stores the application context of whatever is passed, so an activity given here is not
        // itself held.
        mApplicationContext = context.getApplicationContext();
    }

    @Nullable
    protected Context getApplicationContext() {
        return mApplicationContext;
    }

    @CallSuper
    @Override
    public void startPreloadingAds() {
        isAdPreloadingEnabled = true;
    }

    @CallSuper
    @Override
    public void stopPreloadingAds() {
        isAdPreloadingEnabled = false;
    }

    @Override
    public void onAppNewSession() {}

    /**
     * Drives fetching from a periodic tick whose interval is in milliseconds; it returns early
     * until both initializeAdProvider and startPreloadingAds have run.
     */
    @CallSuper
    @Override
    public void updateWithTimeInterval(long interval)
    {
        if (!isInitialized) {
            Log.e(LOG_TAG, "Cannot update: provider not initialized");
            return;
        }

        if (!isAdPreloadingEnabled) {
            Log.e(LOG_TAG, "Cannot update: ad preloading not enabled");
            return;
        }

        elapsedTimeSinceInitialization += interval;

        if (isReadyToPresentAd()) {
            Log.e(LOG_TAG, "Cannot update: ad not ready to present");
            return;
        }

        // After the first request, the wait is measured from the last request: the no-fill retry
        // delay when the last fetch failed, otherwise the refill delay.
        if (hasPerformedFirstAvailabilityCheck) {
            elapsedTimeSinceLastFetch += interval;
            if (didFailToFetchAd) {
                // A 5 second retry delay needs more than 5000 ms. If isCanRequestAds refuses, the
                // counter keeps growing and every later tick tries again.
                if (elapsedTimeSinceLastFetch > noFillRetryDelaySeconds * 1000) {
                    if (isCanRequestAds()) {
                        requestAd();
                        elapsedTimeSinceLastFetch = 0;
                    }
                }
            }
            else {
                if (elapsedTimeSinceLastFetch > showAdRefillDelaySeconds*1000) {
                    if (isCanRequestAds()) {
                        requestAd();
                        elapsedTimeSinceLastFetch = 0;
                    }
                }
            }

        }
        else {
            // The first request needs both request permission and the initial-delay latch; only
            // then does the loop switch to the timed branch above.
            if (isCanRequestAds() && hasExceededAvailabilityDelaySecondsInitial) {
                requestAd();
                elapsedTimeSinceLastFetch = 0;
                hasPerformedFirstAvailabilityCheck = true;
            }
        }
    }

    /**
     * Every key read through an Integer or Double cast must be present, because unboxing a missing
     * value throws NullPointerException; the string fields simply become null when their key is
     * absent. A value of the wrong boxed type, such as an Integer under showAdRefillDelaySeconds,
     * throws ClassCastException.
     */
    @Override
    public void updateData(@NonNull HashMap<?, ?> payload)
    {
        showAdRefillDelaySeconds = (Double)payload.get("showAdRefillDelaySeconds");
        availabilityDelaySecondsInitial = (Double)payload.get("availabilityDelaySecondsInitial");
        configurationValue1 = (String) payload.get("configurationValue1");
        configurationValue2 = (String) payload.get("configurationValue2");
        eventValue = (Double) payload.get("eventValue");
        identifier = (String) payload.get("identifier");
        // Flags arrive as integers and only 1 means true, so 0 and 2 both give false.
        int isEnabledInt = (Integer)payload.get("isEnabled");
        isEnabled = (isEnabledInt == 1);
        int shouldConsumeBeforeRequestingAgainInt = (Integer)payload.get("shouldConsumeBeforeRequestingAgain");
        shouldConsumeBeforeRequestingAgain = (shouldConsumeBeforeRequestingAgainInt == 1);
        lowestSupportedSystemVersion = (Integer) payload.get("lowestSupportedSystemVersion");
        name = (String) payload.get("name");
        noFillRetryDelaySeconds = (Integer) payload.get("noFillRetryDelaySeconds");
        priority = (Integer) payload.get("priority");

        Object disableNonUSAObject = payload.get("disableNonUS");
        Objects.requireNonNull(disableNonUSAObject);
        // The non-US switch arrives as a string and is on only for exactly "1".
        disabledNonUSA = ((String) disableNonUSAObject).equals("1");

        Object countriesObject = payload.get("countries");
        Objects.requireNonNull(countriesObject);
        // Splits on commas without trimming, so "US, CA" gives "US" and " CA"; a missing key
        // throws NullPointerException through requireNonNull.
        countries = ((String) countriesObject).split(",");
    }

    public void requestAd() {
    }

    @NonNull
    @Override
    public KooAdType kooAdType() {
        return KooAdType.KooAdTypeUnset;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public int lowestSupportedSystemVersion() {
        return lowestSupportedSystemVersion;
    }

    @NonNull
    @Override
    public String[] getCountries() {
        // Returns an empty array until updateData has supplied countries.
        if (countries == null)
        {
            return new String[0];
        }
        return countries;
    }

    @NonNull
    @Override
    public HashMap<?, ?> getCustomData() {
        return customData;
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes show through
     * getCustomData.
     */
    @Override
    public void setCustomData(@NonNull HashMap<String, Object> customData) {

        this.customData = customData;
    }

    @Override
    public double getEventValue() {
        return eventValue;
    }

    @NonNull
    @Override
    public String getIdentifier() {
        // The identifier starts as TEST_PROVIDER_IDENTIFIER but becomes null when the payload
        // lacks it, hence the empty-string fallback; getName works the same way.
        if (identifier == null)
        {
            return "";
        }
        return identifier;
    }

    @NonNull
    @Override
    public String getName() {
        if (name == null)
        {
            return "";
        }
        return name;
    }

    @Override
    public double getNoFillRetryDelay() {
        // Converts seconds to milliseconds, so 5 gives 5000.
        return noFillRetryDelaySeconds * 1000;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @NonNull
    @Override
    public HashMap<String, String> hashMapValue() {
        return new HashMap<>(0);
    }

    /**
     * Consumes a pending forceReload only when a fetch has failed, because the && skips
     * isCanRequestAds otherwise.
     */
    protected boolean isDidFailToFetchAdAndCanRequestAd() {
        return didFailToFetchAd && isCanRequestAds();
    }

    public boolean isShouldConsumeBeforeRequestingAgain() {
        return shouldConsumeBeforeRequestingAgain;
    }

    public final void setConfigurationValue1(@Nullable String configurationValue1) {
        this.configurationValue1 = configurationValue1;
    }

    @Nullable
    public final String getConfigurationValue1() {
        return configurationValue1;
    }

    public final void setConfigurationValue2(@Nullable String configurationValue2) {
        this.configurationValue2 = configurationValue2;
    }

    @Nullable
    public final String getConfigurationValue2() {
        return configurationValue2;
    }

    /**
     * Unlike the first two configuration values, updateData never sets this one; only this setter
     * does.
     */
    public void setConFigurationValue3(@Nullable String configurationValue3) {
        this.conFigurationValue3 = configurationValue3;
    }

    @Nullable
    public String getConFigurationValue3() {
        return this.conFigurationValue3;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setCanRequestAds(boolean canRequestAds) {
        this.canRequestAds = canRequestAds;
    }

    @Override
    public void updateUserDidProvideConsent(boolean didProvideConsent) {

    }
}
