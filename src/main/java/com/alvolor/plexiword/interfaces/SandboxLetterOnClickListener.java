/*
 * Receives a clicked sandbox letter together with its position.
 */
package com.alvolor.plexiword.interfaces;

import com.alvolor.plexiword.models.Letter;

public interface SandboxLetterOnClickListener {
    void didClickSandboxNewLetter(Letter newLetter, int position);
}
