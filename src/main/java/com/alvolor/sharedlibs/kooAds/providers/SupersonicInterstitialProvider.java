/*
 * Serves interstitials through the static x API, with this provider registered as its listener
 * through interface k. initializeAdProvider stores the activity, applies stored consent, and
 * starts an AsyncTask. That task gets a string from x.a on a background thread, substitutes c_2's
 * value when the string is empty, and then calls initIronSource on the main thread. Until
 * initIronSource finishes, requestAd and isReadyToPresentAd return early. After that, requestAd
 * calls x.j when nothing is ready, and the listener callbacks reopen requests, record failures and
 * forward events. Load error 526 sets mHasReachedCap, which no shown code clears, so
 * isReadyToPresentAd returns false from then on.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import c.d.c.w0.k;
import c.d.c.x;
import c.e.e.z.b.l;

import com.alvolor.plexiword.j.c_2;

import java.lang.ref.WeakReference;

public class SupersonicInterstitialProvider extends KooAdsInterstitialProvider implements k {

    /**
     * Set only at the end of initIronSource; it gates both requestAd and isReadyToPresentAd.
     */
    private boolean mHasFinishedInitializing = false;
    /**
     * Latched to true by load error 526.
     */
    private boolean mHasReachedCap;
    /**
     * Holds the most recent result computed by isReadyToPresentAd.
     */
    private boolean mAdAvailable;

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);

        this.setActivity(activity);

        // Consent is applied before the init task starts, so the x calls in
        // updateUserDidProvideConsent run ahead of x.b.
        c.e.e.j0.b consentDatasource = userConsentDatasource;
        if (consentDatasource != null) {
            updateUserDidProvideConsent(consentDatasource.a(this));
        }
        startIronSourceInitTask();
    }

    @Override
    public boolean isReadyToPresentAd() {
        if (!super.isReadyToPresentAd()) {
            return false;
        }

        if (!mHasFinishedInitializing) {
            return false;
        }

        if (mHasReachedCap) {
            return false;
        }

        boolean result = isIronsourceInterstitialReady();
        mAdAvailable = result;
        return result;
    }

    @Override
    public void presentAd() {
        super.presentAd();
        this.kooAdsProviderListener.a(this, null);

        // presentAd asks x directly instead of calling isReadyToPresentAd, so the init and 526
        // checks do not apply here.
        if (isIronsourceInterstitialReady()) {
            showIronsourceInterstitial();
        } else {
            this.kooAdsProviderListener.d(this, null, l.KooAdsProviderErrorNotReadyToPresent);
        }
    }

    @Override
    protected void requestAd() {
        super.requestAd();

        if (!mHasFinishedInitializing) {
            return;
        }

        if (!this.isReadyToPresentAd()) {
            createSupersonicInterstitialAd();
        }
    }

    @Override
    public void updateUserDidProvideConsent(boolean userDidProvideConsent) {
        super.updateUserDidProvideConsent(userDidProvideConsent);

        // Consent is passed straight to x.m, and "do_not_sell" gets the inverse value: consent
        // gives "false" and refusal gives "true".
        x.m(userDidProvideConsent);
        x.r("do_not_sell", userDidProvideConsent ? "false" : "true");
    }

    //region Internal Methods
    private void createSupersonicInterstitialAd() {
        // Requests stay closed until onInterstitialAdLoadFailed or onInterstitialAdClosed opens
        // them; onInterstitialAdReady leaves them closed.
        this.setCanRequestAds(false);
        x.j();
    }

    /**
     * Initialize ironsource sdk
     * @param appKey
     * @param userId
     */
    private void initIronSource(String appKey, String userId) {
        // The appKey parameter is not read here; x.b receives configurationValue1 instead, and
        // userId goes to x.t before the listener is registered.
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        //Dynamic user id //Optional
        x.t(userId);


        //should be set before the init request
        x.p(this);

        // init Interstitial
        x.b(activity, configurationValue1, x.a.INTERSTITIAL);

        // These flags are set as soon as x.b returns, without waiting for any callback.
        mHasFinishedInitializing = true;
        setCanRequestAds(true);
    }

    private boolean isIronsourceInterstitialReady() {
        return x.f();
    }

    private void showIronsourceInterstitial() {
        x.w();
    }
    //endregion Internal Methods

    //region ISInterstitialAdListener Implementation
    @Override
    public void onInterstitialAdReady() {
        didFailToFetchAd = false;
        this.kooAdsProviderListener.b(this, null);
    }

    @Override
    public void onInterstitialAdLoadFailed(c.d.c.t0.b error) {
        // On code 526, listener i is told and mHasReachedCap is set. The general failure path
        // still runs afterwards, so g receives "526" as well.
        if (error.a() == 526) {
            this.kooAdsProviderListener.i(this, null);
            mHasReachedCap = true;
        }
        setCanRequestAds(true);
        didFailToFetchAd = true;
        this.kooAdsProviderListener.g(this, Integer.toString(error.a()));
    }

    @Override
    public void onInterstitialAdOpened() { }

    @Override
    public void onInterstitialAdClosed() {
        setCanRequestAds(true);
        this.kooAdsProviderListener.e(this, this.customData);
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        this.kooAdsProviderListener.f(this, this.customData);
    }

    @Override
    public void onInterstitialAdShowFailed(c.d.c.t0.b error) {
        this.kooAdsProviderListener.d(this, this.customData, l.KooAdsProviderErrorInternal);
    }

    @Override
    public void onInterstitialAdClicked() { }
    //endregion ISInterstitialAdListener Implementation

    /**
     * Get instanceid
     * @return returns a null string if the instance id is empty, "na" or does not exist
     * else return the valid instance id
     */
    @Nullable
    private String getInstanceId() {
        String instanceId = this.configurationValue2;
        if (instanceId == null || instanceId.equals("") || instanceId.equals("na")) {
            return null;
        } else {
            return instanceId;
        }
    }

    //region iron source utils
    private void startIronSourceInitTask() {
        // The task holds the provider only through a weak reference, so a pending task does not
        // keep it alive; the app key is captured now from configurationValue1.
        new IronSourceInitTask(new WeakReference<SupersonicInterstitialProvider>(this), this.configurationValue1).execute();
    }

    /**
     * AsyncTask getting the advertisement id.
     */
    private static class IronSourceInitTask extends AsyncTask<Void, Void, String> {
        private WeakReference<SupersonicInterstitialProvider> supersonicInterstitialProviderWeakReference;
        private String appKey = "";

        private IronSourceInitTask(WeakReference<SupersonicInterstitialProvider> weakReference, String appKey) {
            this.supersonicInterstitialProviderWeakReference = weakReference;
            this.appKey = appKey;
        }

        protected String doInBackground(Void... urls) {
            SupersonicInterstitialProvider provider = this.supersonicInterstitialProviderWeakReference.get();
            // If the provider or its activity is gone when the task runs, the result is an empty
            // string, which onPostExecute replaces with c_2's value.
            Activity activity = provider != null ? provider.getActivity() : null;
            if (activity != null) {
                return x.a(activity);
            } else {
                return "";
            }
        }

        protected void onPostExecute(String result) {
            if (TextUtils.isEmpty(result)) {
                result = c_2.c().a();
            }

            // Initialization is skipped if the provider has been collected in the meantime;
            // otherwise it runs on the main thread, where onPostExecute is called.
            SupersonicInterstitialProvider provider = supersonicInterstitialProviderWeakReference.get();
            if (provider != null) {
                provider.initIronSource(appKey, result);
            }
        }
    }

    //endregion iron source utils
}
