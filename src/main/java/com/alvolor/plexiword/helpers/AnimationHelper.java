/*
 * Loads a view animation from its resource ID with AnimationUtils, using the given context.
 */
package com.alvolor.plexiword.helpers;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationHelper {
    public static Animation getAnimation(Context context, Integer animationId) {
        // An ID that names no animation resource throws Resources.NotFoundException, and a null ID
        // fails when it is unboxed.
        Animation animation = AnimationUtils.loadAnimation(context, animationId);
        return animation;
    }
}
