/*
 * Loads and shows one AdMob rewarded ad at a time and turns its callbacks into calls on
 * kooAdsProviderListener. requestAd starts a load only when no loaded ad is cached.
 * loadRewardedVideoAd then blocks further requests and builds the RewardedAd on the main thread.
 * The load, show, reward and close callbacks reopen requests, set didFailToFetchAd and update
 * mIsAdReadyToPresent. That flag is set from isLoaded() inside runnables posted to the main looper
 * and cleared on close and load failure, so a caller reads a value set by an earlier post.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.e.e.j0.ConsentManager;
import c.e.e.k0.Logger;
import c.e.e.v.ErrorReporter;
import c.e.e.z.b.KooAdsProviderError;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.alvolor.plexiword.h.ConsentStore;

import java.util.HashMap;

public class AdmobVideoUpdatedProvider extends KooAdsVideoProvider {
	/**
	 * Log tag passed to Logger in each callback, followed by the provider identifier.
	 */
	private final String TAG = "AdmobRVUpdated";
    /**
     * The current ad. It is replaced on each load and stays null until the first load runs on the
     * main thread.
     */
    @Nullable
	private RewardedAd mRewardedVideoAd;
	/**
	 * Cached readiness: true once isLoaded() returned true on the main thread, false again after a
	 * close or a load failure.
	 */
	private boolean mIsAdReadyToPresent = false;
    
	@Override
	public void initializeAdProvider(Activity activity) {
		super.initializeAdProvider(activity);

		// A null activity returns before requests are enabled and before the fetch-failure flag is
		// cleared.
		if(activity == null) {
			return;
		}
		
		setCanRequestAds(true);
		didFailToFetchAd = false;
	}
	
	@Override
	public boolean isReadyToPresentAd() {
		if(!super.isReadyToPresentAd()) {
			return false;
		}

        // With no ad object nothing has been loaded, so the method answers false without posting.
        if (mRewardedVideoAd == null) return false;

        // isLoaded() is read on the main thread, and the result lands in mIsAdReadyToPresent only
        // after this method returns. This call therefore returns the value from an earlier check,
        // and the next call sees this refresh.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mRewardedVideoAd == null) return;

                mIsAdReadyToPresent = mRewardedVideoAd.isLoaded();
            }
        });

		return mIsAdReadyToPresent;
 	}

	@Override
	protected void requestAd() {
		super.requestAd();

		// A cached loaded ad is kept rather than replaced: once onRewardedVideoAdLoaded has set
		// mIsAdReadyToPresent to true, requestAd does nothing.
		if(isReadyToPresentAd()) {
			return;
		}

		loadRewardedVideoAd();
	}

	private void loadRewardedVideoAd() {
		// Requests are blocked before the post, so no second load starts while this one is
		// pending. A load failure, a missing activity, an exception, a failed show or an ad
		// close opens them again.
		setCanRequestAds(false);
		
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			public void run() {
				try {
                    Activity activity = getActivity();

                    // The activity is looked up when the runnable runs. If it is gone, the request
                    // counts as a failed fetch and requests open again, but onFetchFailed is not
                    // called.
                    if (activity == null) {
                        setCanRequestAds(true);
                        didFailToFetchAd = true;
                        return;
                    }

                    // Each load builds a new RewardedAd that replaces any earlier one, with
                    // configurationValue1 as its ad unit id.
                    mRewardedVideoAd = new RewardedAd(activity, configurationValue1);

                    // Load results go to the public callback methods below, so they share the
                    // state handling of those methods.
                    RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                        @Override
                        public void onRewardedAdLoaded() {
                            onRewardedVideoAdLoaded();
                        }

                        @Override
                        public void onRewardedAdFailedToLoad(int errorCode) {
                        	onRewardedVideoAdFailedToLoad(errorCode);
                        }
                    };

                    Bundle extras = new Bundle();

					// When a consent datasource is set and the user has not consented, the request
					// carries AdMob's rdp=1 and npa=1 extras, and status 1 is written to
					// ConsentStore.
					if (userConsentDatasource != null && !ConsentManager.getInstance().hasUserConsent()) {
                        extras.putInt("rdp", 1);
                        ConsentStore.getInstance().setConsentStatus(activity, 1);
                        extras.putString("npa", "1");
                    }

					mRewardedVideoAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build(), adLoadCallback);
				}
				catch(Exception e) {
					// Any exception while building or loading is reported and handled like a load
					// failure, but without onFetchFailed.
					ErrorReporter.getInstance().report("admob updated rv error", e.getMessage(), e);
					setCanRequestAds(true);
					didFailToFetchAd = true;
				}

			}
		});

	} 
	
	@Override
	public void presentAd() {
		super.presentAd();
		// onAdPresenting is sent before any check, so a listener receives it even when presenting
		// then fails.
		kooAdsProviderListener.onAdPresenting(this, customData);
		
		final Activity activity = getActivity();
		
		// A null activity fails at once with an internal error, and nothing is posted.
		if(activity == null) {
			
			HashMap<String, String> details = new HashMap<String, String>();
			details.put("details", "NULL ACTIVITY");
			
			kooAdsProviderListener.onPresentFailed(this, details, KooAdsProviderError.KooAdsProviderErrorInternal);
			return;
		}

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
                // Show callbacks are built for each presentation. A failed show reopens requests
                // and reports not-ready, while the opened, closed and reward events go to the
                // public handlers below.
                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    // Ad events.
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem reward) {
                        onRewarded(reward);
                    }

					@Override
					public void onRewardedAdClosed() {
						onRewardedVideoAdClosed();
					}

                    @Override
                    public void onRewardedAdOpened() {
                    	onRewardedVideoAdOpened();
                    }

                    @Override
                    public void onRewardedAdFailedToShow(int errorCode) {
                        setCanRequestAds(true);
                        HashMap<String, String> details = new HashMap<>();
                        details.put("details", "Not ready to present Ad");

                        kooAdsProviderListener.onPresentFailed(AdmobVideoUpdatedProvider.this, details, KooAdsProviderError.KooAdsProviderErrorNotReadyToPresent);
                    }

                };

                try {
					// Readiness is checked again on the main thread with isLoaded() rather than
					// with the cached flag before show is called.
					if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
						mRewardedVideoAd.show(activity, adCallback);
					}
					else {
						HashMap<String, String> details = new HashMap<String, String>();
						details.put("details", "Not ready to present Ad");

						kooAdsProviderListener.onPresentFailed(AdmobVideoUpdatedProvider.this, details, KooAdsProviderError.KooAdsProviderErrorNotReadyToPresent);
					}
				} catch (Exception e){
                    // An exception from show is reported as an internal error with its message as
                    // the details, and requests are not reopened here.
                    HashMap<String, String> details = new HashMap<String, String>();
                    details.put("details", e.getMessage());

                    kooAdsProviderListener.onPresentFailed(AdmobVideoUpdatedProvider.this, details, KooAdsProviderError.KooAdsProviderErrorInternal);
                }

			}
		});
	}

	// Admob Listeners

    public void onRewarded(RewardItem reward) {
        Logger.logDebug(TAG, "onRewarded " + identifier);
        // The RewardItem amount is not forwarded: the listener always gets null data and 0.0.
        kooAdsProviderListener.onAdRewarded(this, null, 0.0);
    }

	public void onRewardedVideoAdClosed() {
		Logger.logDebug(TAG, "onRewardedVideoAdClosed " + identifier);
		
		// Closing ends the presentation. Requests open again, and isReadyToPresentAd returns false
		// until the next load.
		setCanRequestAds(true);
		mIsAdReadyToPresent = false;
		
		kooAdsProviderListener.onAdClosed(this, null);
	}

	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		Logger.logDebug(TAG, "onRewardedVideoAdFailedToLoad " + identifier);
		
		// The error code reaches the listener as a decimal string, so 3 becomes "3".
		setCanRequestAds(true);
		didFailToFetchAd = true;
		mIsAdReadyToPresent = false;

		kooAdsProviderListener.onFetchFailed(this, Integer.toString(errorCode));
	}

	public void onRewardedVideoAdLoaded() {
		Logger.logDebug(TAG, "onRewardedVideoAdLoaded " + identifier);
		
		// Readiness is confirmed with isLoaded() on the main thread, and onAdLoaded is sent only
		// if that is true. Requests stay blocked after a successful load until the ad closes or
		// fails to show.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mRewardedVideoAd == null) {
					return;
				}
				
				mIsAdReadyToPresent = mRewardedVideoAd.isLoaded();
				if (mIsAdReadyToPresent) {
					didFailToFetchAd = false;
					kooAdsProviderListener.onAdLoaded(AdmobVideoUpdatedProvider.this, null);
				}
			}		
		});
	}

	public void onRewardedVideoAdOpened() {
		Logger.logDebug(TAG, "onRewardedVideoAdOpened " + identifier);
		
		kooAdsProviderListener.onAdOpened(this, null);
	}
}
