/*
 * Shows the guess row: up to slotCount letter slots, each a main button with an optional extra hit
 * button, and reports which letter was tapped to the hosting activity. setData stores the letter
 * list and calls layout, which looks up images and views by name, sets each slot's image,
 * visibility and index tag, and fills buttonIndexes. The two touch listener classes read that
 * index map, the letters list, the enabled flag and activeTouchView, which lets only one slot
 * react at a time. EventCenter enable and disable events switch enabled. onAttach must find the
 * listener on the activity, and onActivityCreated registers the events, attaches the touch
 * listeners and lays out.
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
import com.alvolor.plexiword.enums.GuessBoxStatus;
import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiwordandroid.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GuessboxVC extends BaseFragment implements EventListener {

    /**
     * Each main slot gets its own instance, so hitRect and released belong to one slot. A press
     * grows the slot and claims activeTouchView. A release inside the slot's bounds reports the
     * letter, and any other ending shrinks the slot and frees the claim.
     */
    public class ButtonOnTouchListener implements View.OnTouchListener {

        /**
         * The slot's bounds in parent coordinates, taken at press time; later checks add
         * view.getLeft()/getTop() to the view-local event position to compare in the same space.
         */
        private Rect hitRect = new Rect();
        /**
         * Set once a drag leaves the bounds; the rest of that gesture is then consumed with no
         * click, until the next down resets it.
         */
        private boolean released = false;

        @Override
        public boolean onTouch(final View view, MotionEvent event) {

            // Only react when enabled and no other slot is being touched, or when this slot holds the touch
            if (!(enabled && activeTouchView == null || activeTouchView == view)) {
                return false;
            }
            // Once released, every event except a new down is swallowed, so the slot does not
            // shrink a second time or report a click.
            if (released && event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_POINTER_DOWN) {
                return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The source is "GuessboxVC", which onEvent ignores, so this fragment stays
                    // enabled while other components disable themselves; activeTouchView is what
                    // blocks the other slots.
                    EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", "GuessboxVC");
                    activeTouchView = view;
                    released = false;
                    // Grows from 1.0 to 1.44 around the centre in 100 ms; fill-after keeps it
                    // enlarged until a release animation replaces it.
                    Animation amin = createScaleAnimation(new PointF(1, 1), new PointF(1.44f, 1.44f), 100);
                    amin.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            view.setClickable(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            view.setClickable(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) { }
                    });
                    // Brought to front so the enlarged slot draws over its neighbours.
                    view.bringToFront();
                    view.startAnimation(amin);
                    hitRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    return true;

                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    // Example: slot left 100, right 160; a release at view-local x 30 tests 130,
                    // which is inside, so it counts as a click.
                    if (hitRect.contains(view.getLeft() + ((int)event.getX()), view.getTop() + ((int)event.getY()))) {
                        Animation a = createScaleAnimation(new PointF(1.44f, 1.44f), new PointF(1, 1), 100);
                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The click is reported when the shrink starts, not when it ends.
                                // The index comes from buttonIndexes when present, else from the
                                // tag that layout set.
                                int index;
                                if (buttonIndexes.containsKey(view)) {
                                    index = buttonIndexes.get(view);
                                } else {
                                    index = (int) view.getTag();
                                }
                                notifyLetterClicked(letters.get(index), index);
                                // This enable event carries no source, so onEvent sets enabled
                                // back to true here as well; clearing activeTouchView lets other
                                // slots take touches again.
                                EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
                                activeTouchView = null;
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Drops the fill-after scale so the slot is drawn at its normal
                                // size again.
                                view.clearAnimation();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        view.bringToFront();
                        view.startAnimation(a);

                        return true;

                    } else {
                        // A release outside the bounds reports nothing; the claim is only freed
                        // when the shrink ends.
                        Animation a = createScaleAnimation(new PointF(1.44f, 1.44f), new PointF(1, 1), 100);
                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                view.setClickable(false);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                view.setClickable(true);
                                activeTouchView = null;
                                EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        view.bringToFront();
                        view.startAnimation(a);

                        return true;
                    }


                // A cancelled gesture shrinks back and frees the slot the same way, without a
                // click.
                case MotionEvent.ACTION_CANCEL:
                    Animation canAnim = createScaleAnimation(new PointF(1.44f, 1.44f), new PointF(1, 1), 100);
                    canAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            view.setClickable(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            view.setClickable(true);
                            activeTouchView = null;
                            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) { }
                    });
                    view.bringToFront();
                    view.startAnimation(canAnim);

                    return true;

                case MotionEvent.ACTION_MOVE:
                    // The first move outside the bounds shrinks the slot and marks it released;
                    // later moves fail the !released test and just return true.
                    if (!released && !hitRect.contains(view.getLeft() + ((int)event.getX()), view.getTop() + ((int)event.getY()))) {
                        released = true;
                        Animation b = createScaleAnimation(new PointF(1.44f, 1.44f), new PointF(1, 1), 100);
                        b.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                view.setClickable(false);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                view.setClickable(true);
                                activeTouchView = null;
                                EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");


                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        view.bringToFront();
                        view.startAnimation(b);
                    }

                    return true;
                // Any action code not matched above is handled like a cancel: shrink, then unlock
                // at the end.
                default:
                    Animation def = createScaleAnimation(new PointF(1.44f, 1.44f), new PointF(1, 1), 100);
                    def.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            view.setClickable(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            view.setClickable(true);
                            activeTouchView = null;
                            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) { }
                    });
                    view.bringToFront();
                    view.startAnimation(def);

                    return true;
            }
        }
    }

    /**
     * Handles the extra hit buttons: no animation, no claim on activeTouchView and no disable
     * event. After the gate it returns true for every action so it gets the rest of the gesture,
     * and it reports a click on a release inside the bounds captured at press.
     */
    public class ExtraButtonOnTouchListener implements View.OnTouchListener {
        private Rect hitRect = new Rect();

        @Override
        public boolean onTouch(final View view, MotionEvent event) {

            // Same gate as the main slots: blocked while another component has disabled this
            // fragment or another slot holds the touch.
            if (!(enabled && activeTouchView == null || activeTouchView == view)) {
                return false;
            }

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    hitRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    if (hitRect.contains(view.getLeft() + ((int)event.getX()), view.getTop() + ((int)event.getY()))) {
                        int index;
                        if (buttonIndexes.containsKey(view)) {
                            index = buttonIndexes.get(view);
                        } else {
                            index = (int)view.getTag();
                        }
                        // The range check skips bad indexes, e.g. gb2_slot_14 is tagged
                        // letters.size() - 1, which is -1 for an empty list.
                        if (index >= 0 && index < letters.size()) {
                            notifyLetterClicked(letters.get(index), index);
                        }

                    }
                    break;

                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Must be implemented by the hosting activity; onAttach enforces this.
     */
    public interface OnGuessboxButtonClickedListener {
        void didClickGuessboxLetter(Letter letter, int index);
    }
    protected OnGuessboxButtonClickedListener listener;

    /**
     * Set false only by disable events from other sources and set true by every enable event;
     * together with activeTouchView it gates all touches.
     */
    public boolean enabled = true;

    /**
     * Name-to-id caches. Ids of 0 from getIdentifier are cached too, so a missing name is not
     * looked up again.
     */
    protected HashMap<String, Integer> buttonIds = new HashMap<>();
    protected HashMap<String, Integer> imageIds = new HashMap<>();
    /**
     * Caches slot views by name, as found by getButton.
     */
    protected HashMap<String, Button> buttons = new HashMap<>();
    /**
     * Maps each main slot to its letter index; layout fills it, setData clears it, and the
     * listeners prefer it over the view tag.
     */
    protected HashMap<Button, Integer> buttonIndexes = new HashMap<>();
    protected View guessboxView = null;
    /**
     * Main slots are named gb_slot_1 to gb_slot_13 and extras gb2_slot_1 to gb2_slot_13, plus the
     * edge extras gb2_slot_0 and gb2_slot_14.
     */
    protected int slotCount = 13;

    private ArrayList<Letter> letters = new ArrayList<>();
    private GuessBoxStatus status = GuessBoxStatus.GuessboxNormal;

    /**
     * The slot that currently holds the touch, or null when no slot does.
     */
    private View activeTouchView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        guessboxView = inflater.inflate(R.layout.fragment_guessbox, container, false);
        return guessboxView;
    }

    private void notifyLetterClicked(Letter letter, int index) {
        if (listener != null) {
            listener.didClickGuessboxLetter(letter, index);
        }
    }

    /**
     * Resolves a view id by name in this package; getIdentifier gives 0 when there is none, and
     * that 0 is cached.
     */
    private int getImageId(String key) {
        Integer val = imageIds.get(key);
        if (val != null) {
            return val;
        }
        int res = mActivity.getResources().getIdentifier(key, "id", mActivity.getPackageName());
        imageIds.put(key, res);
        return res;
    }

    /**
     * Looks the view up in the activity's hierarchy, so the fragment's view must already be
     * attached; returns null when the name has no id.
     */
    private Button getButton(String key) {
        Button button = buttons.get(key);
        if (button != null) {
            return button;
        }
        int img = getImageId(key);
        if (img != 0) {
            button = (Button) mActivity.findViewById(img);
            buttons.put(key, button);
            return button;
        }
        return null;
    }

    /**
     * Same caching as getImageId, but for drawable resources.
     */
    private int getResId(String resName) {
        Integer val = buttonIds.get(resName);
        if (val != null) {
            return val;
        }
        int res = mActivity.getResources().getIdentifier(resName, "drawable", mActivity.getPackageName());
        buttonIds.put(resName, res);
        return res;
    }

    /**
     * Images are named from status.toString(): the background is "guessboxbg_" plus it, and a
     * letter with value v uses "gb_" + v + "_" + it. Example: with 5 letters, slots 0 to 4 are
     * shown and enabled and slots 5 to 12 are GONE. Every existing slot still gets its tag and
     * buttonIndexes entry.
     */
    public void layout(GuessBoxStatus status) {
        String state = status.toString();
        String bgName = "guessboxbg_" + state;
        int bgImgId = getResId(bgName);
        guessboxView.setBackgroundResource(bgImgId);

        for (int i = 0; i < slotCount; i++) {
            String slotTag = "gb_slot_" + (i+1);
            String extraSlotTag = "gb2_slot_" + (i+1);

            Button slot = getButton(slotTag);
            View extraSlot = getButton(extraSlotTag);
            if (slot != null) {
                slot.clearAnimation();
                if (i < letters.size()) {
                    Letter letter = letters.get(i);

                    // The "empty_box" placeholder uses gb_clear whatever the status.
                    if (letter.getValue().equalsIgnoreCase("empty_box")) {
                        slot.setBackgroundResource(getResId("gb_clear"));
                    } else {
                        slot.setBackgroundResource(getResId("gb_" + letter.getValue() + "_" + state));
                    }
                    slot.setVisibility(View.VISIBLE);
                    slot.setEnabled(true);
                    if (extraSlot != null) {
                        extraSlot.setVisibility(View.VISIBLE);
                        extraSlot.setEnabled(true);
                    }
                } else {
                    // Slots past the end of the list are hidden, but they still get an index
                    // below.
                    slot.setVisibility(View.GONE);
                    if (extraSlot != null) {
                        extraSlot.setVisibility(View.GONE);
                    }
                }
                slot.setTag(i);
                if (extraSlot != null) {
                    extraSlot.setTag(i);
                }
                // The edge extras map to the first letter and the last letter; with 5 letters
                // gb2_slot_14 is tagged 4.
                if (i == 0) {
                    Button extra = getButton("gb2_slot_0");
                    if (extra != null) {
                        extra.setTag(i);
                    }
                }
                if (i == slotCount - 1) {
                    Button extra = getButton("gb2_slot_14");
                    if (extra != null) {
                        extra.setTag(letters.size() - 1);
                    }
                }
                buttonIndexes.put(slot, i);
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before layout so that disable and enable broadcasts update enabled.
        EventCenter.defaultCenter().addListener("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", this);
        setButtonsListener();
        // Lays out with the current status and whatever letters setData has stored so far.
        layout(status);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity becomes the click listener; any other activity makes attaching fail.
        if (activity instanceof OnGuessboxButtonClickedListener) {
            listener = (OnGuessboxButtonClickedListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet Guessbox.didClickGuessboxLetter");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters both events so that EventCenter stops calling this fragment after detach.
        removeEventListeners();
    }

    @Override
    protected void finalize() throws Throwable {
        // Removes the same two registrations as removeEventListeners before the superclass
        // finalizer runs.
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS", this);
        super.finalize();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        // Disable events whose source is "GuessboxVC" are ignored, so this fragment's own press
        // does not disable it.
        if (event.getName().equals("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS")) {
           enabled = true;
        } else if (event.getName().equals("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS") && ! event.getSource().toString().equals("GuessboxVC")) {
           enabled = false;
        }
    }

    private ScaleAnimation createScaleAnimation(PointF src, PointF dest, int duration) {
        // Pivots at the view's centre (0.5 of its own size); fill settings keep the end scale
        // after the animation, which lasts duration milliseconds.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(src.x, dest.x, src.y, dest.y, Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        return scaleAnimation;
    }

    private void removeEventListeners() {
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS", this);
    }

    /**
     * An extra gets a listener only if its main slot exists. gb2_slot_0 is wired during the i == 1
     * pass, so it needs gb_slot_2 and gb2_slot_2 to exist; gb2_slot_14 is wired on the last pass.
     */
    private void setButtonsListener() {
        for (int i = 0; i < slotCount; i++) {
            String slotTag = "gb_slot_" + (i+1);
            Button button = getButton(slotTag);
            if (button != null) {
                button.setOnTouchListener(new ButtonOnTouchListener());
                button = getButton("gb2_slot_" + (i+1));
                if (button != null) {
                    button.setOnTouchListener(new ExtraButtonOnTouchListener());
                    if (i == 1) {
                        button = getButton("gb2_slot_0");
                        if (button != null) {
                            button.setOnTouchListener(new ExtraButtonOnTouchListener());
                        }
                    }

                    if (i == slotCount-1) {
                        button = getButton("gb2_slot_14");
                        if (button != null) {
                            button.setOnTouchListener(new ExtraButtonOnTouchListener());
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the given list itself, not a copy. It clears buttonIndexes so old view-to-index pairs
     * are gone before layout fills them again.
     */
    public void setData(ArrayList<Letter> letters) {
        this.letters = letters;
        buttonIndexes.clear();
        layout(status);
    }

    /**
     * Returns false when the slot view is missing, the letter is null, or the index is outside 0
     * to letters.size() - 1; otherwise it swaps the image and replaces the list entry.
     */
    @Deprecated
    public boolean setLetter(Letter letter, int index) {
        String slotTag = "gb_slot_" + (index + 1);
        Button button = getButton(slotTag);
        if (button == null || letter == null) {
            return false;
        }
        if (index > letters.size()-1 || index < 0 ) {
            return false;
        }

        if (letter.getValue().equalsIgnoreCase("empty_box")) {
            button.setBackgroundResource(getResId("gb_clear"));
        }else {
            button.setBackgroundResource(getResId("gb_" + letter.getValue() + "_" + status.toString()));
        }
        letters.set(index, letter);
        buttonIndexes.put(button, index);
        return true;
    }

    /**
     * Only stores the status; the new images show the next time layout runs, e.g. via setData.
     */
    public void setStatus(GuessBoxStatus status) {
        if (this.status == status) { return; }
        this.status = status;
    }

    /**
     * Returns the live list that layout and the touch listeners read.
     */
    public ArrayList<Letter> getData() {
        return letters;
    }

    public GuessBoxStatus getStatus() {
        return status;
    }
}
