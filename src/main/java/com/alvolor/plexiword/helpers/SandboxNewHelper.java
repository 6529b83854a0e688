/*
 * Helpers for sandbox letter tiles: one cached bounce animation for the boost button, checks that
 * skip tiles whose value is "empty_box", and the image name built from a letter's value.
 */
package com.alvolor.plexiword.helpers;

import android.content.Context;
import android.view.animation.Animation;

import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiwordandroid.R;

public class SandboxNewHelper {

    public static final float SCALE_UP_VALUE = 1.08f;
    public static final float SCALE_UP_VALUE_MAX = 1.44f;
    public static final int SCALE_UP_DURATION = 100;
    public static final int SCALE_RESET_DURATION = 100;


    private static Animation boostAnimationCache;

    /**
     * Reuses one Animation object. The first call loads it from R.anim.boost_button_bounce, and
     * later calls cancel and reset it so it restarts from the beginning, which also stops it on
     * whichever view was last running it.
     */
    public static Animation boostAnimation(Context context){
        if(SandboxNewHelper.boostAnimationCache == null)
            SandboxNewHelper.boostAnimationCache = AnimationHelper.getAnimation(context, R.anim.boost_button_bounce);
        else{
            SandboxNewHelper.boostAnimationCache.cancel();
            SandboxNewHelper.boostAnimationCache.reset();
        }

        return SandboxNewHelper.boostAnimationCache;
    }


    public static boolean shouldAnimate(Letter letter, boolean shouldAnimate){
        if(!shouldAnimate) return false;
        if(letter == null) return false;
        return !letter.getValue().equalsIgnoreCase("empty_box");
    }

    public static boolean shouldSetOnTouchListener(Letter letter){
        if(letter == null) return false;
        return !letter.getValue().equalsIgnoreCase("empty_box");
    }

    /**
     * For a letter with value "a" this returns "sb_a", or "sb_a_tutorial" in tutorial mode. A null
     * letter gives an empty string.
     */
    public static String sandboxLetterImageName(Letter letter, boolean isTutorial) {
        if (letter == null)
            return "";

        String imageName = "sb_" + letter.getValue();

        if(isTutorial)
            imageName += "_tutorial";

        return imageName;

    }
}
