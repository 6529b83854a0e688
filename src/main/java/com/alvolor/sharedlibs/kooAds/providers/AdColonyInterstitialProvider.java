/*
 * Drives an interstitial ad through the AdColony SDK for the KooAds provider framework.
 * initializeAdProvider works out consent, passes it with configurationValue2 to h.a.c, and builds
 * the k listener. That listener's callbacks keep the held ad mAd, the didFailToFetchAd flag and
 * the can-request flag in step, and forward events to kooAdsProviderListener. requestAd calls a.p
 * with configurationValue1 and that listener, so initialization has to run first; presentAd then
 * calls x on the ad filled into mAd.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;

import androidx.annotation.Nullable;

import c.e.e.z.b.l;

import com.adcolony.sdk.j;
import com.adcolony.sdk.k;
import com.adcolony.sdk.o;

import java.util.HashMap;

public class AdColonyInterstitialProvider extends KooAdsInterstitialProvider {

	@Nullable
	private j mAd;
	private k mListener;
	private com.adcolony.sdk.b mAdOptions;


	//InitSDK
	@Override
	public void initializeAdProvider(Activity activity) {
		super.initializeAdProvider(activity);

		// Consent counts as given when no datasource is set; otherwise the datasource's a(this)
		// decides.
		boolean hasGDPRConsent = this.userConsentDatasource==null || this.userConsentDatasource.a(this);

		com.alvolor.plexiword.h.a.c(activity,this.configurationValue2, hasGDPRConsent);

		
		mListener = new k() {
			// Ad passed back in request filled callback, ad can now be shown
			@Override
			public void onRequestFilled(j ad) {
				mAd = ad;
				didFailToFetchAd = false;
				kooAdsProviderListener.b(AdColonyInterstitialProvider.this,null);
			}

			// Ad request was not filled
			@Override
			public void onRequestNotFilled(o zone) {
				mAd = null;
				didFailToFetchAd = true;
				setCanRequestAds(true);
				kooAdsProviderListener.g(AdColonyInterstitialProvider.this,"na");
			}

			// Ad opened
			@Override
			public void onOpened(j ad) {
				kooAdsProviderListener.f(AdColonyInterstitialProvider.this,null);
			}

			// Allow a new ad request if the ad is expiring
			@Override
			public void onExpiring(j ad) {
				didFailToFetchAd = false;
				setCanRequestAds(true);
				mAd = null;
			}

			@Override
			public void onClosed(j ad) {
				// Cleared only when the closed ad is the one held, so an ad filled after it is
				// kept.
				if (mAd == ad) {
					mAd = null;
				}
				setCanRequestAds(true);
				kooAdsProviderListener.c(AdColonyInterstitialProvider.this,null,0.0);
				kooAdsProviderListener.e(AdColonyInterstitialProvider.this,null);
			}
		};

		setCanRequestAds(true);
		didFailToFetchAd = false;
	}


	@Override
	public boolean isReadyToPresentAd() {
		if (!super.isReadyToPresentAd()) {
			return false;
		}

		if (mAd == null) {
			return false;
		}

		// An ad for which v() returns true is treated as not ready, even while it is held.
		if (mAd.v()) {
			return false;
		} else {
			return true;
		}
	}


	@Override
	public void presentAd() {
		super.presentAd();
		kooAdsProviderListener.a(this,customData);
		if (isReadyToPresentAd()) {
			mAd.x();
			// Requests reopen right after x is called rather than waiting for onClosed.
			setCanRequestAds(true);
		} else {
			kooAdsProviderListener.d(this,this.customData, l.KooAdsProviderErrorNotReadyToPresent);
		}
	}

	@Override
	protected void requestAd() {
		super.requestAd();
		Activity activity = this.getActivity();

		if (activity == null) {
			return;
		}
		// Closed before a.p; onRequestNotFilled, onExpiring, onClosed and a successful presentAd
		// reopen them, while onRequestFilled leaves them closed.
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
