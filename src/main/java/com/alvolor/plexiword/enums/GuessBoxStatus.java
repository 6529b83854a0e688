/*
 * Defines the four states a guess box can show, each carrying a lowercase text value that toString
 * returns in place of the constant name.
 */
package com.alvolor.plexiword.enums;

import androidx.annotation.NonNull;

public enum GuessBoxStatus
{
    GuessboxNormal ("normal"),
    GuessboxCorrect ("correct"),
    GuessboxWrong ("wrong"),
    GuessboxAlmost ("almost");

    @NonNull
    private final String value;

    GuessBoxStatus (String value)
    {
        this.value = value;
    }

    @NonNull
    @Override
    public String toString ()
    {
        return value;
    }
}
