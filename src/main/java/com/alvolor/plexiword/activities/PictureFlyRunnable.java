/*
 * Flies a picture view into a target rectangle while the black backdrop fades out. Each run either
 * ends the animation held in gameScreen.zoomAnimator or starts a new 200 ms move-and-scale
 * animation.
 */
package com.alvolor.plexiword.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.alvolor.plexiword.models.Picture;

class PictureFlyRunnable implements Runnable {
    final GameScreenVC gameScreen;
    final View pictureView;
    final Rect rect;
    final int offset;
    final float scale;
    final ImageView firstImage;
    final ImageView secondImage;
    final Picture picture;

    @Override
    public void run() {
        // A held animator acts as a toggle: ending it fires the listener's restore, and clearing
        // it lets the next run start a fresh fly.
        if (gameScreen.zoomAnimator != null) {
            gameScreen.zoomAnimator.end();
            gameScreen.zoomAnimator = null;
            return;
        }

        gameScreen.mSoundManager.playSoundPicture();
        gameScreen.fadeOutBlackBackground(200);
        AnimatorSet oset = new AnimatorSet();
        // The target is the rect's top-left shifted by offset, with scale applied on both axes.
        // For example, left 40, top 100 and offset 10 land the view at (50, 110).
        oset.play(ObjectAnimator.ofFloat(pictureView, View.X, rect.left + offset))
                .with(ObjectAnimator.ofFloat(pictureView, View.Y, rect.top + offset))
                .with(ObjectAnimator.ofFloat(pictureView, View.SCALE_X, scale))
                .with(ObjectAnimator.ofFloat(pictureView, View.SCALE_Y, scale));
        oset.setDuration(200);
        oset.setInterpolator(gameScreen.accelerateInterpolator);
        oset.addListener(new PictureFlyAnimatorListener(this));
        oset.start();
        // Stored so that a repeated run can end this animation early.
        gameScreen.zoomAnimator = oset;
    }

    PictureFlyRunnable(GameScreenVC gameScreen, View pictureView, Rect rect, int offset, float scale, ImageView firstImage, ImageView secondImage, Picture picture) {
        this.gameScreen = gameScreen;
        this.pictureView = pictureView;
        this.rect = rect;
        this.offset = offset;
        this.scale = scale;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.picture = picture;
    }
}
