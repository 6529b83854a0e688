/*
 * Receives a clicked guess box letter, never null, with its position.
 */
package com.alvolor.plexiword.interfaces;

import androidx.annotation.NonNull;

import com.alvolor.plexiword.models.Letter;

public interface GuessboxLetterOnClickListener {
    void didClickGuessboxNewLetter(@NonNull Letter newLetter, int position);
}
