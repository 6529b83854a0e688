/*
 * Drives a video ad through the AdColony SDK in the same pattern as the interstitial provider:
 * initialization reports consent to h.a.c, creates the options object and the k listener, then
 * opens requests. requestAd calls a.p with configurationValue1, the listener and mAdOptions. The
 * listener's callbacks set or clear mAd and didFailToFetchAd and forward events to
 * kooAdsProviderListener. presentAd reports through a first, then either calls x on the held ad or
 * reports an error through d with a details map.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;

import androidx.annotation.Nullable;

import c.e.e.z.b.l;

import com.adcolony.sdk.j;
import com.adcolony.sdk.k;
import com.adcolony.sdk.o;

import java.util.HashMap;

public class AdColonyVideoProvider extends KooAdsVideoProvider {

	@Nullable
	private j mAd;
	private k mListener;
	private com.adcolony.sdk.b mAdOptions;

	private final String APP_ID_1 = "app";
	private final String APP_ID_3 = "APP_ID_PART_3";
	private final String APP_ID_2 = "APP_ID_PART_2";


	//InitSDK
	@Override
	public void initializeAdProvider(Activity activity) {

		super.initializeAdProvider(activity);

		// True when no consent datasource exists, else whatever its a(this) returns.
		boolean hasGDPRConsent = this.userConsentDatasource==null || this.userConsentDatasource.a(this);
		com.alvolor.plexiword.h.a.c(activity,this.configurationValue2, hasGDPRConsent);

		// Created once at initialization and reused for every a.p call in requestAd.
		this.mAdOptions = new com.adcolony.sdk.b();

		this.mListener = new k() {
			// Ad passed back in request filled callback, ad can now be shown
			@Override
			public void onRequestFilled(j ad) {
				mAd = ad;
				didFailToFetchAd = false;
				kooAdsProviderListener.b(AdColonyVideoProvider.this,null);
			}

			// Ad request was not filled
			@Override
			public void onRequestNotFilled(o zone) {
				mAd = null;
				didFailToFetchAd = true;
				setCanRequestAds(true);

				kooAdsProviderListener.g(AdColonyVideoProvider.this,"na");
			}

			// Ad opened
			@Override
			public void onOpened(j ad) {
				kooAdsProviderListener.f(AdColonyVideoProvider.this,null);
			}

			// Allow a new ad request if the ad is expiring
			@Override
			public void onExpiring(j ad) {
				didFailToFetchAd = false;
				setCanRequestAds(true);
				mAd=null;
			}
			@Override
			public void onClosed(j ad) {
				// Cleared whichever ad closed, so the next presentAd reports not ready until
				// another request fills.
				mAd =null;
				setCanRequestAds(true);
				kooAdsProviderListener.c(AdColonyVideoProvider.this,null,0.0);
				kooAdsProviderListener.e(AdColonyVideoProvider.this,null);

			}
		};

		setCanRequestAds(true);
		didFailToFetchAd=false;
	}

	@Override
	public boolean isReadyToPresentAd() {

		if (super.isReadyToPresentAd() == false) {
			return false;
		}

		// Ready once the base check passes and an ad is held; the ad itself is not queried here.
		if (mAd != null) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	public void presentAd() {
		super.presentAd();
		kooAdsProviderListener.a(this,customData);

		Activity activity = this.getActivity();
		// Without an activity nothing is shown, and the error callback follows a().
		if (activity == null) {
			HashMap<String, String> ret = new HashMap<>();
			ret.put("details", "NULL ACTIVITY");
			kooAdsProviderListener.d(this, ret, l.KooAdsProviderErrorInternal);
			return;
		}

		if (isReadyToPresentAd()) {
			if (this.mAd != null){

				// Unlike the interstitial, presenting does not reopen requests here; onClosed does
				// that once the ad closes.
				this.mAd.x();
			}

		} else {
			// The details text tells this failure apart from the null-activity case, which also
			// uses a different error code.
			HashMap<String, String> ret = new HashMap<>();
			ret.put("details", "Not ready to present Ad");

			kooAdsProviderListener.d(this,ret, l.KooAdsProviderErrorNotReadyToPresent);
		}
	}

	@Override
	protected void requestAd() {
		super.requestAd();
		Activity activity = this.getActivity();
		// Without an activity the request is dropped and the can-request flag keeps its value.
		if (activity == null) {
			return;
		}
		setCanRequestAds(false);
		com.adcolony.sdk.a.p(this.configurationValue1, this.mListener, this.mAdOptions);
	}

	@Override
	public void updateData(HashMap newData) {
		super.updateData(newData);
		com.alvolor.plexiword.h.a.a(this.configurationValue1);
	}

	@Override
	public void updateUserDidProvideConsent(boolean hasGDPRConsent) {
		com.alvolor.plexiword.h.a.d(hasGDPRConsent);
	}
}
