/*
 * Shows up to thirteen guessed letters as data-bound slots and reports taps on them to the host
 * activity, which must implement GuessboxLetterOnClickListener. Callers push whole letter lists
 * through setDataWithAnimation, which updates only the slots whose Letter object changed and
 * empties the rest. Touch handling runs in one of two modes chosen from the game config. In tap
 * mode a letter is reported when its scale-up animation ends. Otherwise the touch-down broadcasts
 * a disable event to the other buttons, and the touch-up reports the letter and re-enables them.
 */
package com.alvolor.plexiword.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiword.enums.GuessBoxStatus;
import com.alvolor.plexiword.helpers.GuessboxNewHelper;
import com.alvolor.plexiword.helpers.JsonGetterHelper;
import com.alvolor.plexiword.interfaces.GuessboxLetterOnClickListener;
import com.alvolor.plexiword.interfaces.LetterOnTouchListener;
import com.alvolor.plexiword.managers.PlexiwordConfig;
import com.alvolor.plexiword.managers.ViewAnimationManager;
import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiword.models.observables.LetterObservable;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.plexiwordandroid.databinding.FragmentGuessboxNewBinding;

import java.util.ArrayList;

public class GuessboxNewFragment extends BaseFragment implements LetterOnTouchListener, EventListener{

    /**
     * Cleared by disable events from other sources and set again by enable events; while false,
     * touch-downs are refused.
     */
    public boolean isEnabled = true;

    private FragmentGuessboxNewBinding binding;

    private GuessboxLetterOnClickListener letterClickListener;

    // Used to define how many letter to display,
    // just override in child (like tutorial) to display other number of Observables Guessbox Letters
    protected int maxGuessboxLetter;
    protected ArrayList<LetterObservable> guessboxData = new ArrayList<>();
    protected ObservableField<GuessBoxStatus> statusObservableField;
    protected ObservableBoolean isBackgroundThread;

    /**
     * Chosen by updateWithGameConfig and false until that method is called.
     */
    private boolean tapTriggerEnabled;

    public GuessboxNewFragment() {
        super();
        tapTriggerEnabled = false;
        isBackgroundThread = new ObservableBoolean(true);
        statusObservableField = new ObservableField<>(GuessBoxStatus.GuessboxNormal);
    }

    private void notifyLetterClicked(Letter letter, int letterIndex){
        if(letterClickListener!=null){
            letterClickListener.didClickGuessboxNewLetter(letter, letterIndex);
        }
    }

    private void clearSlotsFrom(int firstIndex){
        // Example: with 13 slots and firstIndex 4, slots 4 through 12 are emptied; a firstIndex at
        // or past the slot count clears nothing.
        for (int i = firstIndex; i < maxGuessboxLetter; i++) {
            LetterObservable letterData = guessboxData.get(i);
            if(letterData.getLetter() != null){
                letterData.setLetter(null);
            }
        }
    }

    //Observables Guessbox Letters binding to fragment
    private void bindSlots(){
        binding.setGuessboxLetterOnTouchListener(this);
        binding.setGuessboxStatus(statusObservableField);
        binding.setIsBackgroundThread(isBackgroundThread);
        // Needs at least 13 entries in guessboxData, one for each slot in the layout.
        binding.setGuessboxLetterSlot1(guessboxData.get(0));
        binding.setGuessboxLetterSlot2(guessboxData.get(1));
        binding.setGuessboxLetterSlot3(guessboxData.get(2));
        binding.setGuessboxLetterSlot4(guessboxData.get(3));
        binding.setGuessboxLetterSlot5(guessboxData.get(4));
        binding.setGuessboxLetterSlot6(guessboxData.get(5));
        binding.setGuessboxLetterSlot7(guessboxData.get(6));
        binding.setGuessboxLetterSlot8(guessboxData.get(7));
        binding.setGuessboxLetterSlot9(guessboxData.get(8));
        binding.setGuessboxLetterSlot10(guessboxData.get(9));
        binding.setGuessboxLetterSlot11(guessboxData.get(10));
        binding.setGuessboxLetterSlot12(guessboxData.get(11));
        binding.setGuessboxLetterSlot13(guessboxData.get(12));
    }

    protected void initListOfObservableGuessboxLetter(){
        for (int i = 0; i < maxGuessboxLetter; i++){
            guessboxData.add(new LetterObservable());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        EventCenter.defaultCenter().addListener("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", this);

        if (activity instanceof GuessboxLetterOnClickListener) {
            letterClickListener = (GuessboxLetterOnClickListener) activity;
        }
        else {
            // Thrown from onAttach, after the event listeners were already added, so a host
            // without the interface fails as soon as the fragment attaches.
            throw new ClassCastException(activity.toString() + " must implemenet GuessboxLetterOnClickListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_guessbox_new, container, false);

        // Must be set before initListOfObservableGuessboxLetter, which reads it to decide how many
        // slots to create.
        maxGuessboxLetter=13;

        initListOfObservableGuessboxLetter();

        bindSlots();
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        EventCenter.defaultCenter().removeListener("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS", this);
    }

    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getName().equals("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS")){
            isEnabled = true;
        }
        else if (event.getName().equals("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS")){
            // Skips the event dispatched by this fragment's own touch-down, which passes the same
            // string, so only the other listeners get disabled.
            if (!event.getSource().toString().equals("GuessboxNewFragment")){
                isEnabled = false;
            }
        }
    }

    @Override
    public boolean onLetterTouchDown(final View view, final Letter letter, final int letterIndex){
        if (!isEnabled){
            return false;
        }

        // Raises the letter above its siblings so that the 1.44x scale-up is not hidden behind
        // neighbouring slots.
        view.bringToFront();
        ViewAnimationManager.animateScaleUpToView(view, 100, 1.44F, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // In tap mode the letter is reported once the 100 ms scale-up ends, and only when
                // it is not an empty box.
                if(tapTriggerEnabled){
                    resetLetterScale(view);
                    if (!GuessboxNewHelper.isLetterEmptyBox(letter)){
                        notifyLetterClicked(letter, letterIndex);
                    }
                }
            }
        });

        if (tapTriggerEnabled){
            // Stays disabled until the end of resetLetterScale's animation re-enables it, so
            // repeat taps are ignored in the meantime.
            view.setEnabled(false);
            return false;
        }
        else {
            // Hold mode: the other buttons stay disabled until onLetterTouchUp dispatches the
            // enable event.
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", "GuessboxNewFragment");
            return true;
        }
    }

    @Override
    public void onLetterTouchUp(View view, Letter letter, int letterIndex){
        resetLetterScale(view);
        if (!tapTriggerEnabled){
            // In hold mode the letter is reported on release, with no empty-box check.
            notifyLetterClicked(letter, letterIndex);
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
        }
    }

    public void setDataWithAnimation(ArrayList<Letter> letters, boolean shouldAnimate , boolean isBackgroundImageset){
        setOnlyChangedGuessboxData(letters ,shouldAnimate ,isBackgroundImageset);
        // Empties the slots past the new list so that a shorter word leaves no stale letters
        // behind.
        clearSlotsFrom(letters.size());
    }

    protected void setOnlyChangedGuessboxData(ArrayList<Letter> letters, boolean shouldAnimate, boolean isBackgroundImageset){

        isBackgroundThread.set(isBackgroundImageset);

        // letters must not be longer than guessboxData, or get(i) throws.
        int size = letters.size();
        for (int i = 0; i < size; i++) {
            LetterObservable letterData = guessboxData.get(i);
            Letter oldLetter =  letterData.getLetter();

            // if null , set a letter into a slot
            if(oldLetter == null){
                // A slot filled from empty keeps whatever shouldAnimate value it had before.
                letterData.setLetter(letters.get(i));
            }
            // oldLetter different than letterData
            // meaning it's a different letter
            // then set it
            else if (oldLetter!= letters.get(i)) {

                // Letters are compared by reference, so an equal but distinct Letter object still
                // counts as changed. Example: slots [A, B, empty] with letters [A, C, D] leave
                // slot 0 alone, set C with the given animate flag, and put D in without touching
                // its flag.
                letterData.setShouldAnimate(shouldAnimate);
                letterData.setLetter(letters.get(i));
            }
        }
    }

    public void setStatus(GuessBoxStatus status){
        if(statusObservableField.get() == status){
            return;
        }

        statusObservableField.set(status);
    }

    public void updateWithGameConfig(PlexiwordConfig config){
        int enableLetterButtonTriggerByTap = JsonGetterHelper.getInt(
                config.getGameConfigs(),
                "enableLetterButtonTriggerByTap",
                1);
        // Only the value 1 turns on tap mode.
        tapTriggerEnabled = enableLetterButtonTriggerByTap == 1;
    }

    private void resetLetterScale(final View view){
        ViewAnimationManager.animateScaleResetToView(view, 100, new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Re-enables the view disabled by a tap-mode touch-down, but only after the shrink
                // back has finished.
                view.setEnabled(true);
            }
        });
    }

    // Used for Override in child tutorial
    protected void executefragmentPendingBindings(){
        binding.executePendingBindings();
    }

    public GuessBoxStatus getStatus(){
        return statusObservableField.get();

    }

}
