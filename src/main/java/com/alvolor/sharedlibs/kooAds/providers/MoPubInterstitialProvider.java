/*
 * Drives MoPub interstitials for the shared provider framework, with the provider itself acting as
 * the SDK listener. Once the MoPub SDK is initialized and no ready ad exists, requestAd builds and
 * loads a new MoPubInterstitial on the main thread. Each successful load registers a cancel
 * runnable through c.e.e.z.a.a().d. If that runnable runs while nothing is on screen, it discards
 * the ad and marks a fetch failure, and it is unregistered once the ad is shown or torn down.
 * onDestroy releases an unshown ad only for the activity that built it, and onResume reopens
 * requests after such a teardown. setActivity stores only GameScreenVC instances.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import c.e.e.z.b.l;

import com.alvolor.plexiword.activities.GameScreenVC;
import com.alvolor.plexiword.h.r;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.ref.WeakReference;

public class MoPubInterstitialProvider extends KooAdsInterstitialProvider implements MoPubInterstitial.InterstitialAdListener {
    /**
     * The runnable created on each load that discards a loaded but unshown ad; null when none is
     * pending.
     */
    private Runnable cancelHandler;
    private MoPubInterstitial mMoPubInterstitialAd;
    /**
     * True from onInterstitialShown until onInterstitialDismissed; while it is set, neither the
     * cancel runnable nor onDestroy touches the ad.
     */
    private boolean isShowing = false;
    /**
     * Set when onDestroy discards a loaded ad; onResume reads it to reopen requests.
     */
    private boolean gotDestroyed = false;

    /**
     * Holds the activity that built the current ad without keeping it alive. It starts empty, so
     * onDestroy returns early until the first build has been posted.
     */
    private WeakReference<Activity> initializedWithActivity = new WeakReference<>(null);

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);

        r.c().b(activity, configurationValue1);
        setCanRequestAds(true);
        setActivity(activity);
    }

    @Override
    public void presentAd() {
        kooAdsProviderListener.a(this, null);

        if (isReadyToPresentAd()) {
            // show is wrapped so that an SDK exception becomes an internal error for the listener
            // and is logged through c.e.e.v.a instead of escaping.
            try {
                mMoPubInterstitialAd.show();
            } catch (Exception e) {
                kooAdsProviderListener.d(this, customData, l.KooAdsProviderErrorInternal);
                c.e.e.v.a.j().q("MoPub Interstitial Provider Error", "Error on presentAd", e);
            }
        } else {
            this.kooAdsProviderListener.d(this, customData, l.KooAdsProviderErrorNotReadyToPresent);
        }
    }

    @Override
    public boolean isReadyToPresentAd() {
        if (!super.isReadyToPresentAd()) {
            return false;
        }

        if (mMoPubInterstitialAd != null) {
            return mMoPubInterstitialAd.isReady();
        }

        return false;
    }

    @Override
    protected void requestAd() {
        super.requestAd();

        // A request made before MoPub finishes initializing is dropped without closing requests,
        // so a later call can still go through.
        if (!MoPub.isSdkInitialized()) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (!this.isReadyToPresentAd()) {
            this.createNewMoPubInterstitialAd();
        }
    }

    //region MoPubInterstitialAdListener Implementation
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        didFailToFetchAd = false;
        // If this runs while no ad is on screen, it destroys the loaded ad, reopens requests and
        // marks a fetch failure so the framework can request again.
        cancelHandler = new Runnable() {
            @Override
            public void run() {
                if (isShowing) {
                    return;
                }

                if (mMoPubInterstitialAd != null) {
                    mMoPubInterstitialAd.destroy();
                    mMoPubInterstitialAd.setInterstitialAdListener(null);
                    mMoPubInterstitialAd = null;
                }
                setCanRequestAds(true);
                didFailToFetchAd = true;

            }
        };
        c.e.e.z.a.a().d(cancelHandler);
        this.kooAdsProviderListener.b(this, null);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        setCanRequestAds(true);
        didFailToFetchAd = true;
        this.kooAdsProviderListener.g(this, errorCode.toString());
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        this.kooAdsProviderListener.f(this, customData);
        isShowing = true;

        // Once the ad is shown, the pending cancel runnable is unregistered so the on-screen ad
        // cannot be discarded.
        if (cancelHandler != null) {
            c.e.e.z.a.a().e(cancelHandler);
            cancelHandler = null;
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        this.kooAdsProviderListener.e(this, customData);
        setCanRequestAds(true);
        isShowing = false;
    }
    //endregion MoPubInterstitialAdListener Implementation

    //region KooAdsProvider Lifecycle Methods

    @Override
    public void updateUserDidProvideConsent(boolean userDidProvideConsent) {
        super.updateUserDidProvideConsent(userDidProvideConsent);

        // Consent is forwarded only when MoPub's manager exists. A refusal first forces GDPR to
        // apply, so the revoke takes effect even where GDPR would not otherwise be applied.
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        if (personalInfoManager == null) {
            return;
        }

        if (userDidProvideConsent) {
            personalInfoManager.grantConsent();
        } else {
            personalInfoManager.forceGdprApplies();
            personalInfoManager.revokeConsent();
        }
    }

    @Override
    public void onResume(Activity activity) {
        //reinitialize our moPub if it got destroyed
        if (gotDestroyed && mMoPubInterstitialAd == null) {
            gotDestroyed = false;
            setCanRequestAds(true);
            didFailToFetchAd = false;
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);

        WeakReference<Activity> activityWeakReference = initializedWithActivity;

        // The ad is bound to the activity that built it, so the destruction of any other activity
        // is ignored.
        if (activityWeakReference.get() != activity) {
            return;
        }

        if (mMoPubInterstitialAd == null) {
            return;
        }

        // An ad that is currently on screen is left alone, as is the case where there is nothing
        // to release.
        if (isShowing) {
            return;
        }

        if (cancelHandler != null) {
            c.e.e.z.a.a().e(cancelHandler);
            cancelHandler = null;
        }

        mMoPubInterstitialAd.destroy();
        mMoPubInterstitialAd.setInterstitialAdListener(null);
        mMoPubInterstitialAd = null;

        // If the provider is already in a failed state that can request again, the teardown needs
        // no notice. Otherwise it is flagged for onResume and reported through h.
        if (isDidFailToFetchAdAndCanRequestAd()) {
            return;
        }

        gotDestroyed = true;
        this.kooAdsProviderListener.h(this);
    }
    //endregion KooAdsProvider Lifecycle Methods



    //region Internal Methods
    private void createNewMoPubInterstitialAd() {
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        // Requests are closed at once on the calling thread, before the posted build runs.
        // onInterstitialFailed, onInterstitialDismissed and the cancel runnable open them again.
        setCanRequestAds(false);

        // The SDK object is rebuilt on the main looper. The old ad's listener is cleared before
        // destroy, so its late callbacks do not arrive here.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mMoPubInterstitialAd != null) {
                        mMoPubInterstitialAd.setInterstitialAdListener(null);
                        mMoPubInterstitialAd.destroy();
                    }

                    mMoPubInterstitialAd = new MoPubInterstitial(activity, configurationValue1);
                    // Records the activity that built the ad, so onDestroy can tell whether its
                    // own activity is the one going away.
                    initializedWithActivity = new WeakReference<Activity>(activity);
                    mMoPubInterstitialAd.setInterstitialAdListener(MoPubInterstitialProvider.this);
                    mMoPubInterstitialAd.load();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public int lowestSupportedSystemVersion() {
        return super.lowestSupportedSystemVersion();
    }

    @Override
    public void setActivity(Activity activity) {
        // Any activity that is not a GameScreenVC, including the one passed to
        // initializeAdProvider, leaves the stored activity unchanged, so ads are built only for
        // that screen.
        if (activity instanceof GameScreenVC) {
            super.setActivity(activity);
        }
    }

    //endregion Internal Methods
}
