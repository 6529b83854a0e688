/*
 * Loads and shows AppLovin incentivized interstitials and forwards their load, display and reward
 * events to kooAdsProviderListener. requestAd creates a fresh AppLovinIncentivizedInterstitial,
 * blocks further requests and preloads it. adReceived or failedToReceiveAd reports the result, and
 * only a failure reopens requests. Readiness is asked of the SDK object itself. presentAd shows
 * the ad with this object as the reward and display listener, and adHidden reopens requests and
 * reports the close.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;

import c.e.e.z.b.KooAdsProviderError;
import c.e.e.z.c.SdkInitializer;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinVideoProvider extends KooAdsVideoProvider implements AppLovinAdRewardListener, AppLovinAdLoadListener, AppLovinAdDisplayListener {

    /**
     * Replaced on every requestAd that has an activity, and null until the first such call.
     */
    AppLovinIncentivizedInterstitial incentivizedInterstitial;

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);

        // activity must be non-null, because its application context starts the SDK.
        SdkInitializer.getInstance().initialize(activity.getApplicationContext());

        setCanRequestAds(true);
        didFailToFetchAd = false;
    }

    @Override
    public boolean isReadyToPresentAd() {
        if (!super.isReadyToPresentAd()) {
            return false;
        }

        if (incentivizedInterstitial == null) {
            return false;
        }

        // Readiness comes straight from the SDK object, and no local flag is kept.
        return incentivizedInterstitial.isAdReadyToDisplay();
    }

    @Override
    public void presentAd() {
        super.presentAd();
        kooAdsProviderListener.onAdPresenting(this, customData);

        Activity activity = getActivity();
        // A null activity or an ad that is not ready is reported as a failure right after
        // onAdPresenting.
        if (activity == null || !isReadyToPresentAd()) {
            HashMap<String, String> details = new HashMap<String, String>();
            details.put("details", activity == null ? "NULL ACTIVITY" : "Not ready to present Ad");
            kooAdsProviderListener.onPresentFailed(this, details, activity == null ? KooAdsProviderError.KooAdsProviderErrorInternal : KooAdsProviderError.KooAdsProviderErrorNotReadyToPresent);
            return;
        }
        // The video playback listener argument is null, so only the reward and display events
        // arrive.
        incentivizedInterstitial.show(activity, this, null, this);
    }

    @Override
    protected void requestAd() {
        super.requestAd();

        Activity activity = getActivity();
        // With no activity there is no load, and requests stay as they were.
        if (activity == null) return;

        // Readiness is not checked first, so a ready ad is replaced by a new instance that has to
        // preload again.
        incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(configurationValue2, AppLovinSdk.getInstance(activity));

        setCanRequestAds(false);
        incentivizedInterstitial.preload(this);
    }

    @Override
    public void updateUserDidProvideConsent(boolean isSubjectToGDPR) {
        super.updateUserDidProvideConsent(isSubjectToGDPR);

        AppLovinPrivacySettings.setHasUserConsent(isSubjectToGDPR, mApplicationContext);
    }

    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
        // The reward details map is ignored: the listener gets null data and 0.0.
        kooAdsProviderListener.onAdRewarded(this, null, 0.0);
    }

    /**
     * Over-quota, rejected, failed-validation and declined outcomes are not reported to the
     * listener.
     */
    @Override
    public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {

    }

    @Override
    public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {

    }

    @Override
    public void validationRequestFailed(AppLovinAd appLovinAd, int i) {

    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        kooAdsProviderListener.onAdOpened(this, null);
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        // Requests stay blocked from requestAd until the ad is hidden or fails to load, because a
        // successful load does not reopen them.
        setCanRequestAds(true);
        kooAdsProviderListener.onAdClosed(this, null);
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        didFailToFetchAd = false;
        kooAdsProviderListener.onAdLoaded(this, null);
    }

    @Override
    public void failedToReceiveAd(int i) {
        didFailToFetchAd = true;
        setCanRequestAds(true);
        // The error code reaches the listener as a decimal string, so 204 becomes "204".
        kooAdsProviderListener.onFetchFailed(this, Integer.toString(i));
    }
}
