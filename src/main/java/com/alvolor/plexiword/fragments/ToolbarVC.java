/*
 * Drives the game screen's toolbar: the coin count, the puzzle number, the settings, home and IAP
 * buttons, and a child fragment holding the interstitial reward button. Taps from all four are
 * forwarded to the host activity, which onAttach requires to implement OnClickToolbarListener, and
 * each tap is dropped while enabled is false. Views are looked up through the activity rather than
 * this fragment's own view, so setupWithActivity must run once the toolbar layout is in the
 * activity and before setCoins or hideElements. After the first coin value, each change animates
 * before the label shows the new amount.
 */
package com.alvolor.plexiword.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiword.customviews.FreeRoadTextView;
import com.alvolor.plexiword.helpers.StringHelper;
import com.alvolor.plexiword.managers.PlexiwordSoundManager;
import com.alvolor.plexiword.managers.ViewAnimationManager;
import com.alvolor.plexiword.plugins.OnOneClickListener;
import com.alvolor.plexiwordandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ToolbarVC extends BaseFragment implements InterstitialAdsRewardButtonVC.InterstitialAdsRewardButtonVCListener {
    private FreeRoadTextView coinsLabel;
    private ImageView coinIcon;
    private FreeRoadTextView puzzleNumberLabel;
    private Button interstitialButton;
    private InterstitialAdsRewardButtonVC interstitialAdsRewardButtonVC;

    /**
     * Host activity, assigned in onAttach; the click handlers call it without a null check.
     */
    public OnClickToolbarListener listener;

    private int coins;
    private int level;

    /**
     * Public switch checked by every click path here, including the interstitial reward button;
     * while it is false, taps are ignored rather than queued.
     */
    public boolean enabled = true;

    /**
     * Set by the first setCoins call that changes the value, so that call writes the label
     * directly and only later changes animate.
     */
    private boolean coinsInitialized = false;

    View.OnClickListener settingsClickListener = new OnOneClickListener() {
        @Override
        public void onOneClick(@NonNull View v) {
            if (enabled == false) {
                return;
            }

            listener.didClickSettingsButton();
        }
    };
    View.OnClickListener iapClickListener = new OnOneClickListener() {
        @Override
        public void onOneClick(@NonNull View v) {
            if (enabled == false) {
                return;
            }

            listener.didClickIAPButton();
        }
    };
    View.OnClickListener homeClickListener = new OnOneClickListener() {
        @Override
        public void onOneClick(@NonNull View v) {
            if (enabled == false) {
                return;
            }

            listener.didClickHomeButton();
        }
    };

    public PlexiwordSoundManager soundManager;

    public interface OnClickToolbarListener {
        void didClickSettingsButton();

        void didClickIAPButton();

        void didClickHomeButton();

        void didClickInterstitialAdsRewardButton(boolean isButtonDisabled);
    }


    // Override

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_toolbar, container, false);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        if (context instanceof OnClickToolbarListener) {
            listener = (OnClickToolbarListener)context;
        } else {
            // Failing here keeps the click handlers, which call listener unchecked, from meeting a
            // null listener later.
            throw new ClassCastException(context.toString() + " must implement OnClickToolbarClickListener interface methods.");
        }
    }

    // End Override

    public void hideElements(){
        // Each id in this list is looked up in the activity and set to GONE, which also gives up
        // its layout space; the list holds only the settings button.
        List<Integer> ids = new ArrayList<>();
        ids.add(R.id.btnSettings);

        for (int index = 0; index < ids.size(); index++) {
            mActivity.findViewById(ids.get(index)).setVisibility(View.GONE);
        }
    }

    public void setupWithActivity(FragmentActivity currentActivity) {
        // Stored so later lookups, including hideElements and the click wiring below, search the
        // activity's whole view hierarchy.
        mActivity = currentActivity;

        coinIcon = mActivity.findViewById(R.id.coinIcon);
        coinsLabel = mActivity.findViewById(R.id.lblCoins);
        puzzleNumberLabel = mActivity.findViewById(R.id.lblPuzzleNumber);
        interstitialButton = mActivity.findViewById(R.id.buttonInterstitial);

        setButtonsListener();
    }

    public void setCoins(int value) {
        // Ignored while the fragment is not attached, and the value is not stored either, so a
        // later call with the same number still applies.
        if (this.isAdded() == false) {
            return;
        }

        // coins starts at 0, so a first call with 0 returns here, leaving the label as laid out
        // and coinsInitialized false; the next different value is then written without animation.
        if (this.coins == value) {
            return;
        }

        this.coins = value;
        if (coinsInitialized == false) {
            coinsInitialized = true;

            // coinsLabel comes from setupWithActivity and is used here without a null check.
            coinsLabel.setText(StringHelper.getCurrencyFormattedStringInt(value));
            return;
        }

        // For example, 100 then 120: the first call writes the formatted 100 at once, the second
        // stores 120 and starts the bounce, and the label shows 120 only when the bounce ends.
        animateCoinsChange();
    }

    public int getCoins() {
        return coins;
	}

	public int getLevel() { return level; }

	public void setLevel(int level) {
        this.level = level;

        // If the label has not been looked up yet, the level is still stored, but
        // setupWithActivity does not write it to the label later.
        if (puzzleNumberLabel != null) {
            puzzleNumberLabel.setText(Integer.toString(level));
        }
    }

    private void animateCoinsChange() {
        if (coinIcon != null) {
            float bounceUpScale = 1.25f;

            ViewAnimationManager.animateBounceUpToView(coinIcon, 150, 250, bounceUpScale, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                }
            });
        }

        if (coinsLabel != null) {
            float bounceUpScale = 1.25f;

            ViewAnimationManager.animateBounceUpToView(coinsLabel, 150, 250, bounceUpScale, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                }
                // After bounce up, set the label with the actual coin amount

            }, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Reads the field when the animation ends, so if setCoins ran again during the
                    // bounce the label shows the newest amount.
                    String newCoinText = StringHelper.getCurrencyFormattedStringInt(coins);

                    coinsLabel.setText(newCoinText);
                }
            });
        }
    }

    private void setButtonsListener() {
        Button settingsButton = mActivity.findViewById(R.id.btnSettings);
        settingsButton.setOnClickListener(settingsClickListener);
        Button homeButton = mActivity.findViewById(R.id.btnHome);
        homeButton.setOnClickListener(homeClickListener);

        Button iapButton = mActivity.findViewById(R.id.btnIAP);
        // The button itself takes no taps; the IAP action is wired to toolbarIAPTapArea at the end
        // of this method.
        iapButton.setClickable(false);

        View iapTappableArea = mActivity.findViewById(R.id.toolbarIAPTapArea);

        // We have to wait for the first layout pass, so that we can measure/modify the width of
        // tappable container width after the textview/btn width has been set from their xml layout
        iapTappableArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // An exception anywhere in this block is swallowed, leaving the area at its
                // laid-out width.
                try {
                    // Removed first so the widening runs once; otherwise every later layout pass
                    // would add the adjustment again.
                    iapTappableArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int viewWidth = iapTappableArea.getMeasuredWidth();
                    // New width is the measured width plus a dimension resource, truncated to int;
                    // for example, 180 px measured plus 24.5 px gives 204.
                    iapTappableArea.getLayoutParams().width = (int)(viewWidth + mActivity.getResources().getDimension(R.dimen.toolbar_iap_tappable_area_width_adjustment));
                } catch (Exception e) {

                }
            }
        });

        iapTappableArea.setOnClickListener(iapClickListener);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar layout must contain this child fragment; registering this class as its
        // listener routes its taps through didClickInterstitialAdsRewardButton, so the enabled
        // check applies to them too.
        interstitialAdsRewardButtonVC = (InterstitialAdsRewardButtonVC)getChildFragmentManager().findFragmentById(R.id.toolbarInterstitialFragment);
        interstitialAdsRewardButtonVC.setListener(this);
    }

    @Override
    public void didClickInterstitialAdsRewardButton(boolean isButtonVisible) {
        if (enabled == false) {
            return;
        }

        // The flag is passed to the host unchanged.
        listener.didClickInterstitialAdsRewardButton(isButtonVisible);
    }

    // Public

    public void showInterstitialAdRewardButton(boolean shouldShow) {
        if (getActivity() == null) {
            return;
        }

        // The interstitial button methods post their work to the UI thread, so they can be called
        // from other threads; the child fragment is null until onViewCreated, hence the check
        // inside the runnable.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialAdsRewardButtonVC == null) {
                    return;
                }

                if (shouldShow) {
                    interstitialAdsRewardButtonVC.show();
                } else {
                    interstitialAdsRewardButtonVC.hide();
                }
            }
        });
    }

    public void shouldEnableInterstitialAdRewardButton(boolean shouldEnable) {
        // Unlike the show and text methods, this null check runs before posting, on the calling
        // thread.
        if (interstitialAdsRewardButtonVC == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shouldEnable) {
                    interstitialAdsRewardButtonVC.enable();
                } else {
                    interstitialAdsRewardButtonVC.disable();
                }
            }
        });
    }

    public void setInterstitialAdRewardButtonText(String text) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialAdsRewardButtonVC == null) {
                    return;
                }

                interstitialAdsRewardButtonVC.setText(text);
            }
        });
    }

    // End Public
}
