/*
 * Shows a text tip that fades in, stays for a set time and fades out, at most a limited number of
 * times, by running alpha animations on an inflated view. onCreateView inflates the view, fills
 * its label and hides it at once. show and hide set the shared isHidden flag from animation
 * callbacks rather than when they are called, so the flag follows what the view is actually doing.
 * onCreate resets the durations, limit and text to defaults and zeroes the count, so setters take
 * effect only when called after it.
 */
package com.alvolor.plexiword.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiwordandroid.R;

public class GoogleSearchTipVC extends BaseFragment{

    private View tipView;
    /**
     * Starts false so the first hide, from onCreateView, is not skipped; show does nothing until a
     * hide animation has started and set this to true.
     */
    private boolean isHidden = false;

    private long fadeInDuration = 500;
    private long fadeOutDuration = 500;
    private long displayDuration = 3000;
    /**
     * Counts show calls that actually started an animation; it is compared with showLimit and
     * zeroed only by reset.
     */
    private int shownCount = 0;

    private int showLimit = 3;

    private String notificationText = "";

    public GoogleSearchTipVC(){
        super();
    }

    private void updateNotificationLabel(){
        TextView notification = tipView.findViewById(R.id.textGoogleNotificationLabel);
        notification.setText(notificationText);
    }

    public void hide(Boolean animated){
        if (isHidden || tipView == null){
            return;
        }

        Animation googleNotificationFadeOut = new AlphaAnimation(1f, 0f);
        // Keeps the view at alpha 0 after the animation ends instead of letting it snap back to
        // fully visible.
        googleNotificationFadeOut.setFillAfter(true);
        if(animated){
            googleNotificationFadeOut.setDuration(fadeOutDuration);
        }
        else{
            googleNotificationFadeOut.setDuration(0);
        }
        googleNotificationFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Set when the animation starts, not when hide returns, so a show called right
                // after hide is still refused.
                isHidden = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //do nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tipView.clearAnimation();
        tipView.startAnimation(googleNotificationFadeOut);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fadeInDuration = 500;
        fadeOutDuration = 500;
        displayDuration = 3000;

        showLimit = 3;

        // Replaces any text set before onCreate; onCreateView later copies it into the label.
        notificationText = "Default text";

        // tipView is still null at this point, so the hide inside reset returns early and only
        // shownCount is cleared.
        reset();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tipView = inflater.inflate(R.layout.fragment_google_search_tip, container, false);
        updateNotificationLabel();
        hide(false);
        return tipView;
    }

    public void reset(){
        shownCount = 0;
        hide(false);
    }

    public void setNotificationText(String notificationText){
        this.notificationText = notificationText;
        if (tipView != null){
            updateNotificationLabel();
        }
    }

    public void show(Boolean animated){
        if (!isHidden || tipView == null){
            return;
        }

        // With the default limit of 3, the fourth and later calls do nothing until reset.
        if (shownCount >= showLimit){
            return;
        }

        Animation googleNotificationFadeIn = new AlphaAnimation(0f, 1f);
        if(animated){
            googleNotificationFadeIn.setDuration(fadeInDuration);
        }
        else{
            googleNotificationFadeIn.setDuration(0);
        }
        googleNotificationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isHidden = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //do nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Holds alpha at 1 for displayDuration after the fade-in; its end marks the tip as hidden,
        // so show can restart the tip while the fade-out is still running.
        Animation googleNotificationShown = new AlphaAnimation(1f, 1f);
        googleNotificationShown.setDuration(displayDuration);
        googleNotificationShown.setStartOffset(fadeInDuration);
        googleNotificationShown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isHidden = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation googleNotificationFadeOut = new AlphaAnimation(1f, 0f);
        googleNotificationFadeOut.setDuration(fadeOutDuration);
        // With the default durations the three phases run 0 to 500, 500 to 3500 and 3500 to 4000
        // ms.
        googleNotificationFadeOut.setStartOffset(fadeInDuration + displayDuration);

        // true makes all three animations share one interpolator; fillAfter keeps the final alpha
        // of 0 once the set ends.
        AnimationSet googleNotificationAnimation = new AnimationSet(true);
        googleNotificationAnimation.addAnimation(googleNotificationFadeIn);
        googleNotificationAnimation.addAnimation(googleNotificationShown);
        googleNotificationAnimation.addAnimation(googleNotificationFadeOut);
        googleNotificationAnimation.setFillAfter(true);

        tipView.clearAnimation();
        tipView.startAnimation(googleNotificationAnimation);

        shownCount++;
    }

    public void setNotificationDuration(long timeInMS){
        // Affects only later show calls; onCreate sets it back to 3000.
        displayDuration = timeInMS;
    }

    public void setNotificationShowLimit(int count){
        showLimit = count;
    }


}
