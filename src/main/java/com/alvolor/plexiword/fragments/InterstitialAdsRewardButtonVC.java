/*
 * Shows a reward button with a disabled image and an enabled image, and sizes its description text
 * to the screen. A click always reaches the listener, which gets the current enabled flag and
 * decides what to do. The button starts disabled once the activity is created; enable and disable
 * switch the images, while hide and show switch the whole view. hide also clears enabled, but show
 * leaves it as it is.
 */
package com.alvolor.plexiword.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiword.customviews.DynoTextView;
import com.alvolor.plexiword.helpers.UIScaler;
import com.alvolor.plexiword.helpers.ValueHelper;
import com.alvolor.plexiwordandroid.R;

public class InterstitialAdsRewardButtonVC extends BaseFragment {
    /**
     * Base width in dp that UIScaler scales against.
     */
    public static final int FRAGMENT_BASE_SCREEN_WIDTH = 360;
    /**
     * Base text size given to UIScaler.getScaledSize; the scaled result is applied in pixels.
     */
    public static final int COIN_TEXT_SIZE = 7;

    public interface InterstitialAdsRewardButtonVCListener {
        void didClickInterstitialAdsRewardButton(boolean isEnabled);
    }

    private View rootView;
    private View disabledImage;
    private View enabledImage;
    private DynoTextView descriptionText;
    private InterstitialAdsRewardButtonVCListener listener;
    public boolean isHidden = false;
    private int reward = 5;

    boolean enabled = false;

    /**
     * Needs onViewCreated to have run, since it uses the image views found there.
     */
    public void disable() {
        enabled = false;
        disabledImage.setVisibility(View.VISIBLE);
        enabledImage.setVisibility(View.INVISIBLE);
    }

    public void enable() {
        enabled = true;
        disabledImage.setVisibility(View.INVISIBLE);
        enabledImage.setVisibility(View.VISIBLE);
    }

    /**
     * Also clears enabled, so a click on a hidden button reports false.
     */
    public void hide() {
        enabled = false;
        isHidden = true;
        rootView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View button = rootView.findViewById(R.id.buttonInterstitial);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports clicks even while disabled, passing the flag so the listener can
                    // respond to either state.
                    listener.didClickInterstitialAdsRewardButton(enabled);
                }
            }
        });

        disable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.button_interstitial_ads_reward, container, false);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float width =  ValueHelper.getLowerValue(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Dividing by density turns pixels into dp, e.g. 1080 px at density 3.0 gives 360.
        float screenScale = width / displayMetrics.density;
        UIScaler.setupScaling(screenScale, FRAGMENT_BASE_SCREEN_WIDTH);

        DynoTextView textView = rootView.findViewById(R.id.interstitialAdsTextDescription);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(COIN_TEXT_SIZE));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        disabledImage = rootView.findViewById(R.id.imgDisabled);
        enabledImage = rootView.findViewById(R.id.imgEnabled);
        descriptionText  = rootView.findViewById(R.id.interstitialAdsTextDescription);
    }

    /**
     * Restores visibility only; enabled keeps the value hide gave it until enable is called.
     */
    public void show() {
        isHidden = false;
        rootView.setVisibility(View.VISIBLE);
    }

    public void setListener(InterstitialAdsRewardButtonVCListener listener) {
        this.listener = listener;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setText(String text) {
        descriptionText.setText(text);
    }
}
