/*
 * Shows fourteen letter slots through data binding, each backed by a LetterObservable, and
 * forwards letter presses to the hosting activity. Letters arrive through setData, which updates
 * the slot observables but leaves any slot already holding the boost button as it is. A press
 * scales the button up. In tap mode the click is reported when that animation ends; otherwise the
 * fragment broadcasts a disable event on press, then reports the click and broadcasts an enable
 * event on release. Those two events, heard between attach and detach, switch isEnabled, so
 * presses are refused while a press elsewhere holds the buttons.
 */
package com.alvolor.plexiword.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiword.helpers.JsonGetterHelper;
import com.alvolor.plexiword.interfaces.LetterOnTouchListener;
import com.alvolor.plexiword.interfaces.SandboxLetterOnClickListener;
import com.alvolor.plexiword.managers.PlexiwordConfig;
import com.alvolor.plexiword.managers.ViewAnimationManager;
import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiword.models.observables.LetterObservable;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.plexiwordandroid.databinding.FragmentSandboxNewBinding;

import java.util.ArrayList;

public class SandboxNewFragment extends BaseFragment implements LetterOnTouchListener, EventListener {
    public static final String BOOST_BUTTON = "boost_button_new";
    /**
     * Cleared by disable events from any other source and set again by enable events; while false,
     * onLetterTouchDown refuses presses.
     */
    public boolean isEnabled = true;

    private FragmentSandboxNewBinding binding;
    private ArrayList<LetterObservable> letterObservables = new ArrayList<>();
    private SandboxLetterOnClickListener clickListener;
    private ObservableBoolean tutorial = new ObservableBoolean(false);
    private ObservableBoolean backgroundThread = new ObservableBoolean(true);

    /**
     * Integer.MAX_VALUE milliseconds (2147483647, about 24.8 days) keeps the countdown running;
     * these fields are declared before boostTimer so their values are set when its initializer
     * runs, and 20 * 1000 gives a tick every 20 seconds.
     */
    private long timerMillis = Integer.MAX_VALUE;
    private int tickIntervalMs = 20 * 1000;
    /**
     * Set by updateWithGameConfig: true reports a click when the press animation ends, false
     * reports it on touch up.
     */
    private boolean letterTapTriggerEnabled = false;

    /**
     * Each tick flags list index 6, bound as slot 7, to play the boost animation; it needs the
     * slot list filled by onCreateView first.
     */
    private CountDownTimer boostTimer =new CountDownTimer(timerMillis,tickIntervalMs) {
        public void onTick(long l) {
            // add animation
            LetterObservable boostButton = letterObservables.get(6);
            boostButton.setShouldAnimateBoost(true);
        }

        public void onFinish() {

        }
    };

    /**
     * Hands the click to the activity captured in onAttach; while that is null the click is
     * dropped.
     */
    private void notifyLetterClicked(Letter letter,int button_index){
        if(clickListener != null)
            clickListener.didClickSandboxNewLetter(letter,button_index);
    }

    /**
     * Needs createSlotObservables to have added at least 14 entries, since it reads indexes 0 to
     * 13; each binding slot number is the list index plus one.
     */
    private void bindSlots(){
        binding.setSandboxLetterOnTouchListener(this);
        binding.setIsTutorial(tutorial);
        binding.setIsBackgroundThread(backgroundThread);
        binding.setSandboxLetterSlot1(letterObservables.get(0));
        binding.setSandboxLetterSlot2(letterObservables.get(1));
        binding.setSandboxLetterSlot3(letterObservables.get(2));
        binding.setSandboxLetterSlot4(letterObservables.get(3));
        binding.setSandboxLetterSlot5(letterObservables.get(4));
        binding.setSandboxLetterSlot6(letterObservables.get(5));
        binding.setSandboxLetterSlot7(letterObservables.get(6));
        binding.setSandboxLetterSlot8(letterObservables.get(7));
        binding.setSandboxLetterSlot9(letterObservables.get(8));
        binding.setSandboxLetterSlot10(letterObservables.get(9));
        binding.setSandboxLetterSlot11(letterObservables.get(10));
        binding.setSandboxLetterSlot12(letterObservables.get(11));
        binding.setSandboxLetterSlot13(letterObservables.get(12));
        binding.setSandboxLetterSlot14(letterObservables.get(13));

    }

    /**
     * letters must hold at least 14 entries or get throws IndexOutOfBoundsException. A slot with
     * no letter yet always takes the new one; a slot whose current value is BOOST_BUTTON keeps
     * both its letter and its animation flag; any other slot is replaced when the new Letter is a
     * different object, compared by reference rather than equals.
     */
    private void applyLetters(@NonNull ArrayList<Letter> letters, boolean anim,boolean isBackground){
        backgroundThread.set(isBackground);
        for(int i=0; i< 14;i++){
            LetterObservable letterObservable = letterObservables.get(i);
            Letter previousLetter = letterObservable.getLetter();
            if(previousLetter == null){ //if where null then set for the first time
                letterObservable.setLetter(letters.get(i));
                letterObservable.setShouldAnimate(anim); // this can be changed by our caller
            }else{
                if(!previousLetter.getValue().equals(BOOST_BUTTON)){
                    if(previousLetter != letters.get(i)){
                        letterObservable.setLetter(letters.get(i));
                    }
                    letterObservable.setShouldAnimate(anim);
                }
            }
        }
        // Pushes the observable changes to the views now instead of on the next frame, so the
        // slots show the new letters when this returns.
        binding.executePendingBindings();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and removed in onDetach, so isEnabled follows button events only while
        // attached.
        EventCenter.defaultCenter().addListener("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", this);
        if (activity instanceof SandboxLetterOnClickListener ){
            clickListener = (SandboxLetterOnClickListener) activity;
        }else{
            throw new ClassCastException(activity.toString() + " must implemenet Sandbox.didClickSandboxLetter");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createSlotObservables must run before bindSlots, which reads the 14 entries it adds.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sandbox_new,container,false);
        createSlotObservables();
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
        if(event.getName().equals("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS")){
            this.isEnabled = true;
        }else if(event.getName().equals("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS")){
            // The source string matches what onLetterTouchDown sends, so this fragment's own press
            // does not disable it; only presses elsewhere do.
            if(!event.getSource().toString().equals("SandboxNewFragment")){
                this.isEnabled = false;
            }
        }
    }

    @Override
    public boolean onLetterTouchDown(View button, Letter letter, int index) {
        if (!isEnabled) {
            return false;
        }
        // Raises the button above its neighbours so the 1.44x scale-up over 100 ms is drawn on
        // top.
        button.bringToFront();
        ViewAnimationManager.animateScaleUpToView(button, 100, 1.44f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // In tap mode the click fires once the scale-up finishes, and the scale reset then
                // re-enables the button.
                if (letterTapTriggerEnabled) {
                    resetButtonScale(button);
                    notifyLetterClicked(letter, index);
                }
            }
        });

        // Tap mode disables the button until resetButtonScale's animation ends, blocking repeat
        // presses; otherwise the press is broadcast as a disable to other listeners and true is
        // returned.
        if (letterTapTriggerEnabled) {
            button.setEnabled(false);
            return false;
        } else {
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", "SandboxNewFragment");
            return true;
        }
    }

    @Override
    public void onLetterTouchUp(View button, Letter letter, int index) {
        // The scale reset runs in both modes; only press-and-release mode reports the click here
        // and broadcasts the enable event that restores isEnabled.
        resetButtonScale(button);
        if (!letterTapTriggerEnabled) {
            notifyLetterClicked(letter,index);
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
        }
    }

    public void setIsTutorial(boolean isTutorial){
        // Only turns the flag on: false to true sets it, while a request for false is ignored, so
        // once set the tutorial state stays.
        if(tutorial.get() == isTutorial)
            return;
        if(isTutorial) {
            tutorial.set(true);
        }
    }

    public void updateWithGameConfig(PlexiwordConfig gameConfig) {
        // A missing key gives the default 1, which turns tap mode on; any other stored value, such
        // as 0, selects press-and-release mode.
        letterTapTriggerEnabled = (JsonGetterHelper.getInt(gameConfig.getGameConfigs(), "enableLetterButtonTriggerByTap", 1) == 1);
    }

    private void createSlotObservables(){
        // Appends 14 fresh observables; bindSlots and applyLetters index into the first 14.
        for(int i=0; i < 14; i++){
            letterObservables.add(new LetterObservable());
        }
    }
    private void resetButtonScale(final View button){
        // Scales back over 100 ms and re-enables the button only when that animation ends, so a
        // button disabled in tap mode stays disabled until then.
        ViewAnimationManager.animateScaleResetToView(button, 100, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                button.setEnabled(true);
            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Public entry for new letters; applyLetters decides which slots change and needs at least 14
     * letters.
     */
    public void setData(@NonNull ArrayList<Letter> letters,boolean anim,boolean isBackground) {
        applyLetters(letters,anim,isBackground);
    }
}
