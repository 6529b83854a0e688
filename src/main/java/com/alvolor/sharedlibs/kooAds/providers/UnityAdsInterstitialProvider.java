/*
 * Shows a Unity Ads interstitial for placement configurationValue2. initializeAdProvider
 * initializes UnityAds with configurationValue1 and registers this object as an IUnityAdsListener.
 * Readiness is not cached: both isReadyToPresentAd and presentAd ask UnityAds.isReady for the
 * placement. The start and finish callbacks act only for this placement. A start triggers
 * listener.f, and a finish triggers listener.e, or listener.d when the finish state is ERROR.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;

import c.e.e.z.b.l;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class UnityAdsInterstitialProvider extends KooAdsInterstitialProvider implements IUnityAdsListener {

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        UnityAds.initialize(activity, this.configurationValue1);
        // The listener receives events for every placement, so each callback compares placementId
        // with configurationValue2.
        UnityAds.addListener(this);
    }

    @Override
    public boolean isReadyToPresentAd() {
        if (!super.isReadyToPresentAd()) {
            return false;
        }

        // Polled on each call, because nothing here records readiness.
        return UnityAds.isReady(this.configurationValue2);
    }

    @Override
    public void presentAd() {
        super.presentAd();

        // Called before the readiness check, so listener.a fires on both the show path and the
        // error path.
        kooAdsProviderListener.a(this, null);
        if (UnityAds.isReady(this.configurationValue2)) {
            // The placement is checked again just before show, because readiness may have changed
            // since isReadyToPresentAd ran.
            UnityAds.show(this.getActivity(), this.configurationValue2);
        } else {
            kooAdsProviderListener.d(this, null, l.KooAdsProviderErrorNotReadyToPresent);
        }
    }

    @Override
    public void updateUserDidProvideConsent(boolean userDidProvideConsent) {
        Activity activity = this.getActivity();

        if (activity == null) {
            return;
        }

        MetaData gdprMetaData = new MetaData(activity);
        gdprMetaData.set("gdpr.consent", userDidProvideConsent);
        gdprMetaData.commit();

        MetaData privacyMetaData = new MetaData(activity);
        privacyMetaData.set("privacy.consent", userDidProvideConsent);
        privacyMetaData.commit();
    }

    /**
     * Left empty, because readiness is polled through UnityAds.isReady instead of tracked from
     * this event.
     */
    @Override
    public void onUnityAdsReady(String placementId) {

    }

    @Override
    public void onUnityAdsStart(String placementId) {
        // placementId must not be null, because equals is called on it.
        if (placementId.equals(this.configurationValue2)) {
            kooAdsProviderListener.f(this, null);
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        if (placementId.equals(this.configurationValue2)) {
            // ERROR is reported as an internal error. Any other finish state, such as COMPLETED or
            // SKIPPED, goes to listener.e.
            if (result == UnityAds.FinishState.ERROR) {
                kooAdsProviderListener.d(this, null, l.KooAdsProviderErrorInternal);
            } else {
                kooAdsProviderListener.e(this, null);
            }
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

    }
}
