/*
 * Presents a rewarded video through the x calls, which take no placement argument here. The weakly
 * held IronSourceInitTask gets an id from x.a on a background thread, falls back to c_2.c().a()
 * when that is empty, and then calls initIronSource on the main thread. initIronSource registers
 * this object with x.s and calls x.b for REWARDED_VIDEO. Nothing here starts a load. Instead,
 * isReadyToPresentAd polls x.g and caches a positive answer in mAdAvailable, and the open and
 * show-failed callbacks clear that cache. hasReachedCap blocks readiness from a show failure with
 * code 526 until onAppNewSession runs.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import c.d.c.v0.l;
import c.d.c.w0.t;
import c.d.c.x;

import com.alvolor.plexiword.j.c_2;

import java.lang.ref.WeakReference;

public class SupersonicVideoProvider extends KooAdsVideoProvider implements t {

    private boolean mAdAvailable;
    private boolean mHasFinishedInitializing = false;
    /**
     * Set only by a show failure with error code 526, and cleared only by onAppNewSession.
     */
    private boolean hasReachedCap;

    private static class IronSourceInitTask extends AsyncTask<Void, Void, String> {

        private String appKey = "";
        private WeakReference<SupersonicVideoProvider> supersonicVideoProviderWeakReference;

        private IronSourceInitTask(WeakReference<SupersonicVideoProvider> supersonicVideoProviderWeakReference, String appKey) {
            super();
            this.supersonicVideoProviderWeakReference = supersonicVideoProviderWeakReference;
            this.appKey = appKey;
        }

        @Override
        protected String doInBackground(Void... params) {
            String advertisingId = "";
            SupersonicVideoProvider provider = this.supersonicVideoProviderWeakReference.get();
            Activity activity = provider != null ? provider.getActivity() : null;

            if (activity != null) {
                advertisingId = x.a(activity);
            }

            return advertisingId;
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            String userUniqueId;
            // An empty or null id from the background step is replaced by c_2.c().a().
            if (TextUtils.isEmpty(advertisingId)) {
                userUniqueId = c_2.c().a();
            } else {
                userUniqueId = advertisingId;
            }
            SupersonicVideoProvider provider = this.supersonicVideoProviderWeakReference.get();
            if (provider != null) {
                provider.initIronSource(appKey, userUniqueId);
            }
        }
    }

    private void startIronSourceInitTask() {
        SupersonicVideoProvider.IronSourceInitTask initTask = new SupersonicVideoProvider.IronSourceInitTask(new WeakReference<>(this), this.configurationValue1);
        initTask.execute();
    }

    /**
     * Returns without marking initialization done when there is no activity, so isReadyToPresentAd
     * keeps reporting false. x.b receives configurationValue1, not the appKey argument.
     */
    private void initIronSource(String appKey, String advertisingId) {

        Activity activity = this.getActivity();

        if (activity == null) {
            return;
        }

        x.t(advertisingId);
        x.s(this);
        x.b(activity, configurationValue1, x.a.REWARDED_VIDEO);
        this.mHasFinishedInitializing = true;
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        setActivity(activity);
        // Consent is applied here, before the init task is started. So x.m and the do_not_sell
        // value are set before x.b runs later in onPostExecute.
        c.e.e.j0.b userConsentDatasource = this.userConsentDatasource;
        if (userConsentDatasource != null) {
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

        // A cached true skips the poll. When the cache is false, each call asks x.g and keeps a
        // true answer. For example, the first call gets false from x.g and returns false; a later
        // call gets true and caches it until the ad opens or a show fails.
        if (!this.mAdAvailable) {
            this.mAdAvailable = x.g();
        }

        return this.mAdAvailable;
    }

    @Override
    public void presentAd() {
        kooAdsProviderListener.a(this, null);

        // Asks x.g directly instead of trusting the cached flag, because availability may have
        // changed since isReadyToPresentAd ran.
        boolean hasAds = x.g();

        if (hasAds) {
            x.x();
        } else{
            kooAdsProviderListener.d(this, null, c.e.e.z.b.l.KooAdsProviderErrorNotReadyToPresent);
            // Clearing the cache makes the next isReadyToPresentAd poll x.g again.
            this.mAdAvailable = false;
        }
    }

    @Override
    public void onAppNewSession() {
        this.hasReachedCap = false;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        this.kooAdsProviderListener.f(this, null);
        this.mAdAvailable = false;
    }

    public void onRewardedVideoAdStarted() {

    }

    public void onRewardedVideoAdEnded() {

    }

    @Override
    public void onRewardedVideoAdRewarded(l placement) {
        // Forwards the reward with no data and an amount of 0. The placement argument is not read.
        this.kooAdsProviderListener.c(this, null, 0);
    }

    @Override
    public void onRewardedVideoAdShowFailed(c.d.c.t0.b error) {
        // Only error code 526 triggers listener.i and sets hasReachedCap. Every failure, including
        // 526, then also reaches listener.d below.
        if (error.a() == 526) {
            this.kooAdsProviderListener.i(this, null);
            this.hasReachedCap = true;
        }

        //No ad is actually ready at this point, if an error is presented, try again on the fetchAd
        this.mAdAvailable = false;

        this.kooAdsProviderListener.d(this, null, c.e.e.z.b.l.KooAdsProviderErrorInternal);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        this.kooAdsProviderListener.e(this, null);
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        // Passes each availability change straight to the listener: b when available, g when not.
        // mAdAvailable is not updated here.
        if (available) {
            this.kooAdsProviderListener.b(this, null);
        } else {
            this.kooAdsProviderListener.g(this, null);
        }
    }

    @Override
    public void onRewardedVideoAdClicked(l placement) {

    }

    @Override
    public int lowestSupportedSystemVersion() {
        // Never returns below 11. For example, a stored value of 9 gives 11, and a stored value of
        // 14 gives 14.
        return Math.max(11, this.lowestSuppertedSystemVersion);
    }

    @Override
    public void updateUserDidProvideConsent(boolean userDidProvideConsent) {
        super.updateUserDidProvideConsent(userDidProvideConsent);
        x.m(userDidProvideConsent);
        x.r("do_not_sell", userDidProvideConsent ? "false" : "true");
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        // The activity is forwarded to x.k after the base class has handled the pause.
        x.k(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // The activity is forwarded to x.l after the base class has handled the resume.
        x.l(activity);
    }
}
