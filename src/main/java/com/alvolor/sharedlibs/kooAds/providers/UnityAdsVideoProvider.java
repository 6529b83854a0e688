/*
 * Connects the Unity Ads SDK to the shared video-ad provider interface. Initialization starts the
 * SDK with the first configuration value and registers this object as the SDK listener. The second
 * configuration value names the placement used to check readiness, to show the ad and to filter
 * callbacks. SDK events for that placement become calls on the provider listener, and consent
 * changes are sent to the SDK as metadata.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;

import c.e.e.z.b.KooAdsProviderError;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class UnityAdsVideoProvider extends KooAdsVideoProvider implements IUnityAdsListener {

    //
    // KooAdsVideoProvider Methods
    //

    // initializeAdProvider
    // p1 = Unity ad game ID
    // p2 = Unity ad video ad zone ID
    @Override
    public void initializeAdProvider (Activity activity) {
        super.initializeAdProvider(activity);

        UnityAds.initialize(activity, configurationValue1);
        // The SDK reports events for all placements here, so each callback below compares the zone
        // ID with the configured one.
        UnityAds.addListener(this);
    }

    @Override
    public boolean isReadyToPresentAd () {

        // The SDK is asked about the placement only after the base class check passes.
        if (!super.isReadyToPresentAd()) {
            return false;
        }

        return UnityAds.isReady(configurationValue2);
    }

    @Override
    public void presentAd () {
        super.presentAd();
        // Will-present is sent before the readiness check, so a failure callback can follow it at
        // once.
        kooAdsProviderListener.onAdWillPresent(this, null);
        if (UnityAds.isReady(configurationValue2)) {
            UnityAds.show(this.getActivity(), configurationValue2);
        } else {
            // Not ready to present. Notify listener via onAdFailed
            kooAdsProviderListener.onAdFailed(this, null, KooAdsProviderError.KooAdsProviderErrorNotReadyToPresent);
        }
    }

    @Override
    public void updateUserDidProvideConsent (boolean userDidProvideConsent) {
        Activity activity = getActivity();
        if (activity == null)
            return;

        // Two committed objects store the same value under the gdpr and privacy consent keys.
        // Without an activity, nothing is stored.
        MetaData gdprMetaData = new MetaData(activity);
        gdprMetaData.set("gdpr.consent", userDidProvideConsent);
        gdprMetaData.commit();

        MetaData privacyMetaData = new MetaData(activity);
        privacyMetaData.set("privacy.consent", userDidProvideConsent);
        privacyMetaData.commit();
    }

    //
    // IUnityAdsListener Methods
    //

    @Override
    public void onUnityAdsReady (String zoneId) {
        if (zoneId.equals(configurationValue2)) {

            // Ad is loaded.
            kooAdsProviderListener.onAdReady(this, null);
        }
    }

    @Override
    public void onUnityAdsStart(String zoneId) {
        if (zoneId.equals(configurationValue2)) {
            kooAdsProviderListener.onAdStarted(this, null);
        }
    }

    @Override
    public void onUnityAdsFinish(String zoneId, UnityAds.FinishState finishState) {
        if (zoneId.equals(configurationValue2)) {
            // A completed view sends onVideoCompleted and then a reward of 0.0. ERROR and SKIPPED
            // are reported as different failure errors.
            if (finishState == UnityAds.FinishState.COMPLETED) {
                kooAdsProviderListener.onVideoCompleted(this, null);
                kooAdsProviderListener.onRewardGranted(this, null, 0.0);

            } else if (finishState == UnityAds.FinishState.ERROR)
                // There was an error while presenting the Ad.
                // The Ad failed to present.
                kooAdsProviderListener.onAdFailed(this, null, KooAdsProviderError.KooAdsProviderErrorInternal);

            else if (finishState == UnityAds.FinishState.SKIPPED)
                // The Ad experience was interrupted.
                kooAdsProviderListener.onAdFailed(this, null, KooAdsProviderError.KooAdsProviderErrorSkipped);
        }
    }

    // Errors are not forwarded to the listener.
    @Override
    public void onUnityAdsError (UnityAds.UnityAdsError error, String message) {
    }
}
