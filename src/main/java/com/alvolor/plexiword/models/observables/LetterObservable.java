/*
 * Bindable holder for a letter and two animation flags; each setter stores its value and can
 * notify data binding so bound views re-read the matching getter.
 */
package com.alvolor.plexiword.models.observables;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.alvolor.plexiword.models.Letter;

public class LetterObservable extends BaseObservable{

    private Letter letter;
    private boolean shouldAnimate = false;
    private boolean shouldAnimateBoost = false;

    //---------------------------------------------------------------------------
    // Setters
    //---------------------------------------------------------------------------

    // The numbers passed to notifyPropertyChanged are the generated data binding property ids.

    public void setLetter(Letter letter) {
        this.letter = letter;
        // Notifies on every call, even when the same letter or null is set again.
        notifyPropertyChanged(18);
    }

    public void setShouldAnimate(boolean shouldAnimate) {
        this.shouldAnimate = shouldAnimate;
        // Only turning the flag on notifies; setting it to false changes the field without
        // notifying, so bound views are not told of the reset.
        if (shouldAnimate){
            notifyPropertyChanged(34);
        }
    }

    public void setShouldAnimateBoost(boolean shouldAnimateBoost) {
        this.shouldAnimateBoost = shouldAnimateBoost;
        // Same rule as shouldAnimate: only true triggers a notification.
        if (shouldAnimateBoost){
            notifyPropertyChanged(35);
        }
    }

    //---------------------------------------------------------------------------
    // Getters and Bindings
    //---------------------------------------------------------------------------

    @Bindable
    public Letter getLetter() {
        return letter;
    }

    @Bindable
    public boolean isShouldAnimate() {
        return shouldAnimate;
    }

    @Bindable
    public boolean isShouldAnimateBoost() {
        return shouldAnimateBoost;
    }
}
