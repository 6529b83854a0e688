/*
 * Loads AppLovin interstitial ads by zone and shows them through a dialog, with this object as the
 * load, display and click listener. initializeAdProvider starts the SDK and opens requests, and
 * onResume creates the dialog that presentAd needs. requestAd skips loading when an ad is ready;
 * otherwise it blocks requests and asks the ad service for the next ad. adReceived stores the ad
 * and marks it ready, and failedToReceiveAd reopens requests. presentAd clears readiness before
 * showing, and adHidden reopens requests and reports a close, or a failed presentation if
 * adDisplayed never fired.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;

import c.e.e.j0.ConsentAware;
import c.e.e.z.b.KooAdsProviderError;
import c.e.e.z.c.SdkInitializer;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinInterstitialProvider extends KooAdsInterstitialProvider implements AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener, ConsentAware {

	/**
	 * Created in onResume and rebuilt on every resume.
	 */
	private AppLovinInterstitialAdDialog interstitialAdDialog;
	/**
	 * The last received ad. It is kept after showing, so readiness is tracked separately in
	 * mIsAdReady.
	 */
	private AppLovinAd appLovinAd;
	/**
	 * Set by adDisplayed and reset in presentAd and adHidden; it tells adHidden whether the ad was
	 * actually shown.
	 */
	private boolean didDisplayAd;
	private boolean mIsAdReady;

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
		if(!super.isReadyToPresentAd()) {
			return false;
		}

		if(getActivity() == null) {
			return false;
		}

		if(appLovinAd == null) {
			return false;
		}

		return mIsAdReady;
	}
	
	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		
		// The dialog is bound to the resumed activity, so presentAd fails as not-ready before the
		// first onResume.
		interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity.getApplicationContext()), activity);
		interstitialAdDialog.setAdDisplayListener(this);
		interstitialAdDialog.setAdClickListener(this);
	}

	@Override
	protected void requestAd() {
		super.requestAd();

		if(isReadyToPresentAd()) {
			return;
		}
		
		createAppLovinInterstitial();
	}
	
	private void createAppLovinInterstitial() {
		// With no activity nothing is requested, and requests stay open.
		if(getActivity() == null) {
			return;
		}

		setCanRequestAds(false);

		// configurationValue2 is the zone id, and the result comes back to adReceived or
		// failedToReceiveAd on this object.
		AppLovinSdk.getInstance(getActivity().getApplicationContext()).getAdService().loadNextAdForZoneId(configurationValue2, this);
	}

	@Override
	public void presentAd() {
		super.presentAd();
		kooAdsProviderListener.onAdPresenting(this, customData);

		// isReadyToPresentAd is checked again, so a shown ad cannot be shown a second time until
		// another adReceived.
		if(appLovinAd != null && interstitialAdDialog != null && isReadyToPresentAd()) {

			// Readiness is cleared before showing so that the same ad is not presented twice.
			mIsAdReady = false;
			didDisplayAd = false;
			interstitialAdDialog.showAndRender(appLovinAd);
		}
		else {
			HashMap<String, String> details = new HashMap<String, String>();
			details.put("details", "Not ready to present Ad");
			
			kooAdsProviderListener.onPresentFailed(this, details, KooAdsProviderError.KooAdsProviderErrorNotReadyToPresent);
			// Requests reopen after a failed present so that a new load can start.
			setCanRequestAds(true);
		}
	}

	@Override
	public void updateUserDidProvideConsent(boolean isSubjectToGDPR) {
		super.updateUserDidProvideConsent(isSubjectToGDPR);

		// Consent goes to the SDK with mApplicationContext from the base class.
		AppLovinPrivacySettings.setHasUserConsent(isSubjectToGDPR, mApplicationContext);
	}

	@Override
	public void adDisplayed(AppLovinAd appLovinAd) {
		kooAdsProviderListener.onAdOpened(this, null);
		didDisplayAd = true;
	}

	@Override
	public void adHidden(AppLovinAd appLovinAd) {
		setCanRequestAds(true);

		// An ad hidden without having been displayed counts as a failed presentation with an
		// internal error.
		if (didDisplayAd) {
            kooAdsProviderListener.onAdClosed(this, null);
        } else {
            HashMap<String, String> details = new HashMap<String, String>();
            details.put("details", "Not ready to present Ad");

            kooAdsProviderListener.onPresentFailed(this, details, KooAdsProviderError.KooAdsProviderErrorInternal);
        }
	    didDisplayAd = false;
	}

	@Override
	public void adReceived(AppLovinAd appLovinAd) {
		// onAdLoaded fires after the ad is stored, so a listener that checks readiness or presents
		// synchronously finds it ready.
		this.appLovinAd = appLovinAd;
		didFailToFetchAd = false;
        mIsAdReady = true;
		kooAdsProviderListener.onAdLoaded(this, null);
	}

	@Override
	public void failedToReceiveAd(int code) {
		didFailToFetchAd = true;
		setCanRequestAds(true);
        mIsAdReady = false;
		// The error code reaches the listener as a decimal string.
		kooAdsProviderListener.onFetchFailed(this, Integer.toString(code));
	}

	/**
	 * Clicks are not reported to the listener.
	 */
	@Override
	public void adClicked(AppLovinAd appLovinAd) {
		
	}
}
