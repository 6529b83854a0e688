/*
 * Five-slot tutorial version of the guessbox that inflates its own layout and binding instead of
 * the parent's, while reusing the parent's slot data and touch handling. Because the parent's
 * onCreateView is replaced, the parent binding stays null, so executefragmentPendingBindings is
 * overridden to use tutorialBinding. After the first layout pass it sizes the ready text from the
 * view's height in density-independent units.
 */
package com.alvolor.plexiword.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.alvolor.plexiword.helpers.UIScaler;
import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.plexiwordandroid.databinding.FragmentGuessboxTutorialNewBinding;

import java.util.ArrayList;

public class GuessboxTutorialNewFragment extends GuessboxNewFragment {

    FragmentGuessboxTutorialNewBinding tutorialBinding;

    public GuessboxTutorialNewFragment() {
        super();
    }

    //Observables Guessbox Letters binding to fragment
    private void bindSlots(){
        tutorialBinding.setGuessboxLetterOnTouchListener(this);
        tutorialBinding.setGuessboxStatus(statusObservableField);
        tutorialBinding.setIsBackgroundThread(isBackgroundThread);
        tutorialBinding.setGuessboxLetterSlot1(guessboxData.get(0));
        tutorialBinding.setGuessboxLetterSlot2(guessboxData.get(1));
        tutorialBinding.setGuessboxLetterSlot3(guessboxData.get(2));
        tutorialBinding.setGuessboxLetterSlot4(guessboxData.get(3));
        // Binds five slots, matching the five LetterObservables created for maxGuessboxLetter 5.
        tutorialBinding.setGuessboxLetterSlot5(guessboxData.get(4));
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        tutorialBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_guessbox_tutorial_new, container, false);

        maxGuessboxLetter=5;
        initListOfObservableGuessboxLetter();

        bindSlots();


        final View view = tutorialBinding.getRoot();
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the scaling runs once; otherwise every later layout
                // pass would resize the text again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

                // Converts the height from pixels to dp; for example, 300 px at density 2 gives
                // 150.
                UIScaler.setupScaling(view.getHeight()/displayMetrics.density ,30.0F);
                // COMPLEX_UNIT_PX treats the scaled value as raw pixels.
                tutorialBinding.readyToText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(15));
            }
        });

        return view;
    }

    @Override
    protected void executefragmentPendingBindings(){
        tutorialBinding.executePendingBindings();
    }

    public void setData(ArrayList<Letter> letters, boolean shouldAnimate, boolean isBackgroundImage){
        // Unlike setDataWithAnimation, this does not empty the slots past the end of the list.
        setOnlyChangedGuessboxData(letters ,shouldAnimate, isBackgroundImage);
    }
}
