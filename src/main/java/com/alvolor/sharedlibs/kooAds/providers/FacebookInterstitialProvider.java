/*
 * Shows full-screen Facebook interstitial ads for the shared provider framework, with the provider
 * itself registered as the SDK listener. requestAd builds a new InterstitialAd only when none is
 * ready, and requests stay closed until onError or onInterstitialDismissed opens them again.
 * presentAd shows the loaded ad or reports it as not ready. Readiness combines the base check with
 * the SDK's loaded and not-invalidated flags. SDK events are forwarded to kooAdsProviderListener
 * together with customData.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.alvolor.plexiword.h.k;

public class FacebookInterstitialProvider extends KooAdsInterstitialProvider implements InterstitialAdListener {

    /**
     * The current SDK ad; null until the first request, and replaced by each
     * createFacebookInterstitial.
     */
    InterstitialAd facebookInterstitialAd;

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);
        // Whether requests are allowed follows the outcome of the shared initialization, which is
        // reported asynchronously to this callback.
        k.d().c(activity.getApplicationContext(), new com.alvolor.plexiword.i.a() {
            @Override
            public void initializationFailed() {
                setCanRequestAds(false);
            }

            @Override
            public void initializationSuccess() {
                setCanRequestAds(true);
            }
        });
        setActivity(activity);
    }

    @Override
    public void presentAd() {

        // The listener is called before the ready check; when nothing is shown, the error
        // callback follows.
        this.kooAdsProviderListener.a(this, this.customData);

        if (this.isReadyToPresentAd()) {
            this.facebookInterstitialAd.show();
        } else {
            this.kooAdsProviderListener.d(this, this.customData, c.e.e.z.b.l.KooAdsProviderErrorNotReadyToPresent);
        }
    }

    @Override
    public boolean isReadyToPresentAd() {
        boolean isReady = false;
        try {
            // All four conditions must hold; the SDK calls are wrapped so that any exception they
            // throw counts as not ready instead of propagating.
            if (super.isReadyToPresentAd() && facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded() && !facebookInterstitialAd.isAdInvalidated()) {
                isReady = true;
            }
        } catch (Exception e) {
        }
        return isReady;
    }

    @Override
    protected void requestAd() {
        super.requestAd();

        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        // An ad that is already loaded and valid is kept, so a repeated request does not discard
        // it.
        if (!this.isReadyToPresentAd()) {
            createFacebookInterstitial();
        }
    }

    private void createFacebookInterstitial() {

        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        // Requests stay closed while this load is in flight; onError and onInterstitialDismissed
        // open them again, but onAdLoaded does not.
        setCanRequestAds(false);

        //Clean old facebookInterstitialAd
        if (facebookInterstitialAd != null) {
            this.facebookInterstitialAd.setAdListener(null);
            this.facebookInterstitialAd.destroy();
        }

        facebookInterstitialAd = new InterstitialAd(activity, configurationValue1);
        this.facebookInterstitialAd.setAdListener(this);

        // The SDK object is built on the calling thread, but loadAd is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                facebookInterstitialAd.loadAd();
            }
        });
    }

    // InterstitialAdListener Methods

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        this.kooAdsProviderListener.f(this, this.customData);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        this.kooAdsProviderListener.e(this, this.customData);
        // Reopening requests after dismissal lets the next requestAd load a replacement.
        setCanRequestAds(true);
        this.facebookInterstitialAd.destroy();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Marking the failure and reopening requests lets the framework try again; the SDK error
        // code is passed on as a decimal string, for example 1001 becomes "1001".
        didFailToFetchAd = true;
        setCanRequestAds(true);
        this.kooAdsProviderListener.g(this, Integer.toString(adError.getErrorCode()));
    }

    @Override
    public void onAdLoaded(Ad ad) {
        this.didFailToFetchAd = false;
        this.kooAdsProviderListener.b(this, null);
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
