/*
 * Wraps an AppLovin MAX rewarded ad as a KooAds video provider. requestAd obtains the
 * MaxRewardedAd for the configured ad unit through getInstance, registers this class as its
 * listener and starts loading, and presentAd shows the ad once MAX reports it ready. MAX callbacks
 * become kooAdsProviderListener events, including a reward event when the user earns the reward.
 * mRetryAttempt counts load and display failures, resets on a successful load, and sets the
 * exponential delay from getNoFillRetryDelay.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProviderError;
import com.alvolor.sharedlibs.kooAds.helpers.AppLovinMaxInitializationHelper;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;

public final class AdLovinMaxRewardedVideoProvider extends KooAdsVideoProvider implements MaxRewardedAdListener {
    private static final String LOG_TAG = "AdLovinMaxRewardedVideo";

    public AdLovinMaxRewardedVideoProvider(){

    }

    /**
     * Failures since the last successful load; it feeds getNoFillRetryDelay.
     */
    private int mRetryAttempt = 0;
    @Nullable
    private MaxRewardedAd  mRewardedAd;

    @Override
    public double getNoFillRetryDelay() {
        Log.d(LOG_TAG, "Retry count: " + mRetryAttempt);
        // Calculate exponential delay based on retry count
        long delayMillis = (long)(1000 * Math.pow(2, Math.min(6,mRetryAttempt)));

        // Cap the delay at the maximum retry delay (from initialization helper)
        if (delayMillis > AppLovinMaxInitializationHelper.getSharedInstance().getMaxRetryMillis()){
            delayMillis = AppLovinMaxInitializationHelper.getSharedInstance().getMaxRetryMillis();
        }

        return delayMillis;
    }

    @Override
    public void initializeAdProvider(@Nullable Activity activity) {
        super.initializeAdProvider(activity);
        Log.d(LOG_TAG, "Initializing ad provider");
        // Requests are allowed as soon as the base initialization has run; no SDK call is made
        // here.
        setCanRequestAds(true);
        Log.d(LOG_TAG, "Ad provider initialized");
    }

    @Override
    public boolean isReadyToPresentAd() {
        boolean isNotNull = mRewardedAd != null;
        // The short-circuit means isReady is only called on a non-null ad.
        boolean isReadyToShow = isNotNull && mRewardedAd.isReady();
        Log.d(LOG_TAG, "Is rewarded ad not null: " + isNotNull + " Is rewarded ad ready: " + isReadyToShow);
        return isReadyToShow;
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.e(LOG_TAG, "Failure to display ad: " + ad + " with message: " + error.getMessage());
        // A display failure counts toward back-off and triggers forceReload before the listener
        // receives the error message under the details key.
        mRetryAttempt++;

        forceReload();

        if (kooAdsProviderListener != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("details", error.getMessage());
            kooAdsProviderListener.didFailToPresentAdWithInformation(this, map, KooAdsProviderError.KooAdsProviderErrorInternal);
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.d(LOG_TAG, "Ad displayed: " + ad);
        if (kooAdsProviderListener != null) {
            kooAdsProviderListener.didPresentAdWithInformation(this, null);
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.d(LOG_TAG, "Ad hidden: " + ad);
        if (kooAdsProviderListener != null) {
            kooAdsProviderListener.didDismissAdWithInformation(this, null);
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.e(LOG_TAG, "Ad load failure message: " + error.getMessage());
        Log.e(LOG_TAG, "Ad load failure unit: " + adUnitId);
        // The error is only logged; the listener gets a preload failure without details.
        mRetryAttempt++;
        if (kooAdsProviderListener != null) {
            kooAdsProviderListener.didFailToPreloadAdWithInformation(this, null);
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.d(LOG_TAG, "Ad loaded: " + ad);
        if (kooAdsProviderListener != null) {
            kooAdsProviderListener.didPreloadAdWithInformation(this, null);
        }
        // The reset happens after the listener is notified, so the next failure delay starts again
        // at 1000 ms.
        mRetryAttempt = 0;
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d(LOG_TAG, "Ad clicked: " + ad);
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
      Log.e(LOG_TAG,"onRewardedVideoCompleted ");
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        Log.e(LOG_TAG,"onRewardedVideoStarted ");
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        Log.d(LOG_TAG, "onUserRewarded " + ad);
        if (kooAdsProviderListener != null){
            // The reward amount passed on is always 0.0 and the MaxReward's content is not
            // forwarded, so listeners learn only that a reward was earned.
            kooAdsProviderListener.didGiveRewardWithInformation(this,null,0.0);
        }
    }

    @Override
    public void presentAd() {
        Log.d(LOG_TAG, "Presenting ad...");
        if (kooAdsProviderListener != null) {
            // The attempt is reported before the ad is checked, so a failure event from this
            // method can follow it.
            kooAdsProviderListener.didAttemptToPresentAdWithInformation(this, (HashMap<String,String>)getCustomData());
        }

        try {
            // The null and not-ready paths produce a failure callback, as does a thrown
            // exception.
            if (mRewardedAd == null){
                Log.d(LOG_TAG, "Cannot present null ad");
                if (kooAdsProviderListener != null) {
                    // Every failure path in this method uses KooAdsProviderErrorInternal, whether
                    // the ad is missing, not ready, or the call threw.
                    kooAdsProviderListener.didFailToPresentAdWithInformation(this, null, KooAdsProviderError.KooAdsProviderErrorInternal);
                }
                return;
            }
            if (mRewardedAd.isReady()){
                mRewardedAd.showAd();
            }
            else {
                Log.d(LOG_TAG, "Presenting ad is not ready");
                if (kooAdsProviderListener != null) {
                    kooAdsProviderListener.didFailToPresentAdWithInformation(this, null, KooAdsProviderError.KooAdsProviderErrorInternal);
                }
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "Ad presentation error: " + e);
            if (kooAdsProviderListener != null) {
                kooAdsProviderListener.didFailToPresentAdWithInformation(this, null, KooAdsProviderError.KooAdsProviderErrorInternal);
            }
        }
    }


    @Override
    public void requestAd() {
        Log.d(LOG_TAG,"Requesting an ad");
        final Activity activity = getActivity();

        // A missing activity or ad unit is only logged; no listener event is sent.
        if (activity == null) {
            Log.e(LOG_TAG,"Cannot load an ad, activity is null");
            return;
        }

        if (getConfigurationValue1() == null) {
            Log.e(LOG_TAG, "Cannot load an ad, configuration1 is null");
            return;
        }

        // The ad is obtained through getInstance rather than constructed, and nothing is destroyed
        // first; the listener is set again and a load is started on each request.
        mRewardedAd = MaxRewardedAd.getInstance(getConfigurationValue1(), activity);
        mRewardedAd.setListener(this);
        mRewardedAd.loadAd();
        Log.d(LOG_TAG,"Loading an ad");
    }




    @NonNull
    @Override
    public String getIdentifier() {
        return "ads.adlovin.max.rewarded_video";
    }

    @NonNull
    @Override
    public String getName() {
        return "MaxRewardedVideo";
    }
}
