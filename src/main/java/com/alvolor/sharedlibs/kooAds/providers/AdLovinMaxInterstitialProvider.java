/*
 * Wraps an AppLovin MAX interstitial as a KooAds interstitial provider. requestAd builds a fresh
 * MaxInterstitialAd for the configured ad unit and starts loading, MAX listener callbacks are
 * translated into kooAdsProviderListener events, and presentAd shows the ad only when MAX reports
 * it ready. mRetryAttempt counts load and display failures since the last successful load and
 * drives the back-off returned by getNoFillRetryDelay.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProviderError;
import com.alvolor.sharedlibs.kooAds.helpers.AppLovinMaxInitializationHelper;

import java.util.HashMap;

public final class AdLovinMaxInterstitialProvider extends KooAdsInterstitialProvider implements MaxAdListener {
  private static final String LOG_TAG = "AdLovinMaxInterstitial";
  public AdLovinMaxInterstitialProvider() {

  }

  /**
   * Failures since the last successful load; onAdLoaded resets it to zero.
   */
  private int mRetryAttempt = 0;
  @Nullable
  private MaxInterstitialAd mInterstitialAd;

  @Override
  public double getNoFillRetryDelay() {
    // Calculate exponential delay based on retry count
    long delayMillis = (long)(1000 * Math.pow(2, Math.min(6,mRetryAttempt)));

    // Cap the delay at the maximum retry delay (from initialization helper)
    if (delayMillis > AppLovinMaxInitializationHelper.getSharedInstance().getMaxRetryMillis()){
      delayMillis = AppLovinMaxInitializationHelper.getSharedInstance().getMaxRetryMillis();
    }

    return delayMillis;
  }

  @Override
  public boolean isReadyToPresentAd() {
    boolean isNotNull = mInterstitialAd != null;
    return  isNotNull && mInterstitialAd.isReady();
  }

  /*  ProviderListener    */

  @Override
  public void initializeAdProvider(@Nullable Activity activity) {
    super.initializeAdProvider(activity);
    // Requests are allowed as soon as the base initialization has run.
    setCanRequestAds(true);
  }

  @Override
  public void onAdDisplayFailed(MaxAd ad, MaxError error) {
    mRetryAttempt++;

    // A display failure counts toward back-off and triggers forceReload before the listener
    // receives the error message under the details key.
    forceReload();

    if (kooAdsProviderListener != null) {
      HashMap<String,String> map = new HashMap<String,String>();
      map.put("details", error.getMessage());
      kooAdsProviderListener.didFailToPresentAdWithInformation(this, map, KooAdsProviderError.KooAdsProviderErrorInternal);
    }
  }

  @Override
  public void onAdDisplayed(MaxAd ad) {
    if (kooAdsProviderListener != null){
      kooAdsProviderListener.didPresentAdWithInformation(this, null);
    }
  }

  @Override
  public void onAdHidden(MaxAd ad) {
    if (kooAdsProviderListener != null){
      kooAdsProviderListener.didDismissAdWithInformation(this, null);
    }
  }

  @Override
  public void onAdLoadFailed(String adUnitId, MaxError error) {
    mRetryAttempt++;
    if (kooAdsProviderListener != null) {
      kooAdsProviderListener.didFailToPreloadAdWithInformation(this, null);
    }
  }

  @Override
  public void onAdLoaded(MaxAd ad) {
    if (kooAdsProviderListener != null) {
      kooAdsProviderListener.didPreloadAdWithInformation(this, null);
    }
    // Reset retry attempt
    mRetryAttempt = 0;
  }

  @Override
  public void presentAd() {
    if (kooAdsProviderListener != null) {
      // The attempt is reported before any checks, so it is followed either by a failure event
      // from this method or by the MAX display callbacks after showAd.
      kooAdsProviderListener.didAttemptToPresentAdWithInformation(this, (HashMap<String,String>) getCustomData());
    }

    try {
      if (mInterstitialAd == null) {
        if (kooAdsProviderListener != null){
          // A missing or not-ready ad reports KooAdsProviderErrorUnset, while an exception thrown
          // during the call reports KooAdsProviderErrorInternal.
          kooAdsProviderListener.didFailToPresentAdWithInformation(this, null, KooAdsProviderError.KooAdsProviderErrorUnset);
        }
        return;
      }

      if (mInterstitialAd.isReady()) {
        mInterstitialAd.showAd();
      } else {
        if (kooAdsProviderListener != null){
          kooAdsProviderListener.didFailToPresentAdWithInformation(this, null, KooAdsProviderError.KooAdsProviderErrorUnset);
        }
      }
    } catch (Exception ex) {
      if (kooAdsProviderListener != null){
        kooAdsProviderListener.didFailToPresentAdWithInformation(this,null, KooAdsProviderError.KooAdsProviderErrorInternal);
      }
    }
  }


  @Override
  public void requestAd() {
    Activity activity = getActivity();

    // A missing activity or ad unit returns without sending any listener event.
    if (activity == null) {
      return;
    }

    if (getConfigurationValue1() == null) {
      return;
    }

    // The previous instance is destroyed before it is replaced, so each request loads into a new
    // interstitial with this class as its listener.
    if (mInterstitialAd != null) {
      mInterstitialAd.destroy();
    }
    mInterstitialAd = new MaxInterstitialAd(getConfigurationValue1(), activity);
    mInterstitialAd.setListener(this);
    mInterstitialAd.loadAd();
  }


  @NonNull
  @Override
  public String getIdentifier() {
    return "ads.adlovin.max.interstital";
  }

  @NonNull
  @Override
  public String getName() {
    return "MaxInterstitial";
  }

  @Override
  public void onAdClicked(MaxAd ad) {
  }
}
