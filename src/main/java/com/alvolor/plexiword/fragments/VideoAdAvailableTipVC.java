/*
 * Shows a tip offering coins for watching a video ad, with a Watch button reported to an optional
 * listener. The text comes from a string resource in which "$d" becomes the coin reward and the
 * "[@]" marker is handed to setImage with the coin icon. The tip starts hidden, and show and hide
 * post their visibility change to the host activity's UI thread.
 */
package com.alvolor.plexiword.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiword.customviews.DynoImageTextView;
import com.alvolor.plexiword.plugins.OnOneClickListener;
import com.alvolor.plexiwordandroid.R;

public class VideoAdAvailableTipVC extends BaseFragment {
    DynoImageTextView descriptionLabel;

    /**
     * hide sets this inside the posted runnable but show sets it at once, so after a hide call it
     * can read false until the runnable runs.
     */
    public boolean isHidden = false;

    Activity hostActivity;
    private View rootView;

    /**
     * Reward shown until setReward is called.
     */
    private int coinReward = 5;

    private VideoAdAvailableTipVCListener tipListener;

    public interface VideoAdAvailableTipVCListener {
        void didClickVideoAdAvailableTip();
    }

    private OnOneClickListener watchClickListener = new OnOneClickListener() {
        @Override
        public void onOneClick(@NonNull View v) {

            if (tipListener != null) {
                tipListener.didClickVideoAdAvailableTip();
            }
        }
    };

    public void show() {
        // No null checks here, so show must come after onAttach and onCreateView.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(View.VISIBLE);
            }
        });

        isHidden = false;
    }

    public void hide() {
        if (hostActivity == null) {
            return;
        }

        if (rootView == null) {
            return;
        }

        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isHidden = true;
                rootView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void setReward(int coinReward) {
        this.coinReward = coinReward;
        // Before onActivityCreated the label is null and only the value is stored;
        // onActivityCreated then writes it into the text.
        this.updateDescription();
    }

    public void setListener(VideoAdAvailableTipVCListener listener) {
        this.tipListener = listener;
    }

    public void updateDescription() {
        if (this.descriptionLabel != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String stringFormat = hostActivity.getResources().getString(R.string.video_ad_available_tip_text);
                    // Every "$d" is replaced; for example, a reward of 5 puts "5" in each place.
                    String description = stringFormat.replace("$d", Integer.toString(coinReward));

                    descriptionLabel.setText(description);
                    descriptionLabel.setImage(R.drawable.small_coin_icon, "[@]", (int) hostActivity.getResources().getDimension(R.dimen.video_ad_available_tip_coin_icon_width), (int) hostActivity.getResources().getDimension(R.dimen.video_ad_available_tip_coin_icon_height));


                }
            });
        }
    }


    // Override

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        this.hostActivity = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        descriptionLabel = rootView.findViewById(R.id.lblDescription);
        updateDescription();

        View watchButton = rootView.findViewById(R.id.btnWatch);
        watchButton.setOnClickListener(watchClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_ad_available_tip, container, false);

        // onAttach has already set hostActivity and rootView was just assigned, so the posted hide
        // takes effect and the tip starts invisible.
        this.hide();
        return rootView;
    }

    // End Override
}
