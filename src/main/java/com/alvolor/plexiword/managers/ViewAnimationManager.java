/*
 * Static helpers that build and start property animations on a View. createScaleAnimator makes one
 * animator that moves scaleX and scaleY together toward a target. The bounce methods chain two of
 * these in an AnimatorSet, first to the given scale and then back to 1.0. The fade helper returns
 * an alpha animator without starting it, so the caller decides when it runs.
 */
package com.alvolor.plexiword.managers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimationManager {

    private static ObjectAnimator createScaleAnimator(View view, float scaleSize, int duration,
                                                      AnimatorListenerAdapter animatorListener) {
        // Only an end value is given, so each animation starts from the view's current scale, and
        // chained steps continue from wherever the last one stopped.
        PropertyValuesHolder scaleXPropertyValue = PropertyValuesHolder.ofFloat("scaleX", scaleSize);
        PropertyValuesHolder scaleYPropertyValue = PropertyValuesHolder.ofFloat("scaleY", scaleSize);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXPropertyValue,
                scaleYPropertyValue);
        animator.setDuration(duration);

        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }

        return animator;
    }

    // ----------------------------
    // CUSTOM ANIMATIONS
    // ----------------------------

    public static void animateBounceUpToView(View view, int durationUp, int durationDown,
                                             float scaleSize, AnimatorListenerAdapter animatorListener) {
        // The first step goes to scaleSize over durationUp and the second back to 1.0 over
        // durationDown; playSequentially runs the second only after the first ends.
        ObjectAnimator scaleDownAnimation =
                createScaleAnimator(view, scaleSize, durationUp, null);
        ObjectAnimator scaleUpAnimation =
                createScaleAnimator(view, 1.0f, durationDown, null);

        List<Animator> animationList = new ArrayList<>();
        animationList.add(scaleDownAnimation);
        animationList.add(scaleUpAnimation);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animationList);

        if (animatorListener != null) {
            // This listener is on the whole set, so its end callback fires after both steps.
            animatorSet.addListener(animatorListener);
        }

        animatorSet.start();
    }

    public static void animateScaleUpToView(View view, int duration, float scaleSize,
                                            AnimatorListenerAdapter animatorListener) {
        ObjectAnimator scaleUpAnimation =
                createScaleAnimator(view, scaleSize, duration, animatorListener);
        scaleUpAnimation.start();
    }

    /**
     * Returns the view to its natural size of 1.0 from whatever scale it holds now.
     */
    public static void animateScaleResetToView(View view, int duration, AnimatorListenerAdapter animatorListener) {
        ObjectAnimator resetAnimation =
                createScaleAnimator(view, 1.0f, duration, animatorListener);
        resetAnimation.start();
    }

    public static void animateBounceUpToView(View view, int durationUp, int durationDown,
                                             float scaleSize, AnimatorListenerAdapter duringListenerAdapter,
                                             AnimatorListenerAdapter fledListenerAdapter) {
        Animator scaleDownAnimation =
                createScaleAnimator(view, scaleSize, durationUp, null);
        ObjectAnimator scaleUpAnimation =
                createScaleAnimator(view, 1.0f, durationDown, null);
        List<Animator> animationList = new ArrayList<>();
        animationList.add(scaleDownAnimation);
        animationList.add(scaleUpAnimation);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animationList);
        if (duringListenerAdapter != null) {
            animatorSet.addListener(duringListenerAdapter);
        }
        // This listener is on the first step only, so its end callback fires at the peak scale,
        // before the return to 1.0 starts.
        if (fledListenerAdapter != null) {
            scaleDownAnimation.addListener(fledListenerAdapter);
        }
        animatorSet.start();
    }

    /**
     * Both start and end alpha are explicit, so the fade begins at fromVal even if the view's
     * alpha differs; the animator is returned unstarted.
     */
    public static Animator getFadeAnimator(View view, int duration,
                                           float fromVal, float toVal) {
        PropertyValuesHolder fadeValues =
                PropertyValuesHolder.ofFloat(View.ALPHA, fromVal, toVal);

        ObjectAnimator fadeAnimation = ObjectAnimator.ofPropertyValuesHolder(view, fadeValues);
        fadeAnimation.setDuration(duration);

        return fadeAnimation;
     }
}
