/*
 * Drives an interstitial ad for the placement in configurationValue2 through the x and c_2 calls,
 * and reports each outcome to kooAdsProviderListener. initializeAdProvider starts
 * IronSourceInitTask, which gets an id from x.a on a background thread and then calls
 * initIronSource on the main thread. initIronSource registers this object as the callback target
 * and sets mHasFinishedInitializing. After that, requestAd starts a load through
 * createSupersonicInterstitialAd. The load callbacks update the shared flags mAdAvailable,
 * hasStartedLoad and hasLoadFailed, and isReadyToPresentAd reads them. presentAd checks readiness
 * again with x.d before it shows the ad.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import c.d.c.w0.g;
import c.d.c.x;
import c.e.e.k0.f_2;
import c.e.e.z.b.l;
import c.e.e.z.c.c_2;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SupersonicInterstitialUpdatedProvider extends KooAdsInterstitialProvider implements g, c.e.e.j0.a {

    private static final String TAG = "ISInterstitial";
    /**
     * Set to true only in initIronSource. Until then, requestAd returns early and
     * isReadyToPresentAd reports false.
     */
    private boolean mHasFinishedInitializing = false;
    /**
     * True from the start of a load until onInterstitialAdReady or onInterstitialAdLoadFailed
     * arrives. While it is true, isReadyToPresentAd reports false.
     */
    private boolean hasStartedLoad;
    /**
     * Set by the load-failed callback and cleared when the next load starts, so a later requestAd
     * can retry.
     */
    private boolean hasLoadFailed;
    private boolean mAdAvailable;

    /**
     * Holds the provider only through a WeakReference, so the background work does not keep the
     * provider alive. If the provider has been collected, both steps do nothing.
     */
    private static class IronSourceInitTask extends AsyncTask<Void, Void, String> {

        private String appKey = "";
        private WeakReference<SupersonicInterstitialUpdatedProvider> supersonicInterstitialProviderWeakReference;

        private IronSourceInitTask(WeakReference<SupersonicInterstitialUpdatedProvider> supersonicInterstitialProviderWeakReference, String appKey) {
            super();
            this.supersonicInterstitialProviderWeakReference = supersonicInterstitialProviderWeakReference;
            this.appKey = appKey;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays empty when the provider or its activity is gone. onPostExecute treats empty as
            // missing and uses the fallback id.
            String advertisingId = "";
            SupersonicInterstitialUpdatedProvider provider = this.supersonicInterstitialProviderWeakReference.get();
            Activity activity = provider == null ? null : provider.getActivity();

            if (activity != null) {
                advertisingId = x.a(activity);
            }

            return advertisingId;
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            String userUniqueId;
            // TextUtils.isEmpty is true for both null and "". In either case the id comes from
            // c.e.e.t.a.b() instead.
            if (TextUtils.isEmpty(advertisingId)) {
                userUniqueId = c.e.e.t.a.b();
            } else {
                userUniqueId = advertisingId;
            }
            // Read the reference again, because the provider may have been collected between the
            // background step and this main-thread step.
            SupersonicInterstitialUpdatedProvider provider = this.supersonicInterstitialProviderWeakReference.get();
            if (provider != null) {
                provider.initIronSource(appKey, userUniqueId);
            }
        }
    }

    private void startIronSourceInitTask() {
        IronSourceInitTask initTask = new IronSourceInitTask(new WeakReference<>(this), configurationValue1);
        initTask.execute();
    }

    /**
     * Runs on the main thread from onPostExecute. With no activity it returns before setting
     * mHasFinishedInitializing, so later requestAd calls keep returning early. The appKey argument
     * is not read; x.c receives configurationValue1 directly.
     */
    private void initIronSource(String appKey, String advertisingId) {

        Activity activity = this.getActivity();

        if (activity == null) {
            return;
        }

        x.t(advertisingId);
        c_2.a(configurationValue2, this);
        x.c(activity, configurationValue1, x.a.INTERSTITIAL);
        this.mHasFinishedInitializing = true;
        // Requests are opened only after the callback registration and the x.c call have run.
        this.setCanRequestAds(true);
    }

    /**
     * presentAd uses this live check rather than the cached mAdAvailable flag.
     */
    private boolean isIronsourceInterstitialReady() {
        return x.d(configurationValue2);
    }

    private void showIronsourceInterstitial() {
        f_2.b(TAG, "showIronsourceInterstitial");
        x.u(configurationValue2);
    }

    /**
     * Blocks further requests and clears availability before calling x.h. The flags are then set
     * so that isReadyToPresentAd reports false until a load callback resolves them.
     */
    private void createSupersonicInterstitialAd() {
        this.setCanRequestAds(false);
        f_2.b(TAG, "load interstitial ad " + configurationValue2);
        this.mAdAvailable = false;
        x.h(configurationValue2);
        hasStartedLoad = true;
        hasLoadFailed = false;
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        setActivity(activity);
        this.startIronSourceInitTask();
    }

    @Override
    public boolean isReadyToPresentAd() {

        if (!super.isReadyToPresentAd()) {
            return false;
        }

        if (!mHasFinishedInitializing) {
            return false;
        }

        if (this.hasStartedLoad) {
            return false;
        }

        if (this.hasLoadFailed) {
            return false;
        }

        return this.mAdAvailable;
    }

    @Override
    public void presentAd() {
        super.presentAd();

        // Called before the readiness check, so listener.a fires on both the show path and the
        // error path.
        kooAdsProviderListener.a(this, null);

        if (this.isIronsourceInterstitialReady()) {
            this.showIronsourceInterstitial();
        } else {
            // The error path sends a fresh map holding only the details entry, not
            // this.customData.
            HashMap<String, String> customData = new HashMap<>();
            customData.put("details", "Not ready to present Ad");
            this.kooAdsProviderListener.d(this, customData, l.KooAdsProviderErrorNotReadyToPresent);
        }
    }

    @Override
    public void onInterstitialAdReady(String s) {
        f_2.b(TAG, " onInterstitialAdReady " + s);

        // Does not reopen requests. In this class, setCanRequestAds(true) is called only after
        // init, a failed load or a closed ad.
        this.hasStartedLoad = false;
        this.didFailToFetchAd = false;
        this.mAdAvailable = true;
    }

    @Override
    public void onInterstitialAdLoadFailed(String s, c.d.c.t0.b iSError) {
        f_2.b(TAG, " onInterstitialAdLoadFailed " + s + " " + iSError.b() + " " + iSError.a());

        this.mAdAvailable = false;
        // Reopening requests and clearing hasLoadFailed on the next load lets a later requestAd
        // retry after this failure.
        this.setCanRequestAds(true);
        this.didFailToFetchAd = true;

        this.hasStartedLoad = false;
        this.hasLoadFailed = true;
    }

    @Override
    public void onInterstitialAdOpened(String s) {
        kooAdsProviderListener.f(this, null);
        f_2.b(TAG, " onInterstitialAdOpened " + s);
        // Once the ad opens, isReadyToPresentAd reports false until another load completes.
        this.mAdAvailable = false;
    }

    @Override
    public void onInterstitialAdClosed(String s) {
        this.setCanRequestAds(true);
        this.mAdAvailable = false;
        this.kooAdsProviderListener.e(this, this.customData);
        f_2.b(TAG, " onInterstitialAdClosed " + s);
    }

    @Override
    public void onInterstitialAdShowFailed(String s, c.d.c.t0.b iSError) {
        f_2.b(TAG, " onInterstitialAdShowFailed " + s + " : " + iSError.b());

        // this.customData must be null or a HashMap<String, String> for this cast to work. The
        // details entry is written into that same map, which is then passed to the listener.
        HashMap<String, String> customData = (HashMap<String, String>) this.customData;
        if (customData != null) {
            customData.put("details", iSError.b());
        }

        this.kooAdsProviderListener.d(this, this.customData, l.KooAdsProviderErrorInternal);
    }

    @Override
    public void onInterstitialAdClicked(String s) {
        f_2.b(TAG, " onInterstitialAdClicked " + s);
    }

    @Override
    protected void requestAd() {
        super.requestAd();

        // Returns before initialization finishes, because x.h must not be called before
        // initIronSource has run.
        if (!mHasFinishedInitializing) {
            return;
        }

        boolean isReady = this.isReadyToPresentAd();

        // A load starts only when isReadyToPresentAd is false, whether from a missing ad, a load
        // already started, or an earlier failure.
        if (!isReady) {
            this.createSupersonicInterstitialAd();
        }
    }

    @Override
    public void updateUserDidProvideConsent(boolean userDidProvideConsent) {
        super.updateUserDidProvideConsent(userDidProvideConsent);
        x.m(userDidProvideConsent);
        // The do_not_sell value is the inverse of consent as a string: consent true gives "false",
        // and consent false gives "true".
        x.r("do_not_sell", userDidProvideConsent ? "false" : "true");
    }
}
