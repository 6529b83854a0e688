/*
 * Derives drawable names, visibility and interaction flags for guess-box letters from a letter and
 * a box status. Image names follow gb_<value>_<status>, with gb_clear for the empty_box
 * placeholder. The constants set a scale-up to 1.44 and a reset, each with a duration of 100.
 */
package com.alvolor.plexiword.helpers;

import android.view.View;

import com.alvolor.plexiword.enums.GuessBoxStatus;
import com.alvolor.plexiword.models.Letter;

public class GuessboxNewHelper {
    public static final int SCALE_UP_DURATION = 100;
    public static final int SCALE_RESET_DURATION = 100;
    public static final float SCALE_UP_VALUE = 1.44f;

    public static String guessboxLetterImageName(Letter letter, GuessBoxStatus status) {
        if (letter == null) {
            return "";
        }

        // A locked letter keeps its own image for every status except correct, so a locked
        // empty_box shows gb_empty_box_<status> rather than gb_clear.
        if (letter.isLock() && status != GuessBoxStatus.GuessboxCorrect) {
            return "gb_" + letter.getValue() + "_" + status.toString();
        }

        return isLetterEmptyBox(letter) ? "gb_clear" : "gb_" + letter.getValue() + "_" + status.toString();
    }

    public static String guessboxBackgroundImageName(GuessBoxStatus status) {
        return "guessboxbg_" + status.toString();
    }

    public static boolean isLetterEmptyBox(Letter letter) {
        // The match ignores case, so EMPTY_BOX also counts; a null value throws.
        return letter.getValue().equalsIgnoreCase("empty_box");
    }

    public static int letterImageVisibility(Letter letter) {
        if (letter != null) {
            return View.VISIBLE;
        }

        return View.GONE;
    }

    public static boolean shouldAnimate(Letter letter, boolean isFront) {
        // Only a front-side letter that is present and not the empty placeholder animates.
        if (!isFront) return false;

        if (letter == null) {
            return false;
        }

        if (isLetterEmptyBox(letter)) {
            return false;
        }

        return true;
    }

    public static boolean shouldSetOnTouchListener(Letter letter) {
        if (letter == null) {
            return false;
        }

        // Locked letters and missing letters get no touch listener.
        if (letter.isLock()) {
            return false;
        }

        return true;
    }
}
