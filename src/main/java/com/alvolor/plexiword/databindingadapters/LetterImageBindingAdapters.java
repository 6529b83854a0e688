/*
 * Binding adapters for letter images: they start a supplied rotation animation or a bounce scale
 * animation when a flag is true, and install or remove a touch listener that forwards presses and
 * releases of a letter, with its index, to a LetterOnTouchListener.
 */
package com.alvolor.plexiword.databindingadapters;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.databinding.BindingAdapter;

import com.alvolor.plexiword.interfaces.LetterOnTouchListener;
import com.alvolor.plexiword.managers.ViewAnimationManager;
import com.alvolor.plexiword.models.Letter;
import com.alvolor.sharedlibs.utils.Log;

public class LetterImageBindingAdapters {

    /**
     * A false flag returns without touching the view, so an animation already running is not
     * stopped here.
     */
    @BindingAdapter({"animateBoost", "boostAnimation"})
    public static void animateBoost(ImageView view, Boolean shouldAnimate, Animation rotation) {
        if (!shouldAnimate) { return; }

        if (view == null) {
            return;
        }

        view.startAnimation(rotation);
    }

    @BindingAdapter({"animateScale", "scaleUpDuration", "scaleResetDuration", "scaleUpValue"})
    public static void animateScale(ImageView view, Boolean shouldAnimate, int upDuration, int resetDuration, float scaleUp) {
        if (!shouldAnimate) { return; }

        if (view == null) {
            return;
        }

        // Durations and scale pass straight through to ViewAnimationManager.
        ViewAnimationManager.animateBounceUpToView(view, upDuration, resetDuration, scaleUp, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @BindingAdapter({"letterOnTouchListener", "letter", "letterIndex", "letterOnTouchListenerEnabled"})
    public static void setLetterOnTouchListener(ImageView view, final LetterOnTouchListener listener, final Letter letter, final int index, boolean enabled) {
        // Enabling also re-enables the view; disabling only removes the listener and leaves the
        // enabled state as it was.
        if (enabled) {
            view.setEnabled(true);
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View touchedView, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // The listener's return value is the result of onTouch; when it is
                            // false, the event falls through to the view's own touch handling.
                            return listener.onLetterTouchDown(touchedView, letter, index);
                        case MotionEvent.ACTION_MOVE:
                            // Moves are consumed without a callback so the gesture stays with this
                            // view until its release.
                            return true;
                        // Primary and secondary pointer releases both report a touch up for this
                        // letter.
                        case MotionEvent.ACTION_UP:
                            Log.e("BABE","ACTION_POINTER_UP");
                            listener.onLetterTouchUp(touchedView,letter,index);
                            return true;
                        case MotionEvent.ACTION_POINTER_UP:
                            Log.e("BABE","ACTION_POINTER_UP");
                            listener.onLetterTouchUp(touchedView,letter,index);
                            return true;
                        // Other actions, including ACTION_CANCEL, reach no callback and are not
                        // consumed.
                        default:
                            return false;
                    }
                }

            });
        } else {
            view.setOnTouchListener(null);
        }
    }
}
