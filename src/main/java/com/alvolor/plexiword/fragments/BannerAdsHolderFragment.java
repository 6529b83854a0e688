/*
 * Holds banner ad views in a container inflated from fragment_banner_ads_layout. It has a dark
 * background view that can fade in or out, and uses an outer banner layout that the caller
 * supplies through setLayout. The views are looked up in onViewCreated, and most methods that add
 * ads return false until then. The show and hide methods post their view changes through the
 * activity's runOnUiThread, so they can be called from other threads. Adding an ad also makes the
 * outer layout visible. hasBannerAdsShowing is true only when the container is visible and holds
 * at least one visible child.
 */
package com.alvolor.plexiword.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alvolor.plexiwordandroid.R;

public class BannerAdsHolderFragment extends Fragment
{
    /**
     * Full fade length in milliseconds; each background fade runs for half of it, 300 ms.
     */
    public static final int FADE_DURATION = 600;
    /**
     * Stays null until onViewCreated, which the add methods and hasBannerAdsShowing use as their
     * "not ready" check.
     */
    private RelativeLayout adContainer = null;
    private ImageView promoBannerImageView;
    private View bannerDarkBackground;
    /**
     * The outer view whose visibility shows or hides the whole banner; set from outside through
     * setLayout and may be null.
     */
    private View bannerLayout;

    /**
     * Without animation, the background is hidden at once with alpha 0. With animation, it is made
     * visible at alpha 1 and faded to 0 over 300 ms. It then ends GONE with alpha put back to 1,
     * whether the fade finishes or is cancelled.
     */
    private void fadeOutBackground(boolean isAnimate)
    {
        if (isAnimate == false)
        {
            bannerDarkBackground.clearAnimation();
            bannerDarkBackground.setVisibility(View.GONE);
            bannerDarkBackground.setAlpha(0.0f);

            return;
        }

        bannerDarkBackground.clearAnimation();
        bannerDarkBackground.setVisibility(View.VISIBLE);
        bannerDarkBackground.setAlpha(1.0f);
        bannerDarkBackground.animate()
                .setInterpolator(new AccelerateInterpolator())
                .alpha(0.0f)
                .setDuration(FADE_DURATION / 2)
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        bannerDarkBackground.setVisibility(View.GONE);
                        bannerDarkBackground.setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        bannerDarkBackground.setVisibility(View.GONE);
                        bannerDarkBackground.setAlpha(1.0f);
                    }
                });
    }

    /**
     * The mirror of fadeOutBackground. The animated path starts visible at alpha 0 and rises to 1
     * over 300 ms; the instant path jumps straight to visible at alpha 1.
     */
    private void fadeInBackground(boolean isAnimate)
    {
        if (isAnimate == false)
        {
            bannerDarkBackground.clearAnimation();
            bannerDarkBackground.setVisibility(View.VISIBLE);
            bannerDarkBackground.setAlpha(1.0f);

            return;
        }

        bannerDarkBackground.clearAnimation();
        bannerDarkBackground.setVisibility(View.VISIBLE);
        bannerDarkBackground.setAlpha(0.0f);
        bannerDarkBackground.animate()
                .setInterpolator(new AccelerateInterpolator())
                .alpha(1.0f)
                .setDuration(FADE_DURATION / 2)
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        bannerDarkBackground.setAlpha(1.0f);
                    }
                });
    }

    /**
     * Returns true as soon as the work is posted, not after the ad is added. Returns false if the
     * view does not exist yet, adView is null, or there is no activity.
     */
    public boolean addBannerAdView(final View adView)
    {
        if (adContainer == null || adView == null)
        {
            return false;
        }

        final Activity activity = this.getActivity();

        if (activity != null)
        {
            // runOnUiThread runs at once when called on the UI thread, and otherwise queues the
            // runnable.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Shows the outer layout before the ad is added, so the new ad appears inside
                    // a visible banner.
                    showBannerAdsFragment();
                    adContainer.addView(adView);
                    adContainer.setGravity(Gravity.CENTER);
                }
            });

            return true;
        }

        return false;
    }

    public void addBannerAdViewMatchParent(final View adView)
    {
        showBannerAdsFragment();
    }

    /**
     * Unlike addBannerAdView, this adds the view directly on the calling thread, so it belongs on
     * the UI thread. It also returns false while the activity is finishing.
     */
    public boolean addBannerAdViewSize(final View adView, int widthDP, int heightDP)
    {
        if (adContainer == null || adView == null)
        {
            return false;
        }

        final FragmentActivity activity = this.getActivity();

        if (activity == null || activity.isFinishing() == true)
        {
            return false;
        }

        showBannerAdsFragment();

        float widthPX = 0;
        float heightPX = 0;

        Resources r = activity.getResources();
        // Converts dp to pixels with the display density. For example, 320 by 50 dp at density 2.0
        // gives 640 by 100 px.
        widthPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDP, r.getDisplayMetrics());
        heightPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDP, r.getDisplayMetrics());

        // Pixel sizes are rounded to the nearest whole pixel; for example, 50 dp at density 1.5
        // gives 75 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(widthPX), Math.round(heightPX));
        adView.setLayoutParams(params);
        adContainer.addView(adView);
        adContainer.setGravity(Gravity.CENTER);
        return true;
    }

    /**
     * Returns null before onViewCreated.
     */
    public View getBannerAdHolderLayout()
    {
        return adContainer;
    }

    /**
     * Returns false for a missing or empty container, and false when every child is hidden.
     * Otherwise it returns the container's own visibility. Visibility set by the outer
     * bannerLayout is not considered here.
     */
    public boolean hasBannerAdsShowing()
    {
        if (adContainer == null)
        {
            return false;
        }

        int childrenCount = adContainer.getChildCount();

        if (childrenCount > 0)
        {
            boolean hasChildVisible = false;

            for (int i = 0; i < adContainer.getChildCount(); i++)
            {
                View currentView = adContainer.getChildAt(i);

                if (currentView.getVisibility() == View.VISIBLE)
                {
                    hasChildVisible = true;
                    break;
                }
            }

            if (hasChildVisible == false)
            {
                return false;
            }

            return adContainer.getVisibility() == View.VISIBLE;
        }

        return false;
    }

    /**
     * Posted to the UI thread, so bannerLayout may still be visible right after this returns. It
     * does nothing if no layout was set or the fragment is detached.
     */
    public void hideBannerAdsFragment()
    {
        Activity activity = getActivity();

        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (bannerLayout != null)
                    {
                        bannerLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Reads visibility directly, so it may not yet reflect a show or hide that is still queued on
     * the UI thread.
     */
    public boolean isBannerVisible()
    {
        if (bannerLayout == null)
        {
            return false;
        }

        return bannerLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        adContainer = (RelativeLayout) view.findViewById(R.id.ad_container);

        bannerDarkBackground = view.findViewById(com.alvolor.plexiwordandroid.R.id.bannerDarkBackground);

        promoBannerImageView = (ImageView) view.findViewById(com.alvolor.plexiwordandroid.R.id.promoBannerAdImageView);
    }

    /**
     * Only valid while the fragment's view exists, because getView() returns null otherwise.
     */
    public void setBackgroundColor(int value)
    {
        View view = getView();
        view.setBackgroundColor(value);
    }

    public void setLayout(View layout)
    {
        bannerLayout = layout;
    }

    /**
     * Chooses fade-in or fade-out; isAnimate picks the 300 ms animation or an instant change.
     */
    public void showBannerAdBackground(boolean showBackground, boolean isAnimate)
    {
        if (showBackground == true)
        {
            fadeInBackground(isAnimate);
        }
        else
        {
            fadeOutBackground(isAnimate);
        }
    }

    /**
     * Toggles the ad container and the promo image together, so they are always shown or hidden as
     * a pair.
     */
    public void showBannerAdHolder(final boolean showAdHolder)
    {
        Activity activity = getActivity();

        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (showAdHolder == true)
                    {
                        adContainer.setVisibility(View.VISIBLE);
                        promoBannerImageView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        adContainer.setVisibility(View.GONE);
                        promoBannerImageView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void showBannerAdsFragment()
    {
        Activity activity = getActivity();

        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (bannerLayout != null)
                    {
                        bannerLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(com.alvolor.plexiwordandroid.R.layout.fragment_banner_ads_layout, container, false);
        return view;
    }
}
