/*
 * Tutorial variant of GuessboxVC that inflates the tutorial layout and sets slotCount to 5,
 * leaving everything else to the parent.
 */
package com.alvolor.plexiword.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvolor.plexiwordandroid.R;

public class GuessboxTutorialVC extends GuessboxVC{
    public GuessboxTutorialVC(){
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        guessboxView = inflater.inflate(R.layout.fragment_guessbox_tutorial, container, false);
        slotCount = 5;

        return guessboxView;
    }
}
