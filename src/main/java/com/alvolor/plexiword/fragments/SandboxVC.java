/*
 * Shows a row of letter slot buttons, slotCount of them (14 by default), with slot i named
 * sb_slot_(i+1) and drawn from the Letter at index i of data. A completed tap is reported to the
 * host activity through OnSandboxButtonClickedListener with the letter and its zero-based slot.
 * While a button is held, the touch handler broadcasts a disable event on the shared EventCenter
 * and broadcasts an enable event when the press ends; pressedView and enabled together let only
 * one button be pressed at a time. Calls must follow the lifecycle order: onAttach binds the
 * listener, onActivityCreated registers events, installs touch handlers and runs layout, and
 * onDetach unregisters. setData replaces the letters and lays them out again.
 */
package com.alvolor.plexiword.fragments;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiword.customviews.SandboxButton;
import com.alvolor.plexiword.helpers.AnimationHelper;
import com.alvolor.plexiword.managers.PlexiwordConfig;
import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class SandboxVC extends BaseFragment implements EventListener {

    /**
     * Set false by a disable event from any source other than "SandboxVC" and true by any enable
     * event; while false, only the held button gets through the touch guard.
     */
    public boolean enabled = true;
    /**
     * Start offset in milliseconds given to each boost bounce animation.
     */
    public int bounceTimeInterval = 20;
    /**
     * Number of bounces before the boost animation stops. -1 repeats without end, and 0 makes
     * setBoostButtonAnimation stop the bounce instead of starting one.
     */
    public int bounceLimit = -1;
    /**
     * Static, so the count is shared by every instance of this class; it is reset to 0 only when
     * bounceLimit is reached.
     */
    private static int bounceCount = 0;

    /**
     * Set in onAttach from the host activity; notifyLetterClicked checks it for null before
     * calling.
     */
    protected OnSandboxButtonClickedListener listener;
    /**
     * Maps each slot button to its zero-based slot index. It is filled by layout and setLetter and
     * read on release to pick the letter from data.
     */
    protected HashMap<Button, Integer> buttonIndexes = new HashMap<Button, Integer>();
    /**
     * Letters in slot order. It may be shorter than slotCount, in which case layout blanks and
     * disables the extra slots.
     */
    protected ArrayList<Letter> data = new ArrayList<Letter>();
    int slotCount = 14;
    /**
     * A 0 id is cached too, so a missing drawable or a lookup made while detached keeps returning
     * 0 until setData clears the cache.
     */
    private HashMap<String, Integer> resIdCache = new HashMap<String, Integer>();
    private HashMap<String,Integer> viewIdCache = new HashMap<String, Integer>();
    /**
     * Unlike the two id caches, setData does not clear this one.
     */
    private HashMap<String,Button> buttonCache = new HashMap<String, Button>();
    /**
     * The button currently held, or null. Keeping it lets the held button pass the touch guard
     * even while enabled is false.
     */
    private View pressedView = null;

    /**
     * View id of the slot showing "boost_button", found by layout; -1 when no slot holds it.
     */
    private int boostButtonId = -1;
    private PlexiwordConfig gameConfig;

    public interface OnSandboxButtonClickedListener {
        void didClickSandboxLetter(Letter pLetter, int pIndex);
    }

    private void notifyLetterClicked(Letter pLetter, int pIndex) {
        if(listener != null) {
            listener.didClickSandboxLetter(pLetter, pIndex);
        }
    }

    /**
     * Resources.getIdentifier returns 0 for an unknown name, and that 0 is cached as well. Needs
     * mActivity to be set.
     */
    private int lookupViewId(String pName) {
        Integer cachedId = viewIdCache.get(pName);
        if(cachedId != null) {
            return cachedId;
        }

        int resId = mActivity.getResources().getIdentifier(pName, "id", mActivity.getPackageName());
        viewIdCache.put(pName, resId);
        return resId;
    }

    /**
     * Scales about the view's centre (0.5 relative to itself). Fill-after keeps the end scale, so
     * a button grown to 1.44 stays enlarged until a release animation scales it back to 1.0.
     */
    private ScaleAnimation createScaleAnimation(PointF pFromScaleVec, PointF pToScaleVec, int pDuration) {
        // Create the animation.
        ScaleAnimation animation = new ScaleAnimation(
                pFromScaleVec.x, pToScaleVec.x, pFromScaleVec.y, pToScaleVec.y,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(pDuration);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        return animation;
    }

    /**
     * Called when fragment is detached, used to unregister any event listeners
     */
    private void unregisterEventListeners() {
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS", this);
    }

    /**
     * For each slot, installs a touch handler that drives one press. Down grows the button from
     * 1.0 to 1.44 and disables the other listeners. Up shrinks it and reports the letter if the
     * finger is still over it. A move outside the button, or any other action, shrinks it without
     * reporting.
     */
    private void setButtonsListener() {
        for (int i = 0; i < slotCount; i++) {
            Button button = getButton("sb_slot_" + (i+1));
            button.setOnTouchListener(
                    new View.OnTouchListener() {
                        // Button bounds in parent coordinates, captured on down. It is set to null
                        // after a release without a report, which makes the next up take the
                        // no-report branch.
                        private Rect lastBounds = new Rect();

                        @Override
                        public boolean onTouch(final View view, MotionEvent motionEvent) {
                            // Accepts the event when nothing is held and touches are enabled, or
                            // when it comes from the held view itself, so a finger on another
                            // button is ignored. Returning false leaves the event unconsumed.
                            if( !((enabled && SandboxVC.this.pressedView == null) || SandboxVC.this.pressedView == view)) return false;

                            SandboxButton button = (SandboxButton)view;
                            switch (motionEvent.getAction())
                            {
                                case MotionEvent.ACTION_POINTER_UP:
                                case MotionEvent.ACTION_UP:
                                    // Touch x and y are relative to the view, so adding getLeft
                                    // and getTop puts them in the parent coordinates lastBounds
                                    // uses. For example, a button at left 100, top 50 touched at
                                    // (20, 30) tests the point (120, 80). Only a touch that is
                                    // outside while isButtonWorking is false skips the report.
                                    if ((lastBounds == null || lastBounds.contains(view.getLeft() + (int)motionEvent.getX(), view.getTop() + (int)motionEvent.getY()) == false) && !button.isButtonWorking()) {
                                        //If the touch is not above the button and the button is not working, do not notify delegate
                                        Animation animation = createScaleAnimation(new PointF(1.44f, 1.44f), new PointF(1.0f, 1.0f), 100);

                                        // In this branch pressedView and the enable broadcast wait
                                        // until the shrink ends.
                                        if ( animation != null )
                                        {
                                            animation.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {
                                                    view.setClickable(false);
                                                }
                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    view.setClickable(true);
                                                    SandboxVC.this.pressedView = null;
                                                    // Broadcast so that listeners which received the
                                                    // disable event accept touches again.
                                                    EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }
                                            });

                                            view.bringToFront();
                                            view.startAnimation(animation);
                                        }

                                        return true;
                                    }
                                    else {
                                        // Report branch: the letter is reported when the shrink
                                        // starts, not when it ends, and pressedView is cleared at
                                        // the same moment.
                                        Animation animation = createScaleAnimation(new PointF(1.44f, 1.44f), new PointF(1.0f, 1.0f), 100);

                                        if ( animation != null )
                                        {
                                            animation.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {
                                                    view.setClickable(false);
                                                    // Needs layout or setLetter to have mapped this
                                                    // button; the stored index both picks the letter
                                                    // from data and is passed on as the slot.
                                                    int tag = buttonIndexes.get((Button) view);
                                                    notifyLetterClicked(data.get(tag), tag);
                                                    EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
                                                    pressedView = null;
                                                }
                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    // clear the animation so it will not stay in this view
                                                    view.clearAnimation();
                                                    view.setClickable(true);
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }
                                            });
                                            view.bringToFront();
                                            view.startAnimation(animation);
                                        }

                                        return true;
                                    }
                                case MotionEvent.ACTION_POINTER_DOWN:
                                case MotionEvent.ACTION_DOWN:
                                    // Tags the event with the source "SandboxVC", which onEvent in
                                    // this class ignores, so this fragment's enabled flag stays
                                    // true while its own button is held.
                                    EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", "SandboxVC");
                                    // Set before the animation so that later events from other
                                    // buttons fail the guard until this press is released.
                                    SandboxVC.this.pressedView = view;
                                    button.onTouchDown();

                                    Animation animation = createScaleAnimation(new PointF(1.0f, 1.0f), new PointF(1.44f, 1.44f), 100);

                                    if (animation != null) {
                                        animation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                view.setClickable(false);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                view.setClickable(true);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });

                                        view.bringToFront();
                                        view.startAnimation(animation);
                                    }

                                    // Bounds are taken after the down, in the parent's
                                    // coordinates; the up and move branches test against this
                                    // rectangle.
                                    lastBounds = new Rect(view.getLeft(), view.getTop(),view.getRight(), view.getBottom());
                                    return true;
                                case MotionEvent.ACTION_MOVE:
                                    // A move still inside the bounds is consumed with no change. A
                                    // move outside falls through to the release below.
                                    if (lastBounds == null || lastBounds.contains(view.getLeft() + (int)motionEvent.getX(), view.getTop() + (int)motionEvent.getY())) {
                                        return true;
                                    }
                                    // the touch left the button: release it like any other action
                                default:
                                    // Also handles ACTION_CANCEL and any other action: the button
                                    // shrinks without a report, then pressedView is cleared and
                                    // enable is broadcast when the shrink ends.
                                    Animation releaseAnimation = createScaleAnimation(new PointF(1.44f, 1.44f), new PointF(1.0f, 1.0f), 100);

                                    releaseAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            view.setClickable(false);
                                        }
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            view.setClickable(true);
                                            SandboxVC.this.pressedView = null;
                                            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });

                                    view.bringToFront();
                                    view.startAnimation(releaseAnimation);
                                    // With lastBounds null, a later up in the same gesture takes
                                    // the no-report branch, even if the finger has come back over
                                    // the button.
                                    lastBounds = null;
                                    return true;
                            }
                        }
                    }
            );
        }
    }

    /**
     * Pulses every slot that holds a letter other than "boost_button": a 50 ms grow to 1.44 whose
     * end starts a 50 ms shrink back to 1.0. The button is not clickable from the start of the
     * grow until the shrink ends. Only slots below data.size() are touched.
     */
    public void animateButtons() {
        for(int i=0; i<data.size(); i++) {

            Button button = this.getButton("sb_slot_" + (i+1));
            if(!data.get(i).getValue().equals("boost_button")) {
                final ScaleAnimation animation = createScaleAnimation(new PointF(1.0f, 1.0f), new PointF(1.44f, 1.44f), 50);
                final ScaleAnimation secondAnimation = createScaleAnimation(new PointF(1.44f, 1.44f), new PointF(1.0f, 1.0f), 50);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        button.setClickable(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        button.startAnimation(secondAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                secondAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        button.setClickable(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                button.startAnimation(animation);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        //make sure disable and enable buttons events are removed
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS", this);
        super.finalize();
    }

    /**
     * Cached by name. On a miss it resolves the id and searches the activity's view tree, not this
     * fragment's root. Returns null for an unknown id name; a null from findViewById is stored,
     * but a null entry reads as a miss, so the lookup repeats on the next call.
     */
    protected Button getButton(String pResName) {
        Button button = buttonCache.get(pResName);

        if(button != null) {
            return button;
        }
        int id = lookupViewId(pResName);
        if(id != 0) {
            button = (Button)mActivity.findViewById(id);
            buttonCache.put(pResName, button);
            return button;
        }
        return null;
    }

    /**
     * Looks up a drawable id by name, caching the result. Returns 0 when the fragment is not
     * added, when no drawable has that name, or when the lookup throws. setBackgroundResource(0)
     * removes the background.
     */
    protected int getResId(String pResName) {

        Integer resId = resIdCache.get(pResName);

        if(resId != null) {
            return resId;
        }

        try {
            // Starting at 0 means the detached path and the exception path both cache and return
            // 0.
            resId = 0;
            if (this.isAdded()) {
                resId = mActivity.getResources().getIdentifier(pResName, "drawable", mActivity.getPackageName());
            }
        } catch (Exception e) {
            KaErrorLog.getSharedInstance().logError(String.format("SandboxVC: Cannot find Activity. ResName = %s", pResName), "");
        }
        resIdCache.put(pResName, resId);

        return resId;
    }

    /**
     * Redraws every slot from data. A letter value v uses drawable "sb_" + v, so "a" uses sb_a.
     * "empty_box" in any case blanks and disables the slot, and "boost_button" picks one of two
     * icons from the config. Slots past the end of data are blanked and disabled. Slots without a
     * button in the layout are skipped, and every other slot, filled or not, is mapped to its
     * index.
     */
    public void layout() {

        // Reset first so that a list without a boost letter leaves -1 behind.
        boostButtonId = -1;

        for (int i = 0; i < slotCount; i++) {
            Button button = this.getButton("sb_slot_" + (i+1));
            if(button == null) {
                continue;
            }
            if (i < data.size()) {
                Letter l = data.get(i);
                if(l.getValue().equalsIgnoreCase("empty_box")) {
                    button.setEnabled(false);
                    button.setBackgroundResource(0);
                }
                else {
                    if(l.getValue().equals("boost_button")) {
                        boostButtonId = button.getId();
                        // Stays 1, which selects the new icon, when getInt throws because the key
                        // is missing or not a number. setGameConfig must have been called before a
                        // boost letter is laid out.
                        int buttonType = 1;
                        try {
                            buttonType = gameConfig.getGameConfigs().getInt("toggleBoostButtonIcon"); // old - 0 , new = 1
                        } catch (JSONException e) {

                        }
                        if ( buttonType == 0 )
                        {
                            button.setBackgroundResource(getResId("sb_boost_button"));
                        }
                        else
                        {
                            button.setBackgroundResource(getResId("sb_boost_button_new"));
                        }
                    } else {
                        button.setBackgroundResource(getResId("sb_" + l.getValue()));
                    }
                    button.setEnabled(true);
                }
            } else {
                button.setBackgroundResource(0);
                button.setEnabled(false);
            }
            buttonIndexes.put(button, i);
        }
    }

    @Override
    public void onActivityCreated(Bundle pSavedInstanceState) {
        super.onActivityCreated(pSavedInstanceState);

        // Registered before layout and removed again in onDetach.
        EventCenter.defaultCenter().addListener("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", this);

        // Touch handlers go on first; layout then fills buttonIndexes, which the release handler
        // reads.
        setButtonsListener();
        layout();
    }

    @Override
    public void onAttach(Activity pActivity) {
        super.onAttach(pActivity);

        // The host activity must implement OnSandboxButtonClickedListener, or attaching fails with
        // ClassCastException.
        if(pActivity instanceof OnSandboxButtonClickedListener) {
            listener = (OnSandboxButtonClickedListener)pActivity;
        } else {
            throw new ClassCastException(pActivity.toString() + " must implemenet Sandbox.didClickSandboxLetter");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.unregisterEventListeners();
    }

    @Override
    public void onEvent(@NonNull Event pEvent) {
        if(pEvent.getName().equals("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS")) {
            enabled = true;
        }
        else if(pEvent.getName().equals("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS")) {
            // The source is compared through toString, so a disable event must carry a non-null
            // source.
            if(pEvent.getSource().toString().equals( "SandboxVC" ))
            {
                return;
            }
            enabled = false;
        }
    }

    /**
     * Starts or stops the bounce on the boost slot. The zero-length 1.0 to 1.0 scale replaces any
     * running animation, and getAnimation then returns that new animation. With bounceLimit 0 it
     * is cancelled and the method returns, leaving the button at normal size. Otherwise it is
     * cancelled and a fresh R.anim.boost_button_bounce is loaded. If no view has boostButtonId,
     * nothing happens.
     */
    public void setBoostButtonAnimation() {

        View boostButton = mActivity.findViewById(boostButtonId);
        if (boostButton != null) {
            boostButton.startAnimation(createScaleAnimation(new PointF(1.0f, 1.0f), new PointF(1.0f, 1.0f), 0));

            Animation animation = boostButton.getAnimation();

            if(animation == null) {
                animation = AnimationHelper.getAnimation(mActivity.getApplicationContext(), R.anim.boost_button_bounce);
            } else {
                if(bounceLimit == 0) {
                    animation.setAnimationListener(null);
                    animation.cancel();
                    return;
                } else {
                    animation.setAnimationListener(null);
                    animation.cancel();
                    animation = AnimationHelper.getAnimation(mActivity.getApplicationContext(), R.anim.boost_button_bounce);
                }
            }

            // A reset keeps this offset, so every restarted bounce also waits bounceTimeInterval
            // ms.
            animation.setStartOffset(bounceTimeInterval);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    bounceCount++;

                    // With bounceLimit 3, the first and second ends restart the bounce. The third
                    // end brings bounceCount to 3, resets it to 0 and stops. With -1, the bounce
                    // never stops.
                    if(bounceLimit == -1 || bounceCount < bounceLimit) {
                        animation.reset();
                        animation.start();
                    } else {
                        bounceCount = 0;
                        animation.setAnimationListener(null);
                        animation.cancel();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            boostButton.startAnimation(animation);
        }
    }

    /**
     * Keeps the caller's list, so setLetter later writes into it. It clears the id and index
     * caches but not buttonCache. It lays out only when the fragment is added; otherwise
     * onActivityCreated lays out later.
     */
    public void setData(ArrayList<Letter> pData) {
        this.data = pData;

        viewIdCache.clear();
        resIdCache.clear();
        buttonIndexes.clear();

        if(this.isAdded()) {
            layout();
        }
    }

    /**
     * pSlot is zero-based and maps to sb_slot_(pSlot+1). Nothing changes and false is returned
     * unless the button exists, the letter is non-null and 0 ≤ pSlot < data.size(); with 5
     * letters, slot 5 returns false. Unlike layout, "boost_button" here takes drawable
     * sb_boost_button and boostButtonId is not updated.
     */
    public boolean setLetter(Letter pLetter, int pSlot) {
        Button button = this.getButton("sb_slot_" + (pSlot+1));

        if(button != null && pLetter != null && pSlot <= data.size()-1 && pSlot >= 0) {
            if(pLetter.getValue().equalsIgnoreCase("empty_box")) {
                button.setBackgroundResource(0);
                button.setEnabled(false);
            } else {
                button.setBackgroundResource(getResId("sb_" + pLetter.getValue()));
                button.setEnabled(true);
            }

            data.set(pSlot, pLetter);
            buttonIndexes.put(button, pSlot);
            return true;
        }

        return false;
    }

    /**
     * Returns the live list, which setLetter changes in place.
     */
    public ArrayList<Letter> getData() {
        return data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Buttons are found through mActivity rather than this view, so they can be found only
        // once this view is in the activity's hierarchy.
        View view = inflater.inflate(R.layout.fragment_sandbox, container, false);
        return view;
    }


    public void setGameConfig(PlexiwordConfig gameConfig) {
        this.gameConfig = gameConfig;
    }
}
