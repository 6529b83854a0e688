/*
 * Shows an AdMob banner by keeping one AdView that is built, loaded and attached on the activity's
 * UI thread. fetchBannerAd reaches createAdMobBannerAd, which reloads an existing view or builds a
 * new one with listener, size and ad unit id. A load success sets mIsBannerAdReady and reports
 * through f; a failure tears the view down and reports through d. presentAd and addToParent hand
 * the view to bannerAdsHolderFragment.r, and removeAd detaches, destroys and forgets it. adView
 * and mIsBannerAdReady are shared between the calling thread and posted UI-thread tasks.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import c.e.e.k0.f_2;
import c.e.e.z.b.l;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBannerProvider extends KooAdsBannerProvider implements c.e.e.j0.a {

	private AdView adView;
	/**
	 * Set only by onAdLoaded and cleared by load failure and removeAd; isReadyToPresentAd needs it
	 * true.
	 */
	private boolean mIsBannerAdReady;
	boolean hasGDPRConsent;

	private void createAdMobBannerAd() {
		final Activity activity = this.getActivity();

		// No activity means no UI thread to post to, so the fetch is skipped silently.
		if (activity == null) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				//Update existing ad
				if (AdMobBannerProvider.this.adView != null) {

					// Check for any applicable ad request update

					Bundle bundle = new Bundle();

					// The AdMob extras npa and rdp ask for non-personalized ads and restricted
					// data processing; they are added only when a consent datasource exists and
					// its a(this) returns false, otherwise the bundle stays empty.
					if (AdMobBannerProvider.this.userConsentDatasource != null && !AdMobBannerProvider.this.userConsentDatasource.a(AdMobBannerProvider.this)) {
						bundle.putString("npa", "1");
						bundle.putInt("rdp", 1);
						com.alvolor.plexiword.h.b.a().d(activity, 1);
					}
					AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
					AdMobBannerProvider.this.adView.loadAd(adRequest);

				} else {

					AdMobBannerProvider.this.adView = new AdView(activity);
					AdMobBannerProvider.this.adView.setAdListener(new AdListener() {
						@Override
						public void onAdFailedToLoad(int errorCode) {
							f_2.b("AdMobBanner", "Ad Failed : ErrorCode: " + errorCode);
							// removeAd runs only for a banner that had loaded, so its destroy,
							// null and h notification happen once; the lines below cover a view
							// that never loaded.
							if (AdMobBannerProvider.this.mIsBannerAdReady) {
								AdMobBannerProvider.this.removeAd();
							}
							AdMobBannerProvider.this.mIsBannerAdReady = false;

							if (AdMobBannerProvider.this.adView != null) {
								AdMobBannerProvider.this.adView.destroy();
							}
							// With adView null, the next fetchBannerAd builds a fresh view instead
							// of reloading this one.
							AdMobBannerProvider.this.adView = null;

							AdMobBannerProvider.this.kooAdsProviderListener.d(AdMobBannerProvider.this,null, l.KooAdsProviderErrorNotReadyToPresent);
						}

						@Override
						public void onAdLoaded() {
							f_2.b("AdMobBanner", "Ad Loaded");

							AdMobBannerProvider.this.mIsBannerAdReady = true;
							AdMobBannerProvider.this.kooAdsProviderListener.f(AdMobBannerProvider.this,null);
						}

						@Override
						public void onAdOpened() {

						}

						@Override
						public void onAdLeftApplication() {
						}

						@Override
						public void onAdClosed() {

						}
					});


					// Tablets get SMART_BANNER, other devices the fixed BANNER size.
					if (AdMobBannerProvider.this.isDeviceTablet) {
						AdMobBannerProvider.this.adView.setAdSize(AdSize.SMART_BANNER);
					} else {
						AdMobBannerProvider.this.adView.setAdSize(AdSize.BANNER);
					}

					AdMobBannerProvider.this.adView.setAdUnitId(AdMobBannerProvider.this.configurationValue1);

					Bundle bundle = new Bundle();
					if (AdMobBannerProvider.this.userConsentDatasource != null && !AdMobBannerProvider.this.userConsentDatasource.a(AdMobBannerProvider.this)) {
						bundle.putString("npa", "1");
						bundle.putInt("rdp", 1);
						com.alvolor.plexiword.h.b.a().d(activity, 1);
					}

					AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
					AdMobBannerProvider.this.adView.loadAd(adRequest);
					f_2.b("AdMobBanner", "Load Ad");
				}
			}
		});
	}

	@Override
	public void addToParent() {
		Activity activity = this.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AdMobBannerProvider.this.bannerAdsHolderFragment.r(AdMobBannerProvider.this.adView);
				}
			});
		}
	}

	@Override
	public void destroy() {
		this.removeAd();
	}

	//Fetch Ad!
	@Override
	public void fetchBannerAd() {
		super.fetchBannerAd();
		this.createAdMobBannerAd();
	}

	//Init KooAds
	@Override
	public void initializeAdProvider(Activity activity) {
		super.initializeAdProvider(activity);

		this.mIsBannerAdReady = false;
		this.setCanRequestAds(true);
		this.isAvailableForTablet = true;
	}

	// Ads ready
	@Override
	public boolean isReadyToPresentAd() {
		return  super.isReadyToPresentAd() && this.mIsBannerAdReady;
	}

	@Override
	public void presentAd() {
		super.presentAd();
		this.kooAdsProviderListener.a(this,null);
		Activity activity = this.getActivity();
		if (activity == null) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (AdMobBannerProvider.this.adView != null) {
					// An Android view can have only one parent, so it is detached before r is
					// given it.
					if (AdMobBannerProvider.this.adView.getParent() != null) {
						((ViewGroup) AdMobBannerProvider.this.adView.getParent()).removeView(AdMobBannerProvider.this.adView);
					}
				}

				AdMobBannerProvider.this.bannerAdsHolderFragment.r(AdMobBannerProvider.this.adView);

			}
		});
	}

	@Override
	public void removeAd() {
		super.removeAd();

		this.removeFromParent();

		// The listener's h call fires only when a view actually existed; the ready flag is cleared
		// either way.
		if (this.adView != null) {
			this.adView.destroy();
			this.adView = null;
			this.kooAdsProviderListener.h(this);
		}

		this.mIsBannerAdReady = false;
	}

	@Override
	public void removeFromParent() {
		Activity activity = this.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (AdMobBannerProvider.this.adView != null) {
						if (AdMobBannerProvider.this.adView.getParent() != null) {
							((ViewGroup) AdMobBannerProvider.this.adView.getParent()).removeView(AdMobBannerProvider.this.adView);
						}

					}

				}
			});
		}
	}

	@Override
	public void updateUserDidProvideConsent(boolean hasGDPRConsent) {
		this.hasGDPRConsent = hasGDPRConsent;
	}
}
