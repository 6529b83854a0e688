/*
 * Shows an AppLovin MAX adaptive banner inside the holder fragment's layout as one KooAds banner
 * provider. startPreloadingAds reaches createBannerAd through requestAd, which builds the
 * MaxAdView, attaches it with addToParent and starts loading, while MAX callbacks are forwarded to
 * kooAdsProviderListener. When no holder fragment is set yet, addToParent only records that, and
 * setBannerAdsHolderFragment performs the attach later. stopPreloadingAds only pauses auto-refresh
 * and keeps the view, whereas destroy tears the view down so the next start builds a new one.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.alvolor.plexiword.fragments.BannerAdsHolderFragment;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProviderError;
import com.alvolor.sharedlibs.utils.Log;

  public final class AdLovinMaxBannerProvider extends KooAdsBannerProvider implements MaxAdViewAdListener {
    private static final String LOG_TAG = "AdLovinMaxBanner";

    /**
     * True once createBannerAd has started a load; while it is true, startPreloadingAds will not
     * build another view. stopPreloadingAds and destroy clear it.
     */
    private boolean hasNotStartedRequestingAds;
    private boolean adRequestedWhileFragmentNull;
    /**
     * Set when addToParent ran with a view but without a holder fragment, so that
     * setBannerAdsHolderFragment knows to attach the waiting view once a fragment arrives.
     */
    private boolean addedToParentWhileFragmentNull;
    @Nullable
    private MaxAdView maxAdView;

    private void createBannerAd() {
      Activity activity = getActivity();

      String adUnitId = getConfigurationValue1();

      Log.d(LOG_TAG, "Creating banner with unit " + adUnitId);

      // A missing activity, ad unit or fragment aborts before any view is built and reports a
      // preload failure with no details, leaving maxAdView unchanged.
      if (activity == null || adUnitId == null || bannerAdsHolderFragment == null) {
        Log.e(LOG_TAG, "CREATE BANNER AD NULL " + activity + " " + adUnitId);
        if (kooAdsProviderListener != null) {
          kooAdsProviderListener.didFailToPreloadAdWithInformation(this, null);
        }
        return;
      }

      maxAdView = new MaxAdView(adUnitId, activity);

      maxAdView.setListener(this);

      // The adaptive banner height for this activity, converted from dp to pixels, becomes the
      // layout height, while the width fills the parent.
      int widthPx = AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());
      maxAdView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, widthPx));

      // Opt-in to the adaptive banner feature.
      maxAdView.setExtraParameter("adaptive_banner", "true");

      maxAdView.setBackgroundColor(Color.TRANSPARENT);

      // Attaching happens before loadAd, so the view already sits in the holder when the ad
      // arrives.
      addToParent();

      hasNotStartedRequestingAds = true;
      // Load the ad.
      maxAdView.loadAd();
    }

    private void hideBanner() {
      Log.e(LOG_TAG, "Hide Banner " + maxAdView);
      if (maxAdView != null) {
        maxAdView.setVisibility(View.GONE);
        stopAutoRefresh();
      }
    }

    /**
     * True only when the view has a parent and that parent is exactly the given view; a detached
     * view never matches.
     */
    private boolean isParentSame(View parent) {
      return maxAdView != null && maxAdView.getParent() != null && maxAdView.getParent() == parent;
    }

    private void showBanner() {
      Log.e(LOG_TAG, "Show Banner " + maxAdView);
      if (maxAdView != null) {
        maxAdView.setVisibility(View.VISIBLE);
        maxAdView.startAutoRefresh();
      }
    }

    private void stopAutoRefresh() {
      Log.e(LOG_TAG, "Stop Auto-Refresh " + maxAdView);
      if (maxAdView != null) {
        maxAdView.stopAutoRefresh();
      }
    }




    @Override
    public void addToParent() {
      Log.d(LOG_TAG, "Add to parent called.");
      // With no view this does nothing and leaves the deferred flag as it was.
      if (maxAdView != null) {
        if (bannerAdsHolderFragment != null) {
          addedToParentWhileFragmentNull = false;
          bannerAdsHolderFragment.addBannerAdView(maxAdView);
        } else {
          addedToParentWhileFragmentNull = true;
        }
      }
    }




    @Override
    public void destroy() {
      // Hiding stops auto-refresh and detaching removes the view before the MAX view is destroyed
      // and dropped; with maxAdView null, the next startPreloadingAds passes its check and
      // requests again.
      super.destroy();
      hideBanner();
      removeFromParent();
      if (maxAdView != null) {
        maxAdView.destroy();
        maxAdView = null;
      }
      // The next startPreloadingAds builds a new view.
      hasNotStartedRequestingAds = false;
    }




    @Override
    public void fetchBannerAd() {
      super.fetchBannerAd();

      Log.d(LOG_TAG, "fetchBannerAd called");
    }




    @Override
    @NonNull
    public String getIdentifier() {
      String mSuperId = super.getIdentifier();

      // Falls back to a fixed identifier when the base class returns an empty string or the
      // placeholder ads.null.
      if (mSuperId.isEmpty() || mSuperId.equals("ads.null")) {
        return "ads.banner.max";
      }

      return mSuperId;
    }

    @Override
    @NonNull
    public String getName() {
      String name = super.getName();

      if (!name.isEmpty() && !name.equals("TestProviderName"))
        return name;

      return LOG_TAG;
    }




    @Override
    public void presentAd() {
      super.presentAd();

      Log.d(LOG_TAG, "presentAd called");

      if (maxAdView == null) {
        return;
      }

      if (kooAdsProviderListener != null) {
        kooAdsProviderListener.didAttemptToPresentAdWithInformation(this, null);
      }

      //Ensure the parent is updated when presenting the ad
      if (bannerAdsHolderFragment == null || !isParentSame(bannerAdsHolderFragment.getBannerAdHolderLayout())) {
        removeFromParent();
        addToParent();
      }

    }

    @Override
    public void removeFromParent() {
      Log.d(LOG_TAG, "Removing ad from parent");

      if (maxAdView == null) {
        return;
      }

      final ViewGroup parent = (ViewGroup) maxAdView.getParent();

      if (parent == null) {
        return;
      }

      parent.removeView(maxAdView);
    }




    @Override
    public void requestAd() {
      Log.d(LOG_TAG, "Request ad " + maxAdView);
      createBannerAd();
    }

    @Override
    public void setBannerAdsHolderFragment(@Nullable BannerAdsHolderFragment bannerAdsHolderFragment) {
      super.setBannerAdsHolderFragment(bannerAdsHolderFragment);

      if (addedToParentWhileFragmentNull) {
        addToParent();
      }
    }




    @Override
    public void startPreloadingAds() {
      super.startPreloadingAds();

      // A request is made only when no load has started since the last stop or destroy, and either
      // there is no view or adRequestedWhileFragmentNull is set. Example: after stopPreloadingAds
      // the flag is false but the view still exists, so no request is made and showBanner only
      // resumes refresh.
      if (!hasNotStartedRequestingAds && (adRequestedWhileFragmentNull || maxAdView == null)) {
        adRequestedWhileFragmentNull = false;
        requestAd();
      }

      // Runs even when no request was made; with no view it does nothing.
      showBanner();
    }

    @Override
    public void stopPreloadingAds() {
        super.stopPreloadingAds();

        // Clearing the flag while keeping the view lets the next startPreloadingAds re-check
        // whether a request is needed.
        hasNotStartedRequestingAds = false;

        stopAutoRefresh();
    }




    /*MAX listeners*/

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
      if (kooAdsProviderListener != null) {
        kooAdsProviderListener.didFailToPresentAdWithInformation(this, null, KooAdsProviderError.KooAdsProviderErrorInternal);
      }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
      // Load failures are the only banner events that carry the MAX error message.
      if (kooAdsProviderListener != null) {
        kooAdsProviderListener.didFailToPreloadAdWithInformation(this, error.getMessage());
      }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
      // The loaded banner is already attached, so a load is reported as a presentation rather than
      // as a preload.
      if (kooAdsProviderListener != null) {
        kooAdsProviderListener.didPresentAdWithInformation(this, null);
      }
    }


  }
