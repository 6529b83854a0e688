/*
 * Win-screen panel offering a Continue button and a Watch Ad button, with a label showing the ad's
 * coin reward. onCreateView sets up UIScaler from the screen size and uses it to size the text of
 * all three views; onActivityCreated then fills the reward label from the data source. Taps reach
 * the listener only after setEnabled(true), and setEnabled(false) detaches both handlers.
 */
package com.alvolor.plexiword.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiword.customviews.DynoImageTextView;
import com.alvolor.plexiword.customviews.DynoTextView;
import com.alvolor.plexiword.helpers.UIScaler;
import com.alvolor.plexiword.helpers.ValueHelper;
import com.alvolor.plexiword.plugins.OnOneClickListener;
import com.alvolor.plexiwordandroid.R;

public class WinScreenVideoAdTipVC extends BaseFragment {
    public interface WinScreenVideoAdTipVCListener {
        void didClickWinScreenTipContinueButton();
        void didClickWinScreenTipWatchAdButton();
    }

    /**
     * Supplies the reward on the label; it is read once, in onActivityCreated, so it must be set
     * before then.
     */
    public interface WinScreenVideoAdTipVCDactaSource {
        int getWatchAdRewardCoins();
    }

    private View rootView;

    private WinScreenVideoAdTipVCListener listener;
    private WinScreenVideoAdTipVCDactaSource dataSource;

    private DynoTextView continueButton;
    private DynoTextView watchAdButton;

    private DynoImageTextView coinRewardLabel;

    View.OnClickListener continueClickListener = new OnOneClickListener() {
        @Override
        public void onOneClick(@NonNull View v) {
            // Called without a null check, so setListener must come before setEnabled(true).
            listener.didClickWinScreenTipContinueButton();
        }
    };

    View.OnClickListener watchAdClickListener = new OnOneClickListener() {
        @Override
        public void onOneClick(@NonNull View v) {
            listener.didClickWinScreenTipWatchAdButton();
        }
    };


    // Override

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The label shows the data source's reward, or 10 if none is set. The "[@]" marker is swapped for the coin icon below.
        int coinReward = dataSource != null ? dataSource.getWatchAdRewardCoins() : 10;

        coinRewardLabel.setText("[@]" + Integer.toString(coinReward));

        int coinIconSize = UIScaler.getScaledSize(18);
        // The icon is square, with the same scaled 18 used for width and height.
        coinRewardLabel.setImage(R.drawable.small_coin_icon, "[@]", coinIconSize, coinIconSize);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        int biggerValue = ValueHelper.getBiggerValue(screenHeight, screenWidth);

        // Dividing the pixel count by density converts it to dp; for example, 1920 px at density
        // 3.0 gives 640, which is passed with the 592 spec below.
        float dpi = biggerValue / displayMetrics.density;

        float designSpecDPI = 592;

        // Done before every getScaledSize call in this class, here and in onActivityCreated.
        UIScaler.setupScaling(dpi, designSpecDPI);

        rootView = inflater.inflate(R.layout.fragment_win_screen_video_ad_tip, container, false);


        continueButton = rootView.findViewById(R.id.winScreenVideoAdTipFragmentContinueButton);
        // The scaled value is applied as a pixel size, hence COMPLEX_UNIT_PX.
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(20));

        watchAdButton = rootView.findViewById(R.id.winScreenVideoAdTipFragmentWatchButton);
        watchAdButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(20));

        coinRewardLabel = rootView.findViewById(R.id.winScreenVideoAdTipFragmentCoinRewardLabel);
        coinRewardLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(17));


        return rootView;
    }

    // End Override

    public void setListener(WinScreenVideoAdTipVCListener listener) {
        this.listener = listener;
    }

    public void setDataSource(WinScreenVideoAdTipVCDactaSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setEnabled(boolean enabled) {
        // The buttons come from onCreateView, so this must not be called before it.
        if (enabled == true) {
            continueButton.setOnClickListener(continueClickListener);
            watchAdButton.setOnClickListener(watchAdClickListener);
        } else {
            continueButton.setOnClickListener(null);
            watchAdButton.setOnClickListener(null);
        }
    }

    @Override
    public View getView() {
        // Returns the root inflated in onCreateView, or null before it runs.
        return rootView;
    }
}
