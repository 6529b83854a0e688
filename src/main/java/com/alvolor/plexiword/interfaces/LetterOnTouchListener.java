/*
 * Receives touch-down and touch-up on a letter view with its position; only touch-down returns a
 * result.
 */
package com.alvolor.plexiword.interfaces;

import android.view.View;

import com.alvolor.plexiword.models.Letter;

public interface LetterOnTouchListener {
    boolean onLetterTouchDown(View view, Letter letter, int position);
    void onLetterTouchUp(View view, Letter letter, int position);
}
