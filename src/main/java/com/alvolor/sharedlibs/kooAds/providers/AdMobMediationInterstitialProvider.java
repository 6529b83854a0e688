/*
 * Wraps a Google Mobile Ads InterstitialAd behind the KooAdsInterstitialProvider contract.
 * initializeAdProvider parses the second configuration value as JSON and enables requests.
 * requestAd starts a load only when no loaded ad is waiting. The AdListener callbacks keep
 * mIsLoaded and the can-request flag in step and report each outcome to kooAdsProviderListener.
 * presentAd shows the ad only after onAdLoaded has set mIsLoaded. Consent changes are forwarded to
 * Unity metadata, x and AppLovin.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import c.d.c.x;
import c.e.e.j0.ConsentManager;
import c.e.e.j0.UserConsentListener;
import c.e.e.z.b.KooAdsProviderError;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.metadata.MetaData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

public class AdMobMediationInterstitialProvider extends KooAdsInterstitialProvider implements UserConsentListener {

	/**
	 * Stays null when the configuration string is not valid JSON.
	 */
	private JSONObject mConfigurationValue2Keys = null;
	@Nullable
	private String getConfigValue2(String key) {
        // Returns null for a missing key and also when parsing failed, since the null object
        // throws and the exception is caught.
        try{
            return mConfigurationValue2Keys.getString(key);
        }
        catch(Exception exception )
        {
            return null;
        }
	}

    /**
     * Created once on the first load and reused for every later request.
     */
    private InterstitialAd mAdmobInterstitialAd = null;
	/**
	 * Set true only in onAdLoaded. Cleared on close, on load failure and when loadAd throws.
	 */
	private boolean mIsLoaded = false;

	/**
	 * Hex-encodes the 16-byte digest as 32 lowercase characters, using the platform default
	 * charset for the input. Returns an empty string if MD5 is unavailable.
	 */
	public static final String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			final MessageDigest digest = MessageDigest.getInstance(MD5);
			digest.update(s.getBytes());
			final byte messageDigest[] = digest.digest();

			// Create Hex String
			final StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; ++i) {
				// Masking makes the byte unsigned, and single digits get a leading zero. Byte -1
				// gives 255, which becomes "ff". Byte 10 gives "a", which becomes "0a".
				String h = Integer.toHexString(messageDigest[i] & 0xFF);
				while (h.length() < 2) {
					h = "0" + h;
				}
				hexString.append(h);
			}
			return hexString.toString();
		} catch (final NoSuchAlgorithmException e) {
		}
		return "";
	}

	@Override
	public void initializeAdProvider(final Activity activity) {
		super.initializeAdProvider(activity);
		setActivity(activity);

		try {
			// An invalid or null configurationValue2 leaves the keys null instead of failing
			// initialization.
			mConfigurationValue2Keys = new JSONObject(configurationValue2);
		} catch (Exception ex) {
			mConfigurationValue2Keys = null;
		}

		c.e.e.z.c.b.c().b(activity);

		com.alvolor.plexiword.h.b.a().b();

		setCanRequestAds(true);
	}

	@Override
	public boolean isReadyToPresentAd() {
		// Ready needs the superclass check, an existing ad object and a completed load.
		if(super.isReadyToPresentAd() == false) {
			return false;
		}

		if(mAdmobInterstitialAd != null) {
			return mIsLoaded;
		}
		return false;
	}

	@Override
	public int lowestSupportedSystemVersion() {
		return super.lowestSupportedSystemVersion();
	}

	@Override
	public void onPause(final Activity activity) {
		super.onPause(activity);

		x.k(activity);
	}

	@Override
	public void onResume(final Activity activity) {
		super.onResume(activity);

		x.l(activity);
	}

	@Override
	public void presentAd() {
		super.presentAd();

		// Listener a fires before the readiness check, so it runs even when d then reports the ad
		// as not ready.
		kooAdsProviderListener.a(this, customData);
		if (isReadyToPresentAd() && mAdmobInterstitialAd.isLoaded()) {

			mAdmobInterstitialAd.show();

			// Re-enables requests as soon as the ad is shown. onAdLoaded does not do this, so
			// requests stay blocked while a loaded ad waits.
			setCanRequestAds(true);

		} else {
			kooAdsProviderListener.d(this, customData,
									 KooAdsProviderError.KooAdsProviderErrorNotReadyToPresent);
		}
	}

	@Override
	protected void requestAd() {
		super.requestAd();

		// Skips a new load while a loaded ad is still waiting to be shown.
		if (isReadyToPresentAd() == false) {

			createNewAdMobInterstitialAd();
		}
	}

	@Override
	public void updateUserDidProvideConsent(boolean didProvider) {
		super.updateUserDidProvideConsent(didProvider);

		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		MetaData gdprMetaData = new MetaData(activity);
		gdprMetaData.set("gdpr.consent", didProvider);
		gdprMetaData.commit();

		MetaData privacyMetaData = new MetaData(activity);
		privacyMetaData.set("privacy.consent", didProvider);
		privacyMetaData.commit();

		x.m(didProvider);

		String doNotSellValue = "true";// no consent: data use is restricted ('do not sell')
		if (didProvider) {
			doNotSellValue = "false";// consent given: no need to restrict use of this user's data
		}
		x.r("do_not_sell", doNotSellValue);

		AppLovinPrivacySettings.setHasUserConsent(didProvider, mApplicationContext);
	}

	private void createNewAdMobInterstitialAd() {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		// Blocks further requests until close, load failure or a thrown loadAd sets the flag back
		// to true.
		setCanRequestAds(false);

		if (mAdmobInterstitialAd == null) {
			mAdmobInterstitialAd = new InterstitialAd(activity);
			// The ad unit is set only when the object is created, so a later change to
			// configurationValue1 is not applied.
			mAdmobInterstitialAd.setAdUnitId(configurationValue1);
		}

		Bundle extras = new Bundle();
		// When a consent source exists and ConsentManager.d().e() is false, the request asks AdMob
		// for restricted data processing ("rdp") and non-personalized ads ("npa").
		if (userConsentDatasource != null && !ConsentManager.d().e()) {
			extras.putInt("rdp", 1);
			com.alvolor.plexiword.h.b.a().d(activity, 1);
			extras.putString("npa", "1");
		}

		AdRequest adRequest = new AdRequest.Builder()
		.addNetworkExtrasBundle(AdMobAdapter.class, extras)
		.build();

		// The listener is attached and loadAd is called on the UI thread. adRequest is built
		// beforehand and captured by the runnable.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				mAdmobInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {

						mIsLoaded = false;

						setCanRequestAds(true);

						kooAdsProviderListener.e(AdMobMediationInterstitialProvider.this,
												 customData);
					}

					@Override
					public void onAdFailedToLoad(int i) {
						super.onAdFailedToLoad(i);

						mIsLoaded = false;
						setCanRequestAds(true);

						didFailToFetchAd = true;
						kooAdsProviderListener.g(AdMobMediationInterstitialProvider.this,
												 Integer.toString(i));
					}

					@Override
					public void onAdLeftApplication() {
						super.onAdLeftApplication();
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();

						// The ready flag, the "mediation" entry and listener b are all updated on
						// the main thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								mIsLoaded = true;

								if (customData == null) {
									// customData is created lazily. Its "mediation" entry records
									// which adapter class served the ad.
									customData = new HashMap<>();
								}
								customData.put("mediation", mAdmobInterstitialAd.getMediationAdapterClassName());

								didFailToFetchAd = false;
								kooAdsProviderListener.b(AdMobMediationInterstitialProvider.this,
														 customData);
							}
						});
					}

					@Override
					public void onAdOpened() {
						super.onAdOpened();
						kooAdsProviderListener.f(AdMobMediationInterstitialProvider.this,
												 customData);
					}
				});

				try {
					mAdmobInterstitialAd.loadAd(adRequest);
				} catch (Exception e) {
					// Treated as a failed load so later requests are not blocked.
					mIsLoaded = false;
					setCanRequestAds(true);

					didFailToFetchAd = true;
					kooAdsProviderListener.g(AdMobMediationInterstitialProvider.this,
											 e.toString());
				}
			}
		});
	}
}
