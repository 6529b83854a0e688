/*
 * Manages a single AdView banner for the KooAdsBannerProvider contract. fetchBannerAd calls
 * createAdMobBannerAd, which on the UI thread either reloads the existing view or builds a new one
 * and loads it. onAdLoaded sets mIsBannerAdReady. presentAd and addToParent pass the view to
 * bannerAdsHolderFragment.r, and removeAd and destroy detach and destroy it. A load failure
 * destroys the view, so the next fetch builds a fresh one with its listener, size and unit id.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import c.e.e.j0.UserConsentListener;
import c.e.e.k0.AdLog;
import c.e.e.z.b.KooAdsProviderError;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdmobMediationBannerProvider extends KooAdsBannerProvider implements UserConsentListener {

    private AdView adView;

    /**
     * Written by updateUserDidProvideConsent even when no activity is available.
     */
    boolean hasGDPRConsent;

    /**
     * True after onAdLoaded. Cleared on load failure and in removeAd.
     */
    private boolean mIsBannerAdReady;

    /**
     * Hex-encodes the digest two lowercase digits per byte, for example byte 10 becomes "0a".
     * Returns an empty string if MD5 is unavailable.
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

    /* Adds the adView to the banner holder */
    @Override
    public void addToParent() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If adView is null at this point, null is what gets passed to r.
                    AdmobMediationBannerProvider.this.bannerAdsHolderFragment.r(adView);
                }
            });
        }
    }

    private void createAdMobBannerAd() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An existing view keeps its listener, size and unit id and only gets a new
                // request. Consent extras are rebuilt on each fetch.
                if (adView != null) {

                    Bundle extras = new Bundle();
                    // When userConsentDatasource.a(this) returns false, non-personalized ads and
                    // restricted data processing are requested.
                    if (userConsentDatasource != null && !userConsentDatasource.a(
                        AdmobMediationBannerProvider.this)) {
                        extras.putString("npa", "1");
                        extras.putInt("rdp", 1);
                        com.alvolor.plexiword.h.b.a().d(activity, 1);
                    }
                    AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                    adView.loadAd(adRequest);
                } else {
                    adView = new AdView(activity);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdLog.b("AdMobBanner", "Ad Failed : ErrorCode: " + errorCode);
                            // After a shown banner fails, removeAd detaches and destroys the view
                            // and calls listener h. The null check that follows covers the view
                            // already being gone.
                            if (mIsBannerAdReady) {
                                removeAd();
                            }
                            mIsBannerAdReady = false;
                            if (adView != null) {
                                adView.destroy();
                            }
                            // Nulling the view sends the next fetch into the branch that creates a
                            // new AdView.
                            adView = null;
                            kooAdsProviderListener.d(AdmobMediationBannerProvider.this,
                                                     null,
                                                     KooAdsProviderError
                                                         .KooAdsProviderErrorNotReadyToPresent);
                        }

                        @Override
                        public void onAdLeftApplication() {

                        }

                        @Override
                        public void onAdLoaded() {
                            AdLog.b("AdMobBanner", "Ad Loaded");
                            mIsBannerAdReady = true;
                            kooAdsProviderListener.f(AdmobMediationBannerProvider.this, null);
                        }

                        @Override
                        public void onAdOpened() {

                        }
                    });
                    // Tablets get the full-width smart banner. Other devices get the standard
                    // 320x50 banner.
                    if (isDeviceTablet) {
                        adView.setAdSize(AdSize.SMART_BANNER);
                    } else {
                        adView.setAdSize(AdSize.BANNER);
                    }

                    // Size and ad unit must be set before the first loadAd on an AdView.
                    adView.setAdUnitId(configurationValue1);
                    Bundle extras = new Bundle();
                    if (userConsentDatasource != null && !userConsentDatasource.a(
                        AdmobMediationBannerProvider.this)) {
                        extras.putString("npa", "1");
                        extras.putInt("rdp", 1);
                        com.alvolor.plexiword.h.b.a().d(activity, 1);
                    }
                    AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                    adView.loadAd(adRequest);
                    AdLog.b("AdMobBanner", "Load Ad");
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Destroying the provider is the same as removing the ad: detach, destroy and clear the
        // ready flag.
        removeAd();
    }

    @Override
    public void fetchBannerAd() {
        super.fetchBannerAd();
        createAdMobBannerAd();
    }

    @Override
    public void initializeAdProvider(final Activity activity) {
        super.initializeAdProvider(activity);

        c.e.e.z.c.b.c().b(activity);

        com.alvolor.plexiword.h.b.a().b();

        // Starts not ready, allows requests, and marks this provider as usable on tablets.
        mIsBannerAdReady = false;
        setCanRequestAds(true);
        isAvailableForTablet = true;
    }

    @Override
    public boolean isReadyToPresentAd() {
        // Presentable only after a successful load that has not since been removed or failed.
        return super.isReadyToPresentAd() && mIsBannerAdReady;
    }

    @Override
    public void presentAd() {
        super.presentAd();
        // Listener a is notified even when there is no activity to show the view.
        kooAdsProviderListener.a(this, null);
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Detaches the view first so that it has no parent when it is handed to
                    // bannerAdsHolderFragment.r.
                    if (adView != null && adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    AdmobMediationBannerProvider.this.bannerAdsHolderFragment.r(adView);
                }
            });
        }
    }

    @Override
    public void removeAd() {
        super.removeAd();
        // Detaching runs before destroy. On the UI thread runOnUiThread executes immediately, so
        // the view is removed while adView is still set.
        removeFromParent();
        if (adView != null) {
            adView.destroy();
            adView = null;
            // Listener h is told only when a view actually existed.
            kooAdsProviderListener.h(this);
        }
        mIsBannerAdReady = false;
    }

    /* Removes an existing adView from its parent */
    @Override
    public void removeFromParent() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adView != null && adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                }
            });
        }
    }

    @Override
    public void updateUserDidProvideConsent(boolean hasUserConsent) {
        super.updateUserDidProvideConsent(hasUserConsent);
        // The flag is stored first, so it is kept even when the SDK calls below are skipped
        // because there is no activity.
        this.hasGDPRConsent = hasUserConsent;
        if (getActivity() == null) {
            return;
        }

        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, mApplicationContext);
        com.alvolor.plexiword.h.a.d(hasUserConsent);
    }
}
