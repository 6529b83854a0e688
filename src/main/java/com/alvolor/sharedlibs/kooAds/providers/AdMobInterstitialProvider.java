/*
 * Loads and shows an AdMob interstitial, keeping one InterstitialAd built lazily from
 * configurationValue1 and reused across requests. requestAd starts a load only when not ready.
 * createNewAdMobInterstitialAd closes requests, builds the AdRequest, then on the UI thread sets a
 * fresh listener and calls loadAd. The listener's callbacks set mIsLoaded and didFailToFetchAd,
 * reopen requests on failure or close, and report through kooAdsProviderListener. presentAd shows
 * the ad only when both this provider and the AdMob object say it is loaded; md5 is a standalone
 * hex-digest helper.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;
import android.os.Bundle;

import c.e.e.j0.c_2;
import c.e.e.z.b.l;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdMobInterstitialProvider extends KooAdsInterstitialProvider {

	private InterstitialAd mAdmobInterstitialAd;
	/**
	 * True between onAdLoaded and the next failure or close; read by isReadyToPresentAd.
	 */
	private boolean mIsLoaded = false;

	private void createNewAdMobInterstitialAd() {
		Activity activity = this.getActivity();
		if (activity == null) {
			return;
		}

		this.setCanRequestAds(false);

		if (this.mAdmobInterstitialAd == null) {
			this.mAdmobInterstitialAd = new InterstitialAd(activity);
			this.mAdmobInterstitialAd.setAdUnitId(this.configurationValue1);

		}

		Bundle extras = new Bundle();
		// Added when a consent datasource is set and c_2.d().e() returns false; otherwise the
		// request carries an empty extras bundle.
		if (this.userConsentDatasource != null && !c_2.d().e()) {
			extras.putInt("rdp", 1);
			com.alvolor.plexiword.h.b.a().d(activity, 1);
			extras.putString("npa", "1");
		}

		final AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new listener replaces the previous one on each load, so the reused ad object
				// has one set of callbacks wired.
				AdMobInterstitialProvider.this.mAdmobInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						AdMobInterstitialProvider.this.mIsLoaded = true;
						AdMobInterstitialProvider.this.didFailToFetchAd = false;
						AdMobInterstitialProvider.this.kooAdsProviderListener.b(AdMobInterstitialProvider.this,null);
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						AdMobInterstitialProvider.this.mIsLoaded = false;
						AdMobInterstitialProvider.this.setCanRequestAds(true);
						AdMobInterstitialProvider.this.didFailToFetchAd = true;
						AdMobInterstitialProvider.this.kooAdsProviderListener.g(AdMobInterstitialProvider.this,Integer.toString(errorCode));
					}

					@Override
					public void onAdLeftApplication() {
						super.onAdLeftApplication();
					}

					@Override
					public void onAdOpened() {
						super.onAdOpened();
						AdMobInterstitialProvider.this.kooAdsProviderListener.f(AdMobInterstitialProvider.this,AdMobInterstitialProvider.this.customData);
					}

					@Override
					public void onAdClosed() {
						AdMobInterstitialProvider.this.mIsLoaded = false;
						AdMobInterstitialProvider.this.setCanRequestAds(true);
						AdMobInterstitialProvider.this.kooAdsProviderListener.e(AdMobInterstitialProvider.this,AdMobInterstitialProvider.this.customData);
					}
				});

				// An exception thrown by loadAd is reported as a load failure and reopens requests.
				try {
					AdMobInterstitialProvider.this.mAdmobInterstitialAd.loadAd(adRequest);
				}catch (Exception e) {
					AdMobInterstitialProvider.this.mIsLoaded = false;
					AdMobInterstitialProvider.this.setCanRequestAds(true);
					AdMobInterstitialProvider.this.didFailToFetchAd = true;
					AdMobInterstitialProvider.this.kooAdsProviderListener.g(AdMobInterstitialProvider.this,String.valueOf(e));
				}
			}
		});
	}

	public final static String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest
					.getInstance(MD5);
			digest.update(s.getBytes());
			// A 16-byte MD5 digest becomes a 32-character lowercase hex string.
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF makes a negative byte positive, e.g. -1 becomes 255, giving
				// ff; a byte of 10 gives a, padded below to 0a.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
		}
		// Reached only when the MD5 algorithm is unavailable.
		return "";
	}

	//Setup

	@Override
	public void initializeAdProvider(Activity activity) {
		super.initializeAdProvider(activity);
		this.setActivity(activity);

		com.alvolor.plexiword.h.b.a().b();

		this.setCanRequestAds(true);
	}

	@Override
	public boolean isReadyToPresentAd() {
		if (!super.isReadyToPresentAd()) {
			return false;
		}

		if (this.mAdmobInterstitialAd != null) {
			return this.mIsLoaded;
		} else {
			return false;
		}
	}

	@Override
	public int lowestSupportedSystemVersion() {
		return super.lowestSupportedSystemVersion();
	}

	@Override
	public void presentAd() {
		super.presentAd();
		this.kooAdsProviderListener.a(this,this.customData);
		// isLoaded on the AdMob object is checked too, so show runs only when the SDK also reports
		// the ad loaded.
		if (this.isReadyToPresentAd() && this.mAdmobInterstitialAd.isLoaded()) {
			this.mAdmobInterstitialAd.show();
			// Requests reopen as soon as show is called; onAdClosed reopens them again when the ad
			// closes.
			this.setCanRequestAds(true);
		} else {
			this.kooAdsProviderListener.d(this,this.customData, l.KooAdsProviderErrorNotReadyToPresent);
		}
	}

	@Override
	protected void requestAd() {
		super.requestAd();

		// A loaded ad is kept rather than replaced, so calling requestAd again while ready starts
		// no load.
		if (this.isReadyToPresentAd() == false) {
			this.createNewAdMobInterstitialAd();
		}
	}
}
