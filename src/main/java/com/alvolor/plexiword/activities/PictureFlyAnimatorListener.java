/*
 * Restores the game screen after the picture-fly animation. It shows both images again, hides the
 * flying picture and re-enables buttons for the picture's word, taking every view from the
 * runnable that started it.
 */
package com.alvolor.plexiword.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class PictureFlyAnimatorListener extends AnimatorListenerAdapter {
    final PictureFlyRunnable runnable;

    /**
     * Cancel and end perform the same restore. Android calls onAnimationEnd after
     * onAnimationCancel, so a cancelled run restores twice.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        runnable.firstImage.setVisibility(View.VISIBLE);
        runnable.secondImage.setVisibility(View.VISIBLE);
        runnable.pictureView.setVisibility(View.INVISIBLE);
        runnable.gameScreen.enableButtonsAfterZoom(runnable.picture.getWord());
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        runnable.firstImage.setVisibility(View.VISIBLE);
        runnable.secondImage.setVisibility(View.VISIBLE);
        runnable.pictureView.setVisibility(View.INVISIBLE);
        runnable.gameScreen.enableButtonsAfterZoom(runnable.picture.getWord());
    }

    PictureFlyAnimatorListener(PictureFlyRunnable runnable) {
        super();
        this.runnable = runnable;
    }
}
