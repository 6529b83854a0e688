/*
 * Tutorial variant of the picture box that keeps all of the parent's behaviour and only inflates
 * the tutorial layout in place of the standard one.
 */
package com.alvolor.plexiword.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvolor.plexiwordandroid.R;

public class PictureBoxVCTutorial extends PictureBoxVC {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picturebox_tutorial, container, false);
    }
}
