/*
 * Presents a rewarded video keyed by the placement in configurationValue2. The init task gets an
 * id from x.a on a background thread, falls back to c_2.c().a() from the plexiword package when
 * that is empty, and then calls initIronSource on the main thread. initIronSource registers this
 * object through c_2.b for that placement and calls x.c for REWARDED_VIDEO. requestAd starts a
 * load with x.i only when the provider is initialized and not ready. Every callback receives a
 * videoName and acts only when it equals configurationValue2. mAdAvailable caches a positive x.e
 * poll, and hasReachedCap, set by show failure 526, blocks readiness until onAppNewSession.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import c.d.c.w0.h;
import c.d.c.x;
import c.e.e.k0.f_2;
import c.e.e.z.b.l;
import c.e.e.z.c.c_2;

import java.lang.ref.WeakReference;

public class SupersonicVideoUpdatedProvider extends KooAdsVideoProvider implements h {

    private boolean mAdAvailable;
    private boolean mHasFinishedInitializing = false;
    /**
     * Set by a show failure with code 526 for this placement, and cleared only by onAppNewSession.
     */
    private boolean hasReachedCap;

    private static class IronSourceInitTask extends AsyncTask<Void, Void, String> {

        private String appKey = "";
        private WeakReference<SupersonicVideoUpdatedProvider> supersonicVideoProviderWeakReference;

        private IronSourceInitTask(WeakReference<SupersonicVideoUpdatedProvider> supersonicVideoProviderWeakReference, String appKey) {
            super();
            this.supersonicVideoProviderWeakReference = supersonicVideoProviderWeakReference;
            this.appKey = appKey;
        }

        @Override
        protected String doInBackground(Void... params) {
            String advertisingId = "";
            SupersonicVideoUpdatedProvider provider = this.supersonicVideoProviderWeakReference.get();
            Activity activity = provider != null ? provider.getActivity() : null;

            if (activity != null) {
                advertisingId = x.a(activity);
            }

            return advertisingId;
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            String userUniqueId;
            if (TextUtils.isEmpty(advertisingId)) {
                // Fully qualified because the imported c_2 in this class is a different class, the
                // one used in initIronSource.
                userUniqueId = com.alvolor.plexiword.j.c_2.c().a();
            } else {
                userUniqueId = advertisingId;
            }
            SupersonicVideoUpdatedProvider provider = this.supersonicVideoProviderWeakReference.get();
            if (provider != null) {
                provider.initIronSource(appKey, userUniqueId);
            }
        }
    }

    private void startIronSourceInitTask() {
        SupersonicVideoUpdatedProvider.IronSourceInitTask initTask = new SupersonicVideoUpdatedProvider.IronSourceInitTask(new WeakReference<>(this), configurationValue1);
        initTask.execute();
    }

    /**
     * With no activity it returns before setting mHasFinishedInitializing, so requestAd keeps
     * returning early. The appKey argument is not read.
     */
    private void initIronSource(String appKey, String advertisingId) {

        Activity activity = this.getActivity();

        if (activity == null) {
            return;
        }

        x.t(advertisingId);
        c_2.b(configurationValue2, this);
        x.c(activity, configurationValue1, x.a.REWARDED_VIDEO);
        this.mHasFinishedInitializing = true;
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        setActivity(activity);
        f_2.b(this.identifier, "initializeAdProvider : " + this);
        c.e.e.j0.b userConsentDatasource = this.userConsentDatasource;
        if (userConsentDatasource != null) {
            // Consent is pushed to x.m and do_not_sell before the init task runs, so it is in
            // place before x.c is called.
            updateUserDidProvideConsent(userConsentDatasource.a(this));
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

        if (this.hasReachedCap) {
            return false;
        }

        if (!this.mAdAvailable) {
            // Polls x.e for this placement only while the cache is false, and keeps a true answer
            // until the ad opens or a show fails.
            this.mAdAvailable = x.e(configurationValue2);
        }

        return this.mAdAvailable;
    }

    @Override
    public void presentAd() {
        kooAdsProviderListener.a(this, null);

        // Checks live availability for the placement instead of the cached flag.
        boolean hasAds = x.e(configurationValue2);

        if (hasAds) {
            x.v(configurationValue2);
        } else{
            kooAdsProviderListener.d(this, null, l.KooAdsProviderErrorNotReadyToPresent);
            this.mAdAvailable = false;
        }
    }

    @Override
    public void onAppNewSession() {
        this.hasReachedCap = false;
    }

    @Override
    public int lowestSupportedSystemVersion() {
        // Never returns below 11. For example, a stored value of 9 gives 11, and a stored value of
        // 16 gives 16.
        return Math.max(11, this.lowestSuppertedSystemVersion);
    }

    @Override
    public void updateUserDidProvideConsent(boolean userDidProvideConsent) {
        super.updateUserDidProvideConsent(userDidProvideConsent);
        x.m(userDidProvideConsent);
        // Consent true sends "false" for do_not_sell, and consent false sends "true".
        x.r("do_not_sell", userDidProvideConsent ? "false" : "true");
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        x.k(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        x.l(activity);
    }

    @Override
    public void onRewardedVideoAdLoadSuccess(String videoName) {
        f_2.b(this.identifier, "onRewardedVideoAdLoadSuccess : " + videoName);

        // videoName must not be null, because equals is called on it. A successful load only
        // notifies listener.b; mAdAvailable is filled later by the x.e poll.
        if (videoName.equals(configurationValue2)) {
            this.kooAdsProviderListener.b(this, null);
        }
    }

    @Override
    public void onRewardedVideoAdLoadFailed(String videoName, c.d.c.t0.b error) {
        f_2.b(this.identifier, "onRewardedVideoAdLoadFailed : " + videoName + " " + error.b() + " " + error.a());

        // A failed load for another placement is logged but not reported to the listener.
        if (videoName.equals(configurationValue2)) {
            this.kooAdsProviderListener.g(this, null);
        }
    }

    @Override
    public void onRewardedVideoAdOpened(String videoName) {
        f_2.b(this.identifier, "onRewardedVideoAdOpened " + videoName);

        // Once the ad for this placement opens, the cache is cleared so readiness is polled again.
        if (videoName.equals(configurationValue2)) {
            this.kooAdsProviderListener.f(this, null);
            this.mAdAvailable = false;
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(String videoName, c.d.c.t0.b error) {
        f_2.b(this.identifier, "onRewardedVideoAdShowFailed : " + videoName + error.a() + " " + error.b());

        if (videoName.equals(configurationValue2)) {
            // Only code 526 triggers listener.i and sets hasReachedCap. Every matching failure
            // then also reaches listener.d.
            if (error.a() == 526) {
                this.kooAdsProviderListener.i(this, null);
                this.hasReachedCap = true;
            }

            //No ad is actually ready at this point, if an error is presented, try again on the fetchAd
            this.mAdAvailable = false;

            this.kooAdsProviderListener.d(this, null, l.KooAdsProviderErrorInternal);
        }
    }

    @Override
    public void onRewardedVideoAdClicked(String videoName) {
        f_2.b(this.identifier, "onRewardedVideoAdClicked : " + videoName);
    }

    @Override
    public void onRewardedVideoAdClosed(String videoName) {
        f_2.b(this.identifier, "onRewardedVideoAdClosed : " + videoName);
        if (videoName.equals(configurationValue2)) {
            this.kooAdsProviderListener.e(this, null);
        }
    }

    @Override
    public void onRewardedVideoAdRewarded(String videoName) {
        f_2.b(this.identifier, "onRewardedVideoAdRewarded : " + videoName);
        // Forwards the reward for this placement with no data and an amount of 0.
        if (videoName.equals(configurationValue2)) {
            this.kooAdsProviderListener.c(this, null, 0);
        }
    }

    @Override
    protected void requestAd() {
        // The base class runs first. The early return below keeps x.i from being called before
        // initIronSource has run.
        super.requestAd();

        if (!mHasFinishedInitializing) {
            return;
        }

        boolean isReady = this.isReadyToPresentAd();

        if (!isReady) {
            // Blocks further requests and clears the cache before starting the x.i load. For
            // example, when not ready, canRequestAds becomes false and x.i(configurationValue2)
            // runs. Nothing in this class sets canRequestAds back to true.
            this.setCanRequestAds(false);
            this.mAdAvailable = false;
            x.i(configurationValue2);
        }
    }

}
