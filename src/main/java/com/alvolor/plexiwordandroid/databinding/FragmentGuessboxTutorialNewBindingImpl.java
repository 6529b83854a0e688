/*
 * Binds a five-slot letter box to observable letter models, a status value, a background-thread
 * flag and a touch listener. Each setter or observed property change sets bits in one dirty-flag
 * word and asks for a rebind. executeBindings takes those bits and reruns only the adapter calls
 * whose masks they hit. Per slot these are a scale animation, a touch-listener setup and an image
 * resource, plus one background image shared by all five. Bits 0x1 to 0x80 are the eight
 * variables, 0x100 to 0x20000 are property changes inside the slot objects, and 0x40000 means
 * rebind everything.
 */
package com.alvolor.plexiwordandroid.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alvolor.plexiwordandroid.R;

public class FragmentGuessboxTutorialNewBindingImpl extends FragmentGuessboxTutorialNewBinding  {

    /**
     * No included layouts, so mapBindings gets null for that table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that have ids but no bindings to their indices in the bindings array,
     * which has ten entries. Indices 0 to 6 are the root, the background image and the five slot
     * images. The ids listed here fill indices 7 to 9.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.readyToText, 7);
        sViewsWithIds.put(R.id.lettersTopGuideline, 8);
        sViewsWithIds.put(R.id.lettersBottomGuideline, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout constraintLayout;
    @NonNull
    private final android.widget.ImageView backgroundImage;
    // runtime flag
    private long mDirtyFlags = -1L;

    /**
     * Public entry point: mapBindings walks the inflated view tree once and returns ten views,
     * indexed as sViewsWithIds and the private constructor expect.
     */
    public FragmentGuessboxTutorialNewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    /**
     * The 7 passed to the superclass is the number of observable local fields, ids 0 to 6, that
     * updateRegistration and onFieldChange use below. A new observable variable would need a new
     * id and a larger count.
     */
    private FragmentGuessboxTutorialNewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 7
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (com.alvolor.plexiword.customviews.DynoTextView) bindings[7]
            );
        // Clears the tags that mapBindings used to find these views, so those tags are not left on
        // the live views.
        this.gbSlot1.setTag(null);
        this.gbSlot2.setTag(null);
        this.gbSlot3.setTag(null);
        this.gbSlot4.setTag(null);
        this.gbSlot5.setTag(null);
        // Index 0 is the root layout and index 1 the background image. Neither is exposed by the
        // superclass, so they are kept as private fields here.
        this.constraintLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.constraintLayout.setTag(null);
        this.backgroundImage = (android.widget.ImageView) bindings[1];
        this.backgroundImage.setTag(null);
        // Tags the root with this binding so it can later be looked up from the root view.
        setRootTag(root);
        // Schedules a first full bind, so every view is filled even if no variable is ever set.
        invalidateAll();
    }

    /**
     * Sets the flags to exactly 0x40000 instead of OR-ing it in. That bit appears in every mask in
     * executeBindings, so one bit is enough to run every adapter call on the next pass.
     */
    @Override
    public void invalidateAll() {
        // The flags are touched from the setters, from observable callbacks and from
        // executeBindings, so every access locks on this binding.
        synchronized(this) {
                mDirtyFlags = 0x40000L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit is set, which includes the time after construction and before the
     * first executeBindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a variable by its numeric binding id to the typed setter. The cast throws
     * ClassCastException if the object has the wrong type. Any other id leaves the result false,
     * so the caller knows this layout has no such variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (8 == variableId) {
            setGuessboxLetterSlot3((com.alvolor.plexiword.models.observables.LetterObservable) variable);
        }
        else if (15 == variableId) {
            setGuessboxStatus((androidx.databinding.ObservableField<com.alvolor.plexiword.enums.GuessBoxStatus>) variable);
        }
        else if (9 == variableId) {
            setGuessboxLetterSlot4((com.alvolor.plexiword.models.observables.LetterObservable) variable);
        }
        else if (10 == variableId) {
            setGuessboxLetterSlot5((com.alvolor.plexiword.models.observables.LetterObservable) variable);
        }
        else if (2 == variableId) {
            setGuessboxLetterSlot1((com.alvolor.plexiword.models.observables.LetterObservable) variable);
        }
        else if (16 == variableId) {
            setIsBackgroundThread((androidx.databinding.ObservableBoolean) variable);
        }
        else if (1 == variableId) {
            setGuessboxLetterOnTouchListener((com.alvolor.plexiword.interfaces.LetterOnTouchListener) variable);
        }
        else if (7 == variableId) {
            setGuessboxLetterSlot2((com.alvolor.plexiword.models.observables.LetterObservable) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Each observable setter follows the same steps as this one. updateRegistration moves the
     * property listener from the old object to the new one under local field id 0. The field is
     * then stored and the slot's own dirty bit is set. notifyPropertyChanged tells observers of
     * this binding, and a rebind is requested. With null, the listener is only removed and the
     * slot reads as empty in executeBindings.
     */
    @Override
    public void setGuessboxLetterSlot3(@Nullable com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot3) {
        // The local field id used here (0 for slot 3, 1 for status, 2 for slot 4, 3 for slot 5, 4
        // for slot 1, 5 for the thread flag, 6 for slot 2) must match the case that handles it in
        // onFieldChange.
        updateRegistration(0, GuessboxLetterSlot3);
        this.mGuessboxLetterSlot3 = GuessboxLetterSlot3;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setGuessboxStatus(@Nullable androidx.databinding.ObservableField<com.alvolor.plexiword.enums.GuessBoxStatus> GuessboxStatus) {
        updateRegistration(1, GuessboxStatus);
        this.mGuessboxStatus = GuessboxStatus;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    @Override
    public void setGuessboxLetterSlot4(@Nullable com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot4) {
        updateRegistration(2, GuessboxLetterSlot4);
        this.mGuessboxLetterSlot4 = GuessboxLetterSlot4;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setGuessboxLetterSlot5(@Nullable com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot5) {
        updateRegistration(3, GuessboxLetterSlot5);
        this.mGuessboxLetterSlot5 = GuessboxLetterSlot5;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setGuessboxLetterSlot1(@Nullable com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot1) {
        updateRegistration(4, GuessboxLetterSlot1);
        this.mGuessboxLetterSlot1 = GuessboxLetterSlot1;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setIsBackgroundThread(@Nullable androidx.databinding.ObservableBoolean IsBackgroundThread) {
        updateRegistration(5, IsBackgroundThread);
        this.mIsBackgroundThread = IsBackgroundThread;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    /**
     * The listener is a plain interface, not an observable, so it is not registered. Only bit 0x80
     * is set, and that bit is in the touch masks of all five slots, so each slot's
     * setLetterOnTouchListener call runs again.
     */
    @Override
    public void setGuessboxLetterOnTouchListener(@Nullable com.alvolor.plexiword.interfaces.LetterOnTouchListener GuessboxLetterOnTouchListener) {
        this.mGuessboxLetterOnTouchListener = GuessboxLetterOnTouchListener;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setGuessboxLetterSlot2(@Nullable com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot2) {
        updateRegistration(6, GuessboxLetterSlot2);
        this.mGuessboxLetterSlot2 = GuessboxLetterSlot2;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    /**
     * Called when a registered observable reports a change. localFieldId picks the variable by the
     * id given to updateRegistration. Returning true makes the base class request a rebind, and
     * false means the change is ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeGuessboxLetterSlot3((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 1 :
                return onChangeGuessboxStatus((androidx.databinding.ObservableField<com.alvolor.plexiword.enums.GuessBoxStatus>) object, fieldId);
            case 2 :
                return onChangeGuessboxLetterSlot4((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 3 :
                return onChangeGuessboxLetterSlot5((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 4 :
                return onChangeGuessboxLetterSlot1((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 5 :
                return onChangeIsBackgroundThread((androidx.databinding.ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeGuessboxLetterSlot2((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
        }
        // Ids outside 0 to 6 have no registered object, so they never cause a rebind.
        return false;
    }
    /**
     * Property id 0 means the whole object changed, so it sets the same bit as the setter, which
     * is in all of this slot's masks. For slot 3, id 18 sets 0x100 and id 34 sets 0x200; 0x100 is
     * in the animation, touch and image masks, while 0x200 is only in the animation mask. Slots 4,
     * 5, 1 and 2 repeat this with bit pairs 0x400/0x800, 0x1000/0x2000, 0x4000/0x8000 and
     * 0x10000/0x20000. Any other property id returns false.
     */
    private boolean onChangeGuessboxLetterSlot3(com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot3, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * The status and thread flag are single-value observables, so only property id 0 matters.
     * Their bits 0x2 and 0x20 are in every image mask and in the background mask.
     */
    private boolean onChangeGuessboxStatus(androidx.databinding.ObservableField<com.alvolor.plexiword.enums.GuessBoxStatus> GuessboxStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGuessboxLetterSlot4(com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot4, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGuessboxLetterSlot5(com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot5, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGuessboxLetterSlot1(com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIsBackgroundThread(androidx.databinding.ObservableBoolean IsBackgroundThread, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGuessboxLetterSlot2(com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on a rebind and applies only the adapter calls whose masks hit the dirty bits. For
     * example, if slot 1 reports property 18, only 0x4000 is set. The slot 1 block reads the
     * letter, and its animation mask 0x4c010, touch mask 0x44090 and image mask 0x44032 all hit.
     * 0x5557f also hits, so status and thread are read for the image. No other slot's mask
     * contains 0x4000, so their views are left alone.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock. A change that arrives while bindings run
        // sets fresh bits and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads the variables into locals once, so one pass works on one set of objects even if a
        // setter runs meanwhile.
        com.alvolor.plexiword.models.observables.LetterObservable guessboxLetterSlot3 = mGuessboxLetterSlot3;
        androidx.databinding.ObservableField<com.alvolor.plexiword.enums.GuessBoxStatus> guessboxStatus = mGuessboxStatus;
        com.alvolor.plexiword.models.observables.LetterObservable guessboxLetterSlot4 = mGuessboxLetterSlot4;
        com.alvolor.plexiword.models.observables.LetterObservable guessboxLetterSlot5 = mGuessboxLetterSlot5;
        com.alvolor.plexiword.models.observables.LetterObservable guessboxLetterSlot1 = mGuessboxLetterSlot1;
        androidx.databinding.ObservableBoolean isBackgroundThread = mIsBackgroundThread;
        com.alvolor.plexiword.interfaces.LetterOnTouchListener guessboxLetterOnTouchListener = mGuessboxLetterOnTouchListener;
        com.alvolor.plexiword.models.observables.LetterObservable guessboxLetterSlot2 = mGuessboxLetterSlot2;
        // These defaults (null letter, false flags, null status) are what the adapters get when a
        // variable is unset or null.
        com.alvolor.plexiword.models.Letter guessboxLetterSlot1_Letter = null;
        com.alvolor.plexiword.models.Letter guessboxLetterSlot2_Letter = null;
        com.alvolor.plexiword.models.Letter guessboxLetterSlot3_Letter = null;
        com.alvolor.plexiword.models.Letter guessboxLetterSlot4_Letter = null;
        com.alvolor.plexiword.models.Letter guessboxLetterSlot5_Letter = null;
        boolean guessboxLetterSlot1ShouldAnimate = false;
        boolean guessboxLetterSlot2ShouldAnimate = false;
        boolean guessboxLetterSlot3ShouldAnimate = false;
        boolean guessboxLetterSlot4ShouldAnimate = false;
        boolean guessboxLetterSlot5ShouldAnimate = false;
        boolean slot1ShouldAnimate = false;
        boolean slot2ShouldAnimate = false;
        boolean slot3ShouldAnimate = false;
        boolean slot4ShouldAnimate = false;
        boolean slot5ShouldAnimate = false;
        boolean slot1ShouldSetOnTouchListener = false;
        boolean slot2ShouldSetOnTouchListener = false;
        boolean slot3ShouldSetOnTouchListener = false;
        boolean slot4ShouldSetOnTouchListener = false;
        boolean slot5ShouldSetOnTouchListener = false;
        com.alvolor.plexiword.enums.GuessBoxStatus guessboxStatusGetValue = null;
        boolean isBackgroundThreadGetValue = false;

        // Slot 3 block. The outer mask 0x403a3 is the union of the animation mask 0x40301, touch
        // mask 0x40181 and image mask 0x40123. The letter is read whenever any of them hit,
        // because all three calls take it.
        if ((dirtyFlags & 0x403a3L) != 0) {
            // isShouldAnimate is read only when an animation bit is dirty. Otherwise it stays
            // false and is not used, because the animateScale call below is skipped under the same
            // mask.
            if ((dirtyFlags & 0x40301L) != 0) {
                if (guessboxLetterSlot3 != null) {
                    guessboxLetterSlot3ShouldAnimate = guessboxLetterSlot3.isShouldAnimate();
                }
            }
            if (guessboxLetterSlot3 != null) {
                guessboxLetterSlot3_Letter = guessboxLetterSlot3.getLetter();
            }
            // A change of only bit 0x200 for slot 3 skips this helper and the touch call. The
            // touch mask leaves out that bit, so only the animation is refreshed.
            if ((dirtyFlags & 0x40181L) != 0) {
                slot3ShouldSetOnTouchListener = com.alvolor.plexiword.helpers.GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot3_Letter);
            }
            if ((dirtyFlags & 0x40301L) != 0) {
                slot3ShouldAnimate = com.alvolor.plexiword.helpers.GuessboxNewHelper.shouldAnimate(guessboxLetterSlot3_Letter, guessboxLetterSlot3ShouldAnimate);
            }
        }
        // Status and thread are read when any bit in 0x5557f is set: the seven variable bits 0x1
        // to 0x40, each slot's first property bit and 0x40000. A change of only bit 0x80 or a
        // slot's second property bit (0x200, 0x800, 0x2000, 0x8000, 0x20000) skips this read. None
        // of the masks that use status and thread contain those bits.
        if ((dirtyFlags & 0x5557fL) != 0) {
            if (guessboxStatus != null) {
                guessboxStatusGetValue = guessboxStatus.get();
            }
            if (isBackgroundThread != null) {
                isBackgroundThreadGetValue = isBackgroundThread.get();
            }
        }
        // Slot 4 uses the same pattern with masks 0x40c04 for animation, 0x40484 for touch and
        // 0x40426 for image. Here isShouldAnimate is read inside the animation branch instead of
        // before the letter.
        if ((dirtyFlags & 0x40ca6L) != 0) {
            if (guessboxLetterSlot4 != null) {
                guessboxLetterSlot4_Letter = guessboxLetterSlot4.getLetter();
            }
            if ((dirtyFlags & 0x40484L) != 0) {
                slot4ShouldSetOnTouchListener = com.alvolor.plexiword.helpers.GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot4_Letter);
            }
            if ((dirtyFlags & 0x40c04L) != 0) {
                if (guessboxLetterSlot4 != null) {
                    guessboxLetterSlot4ShouldAnimate = guessboxLetterSlot4.isShouldAnimate();
                }
                slot4ShouldAnimate = com.alvolor.plexiword.helpers.GuessboxNewHelper.shouldAnimate(guessboxLetterSlot4_Letter, guessboxLetterSlot4ShouldAnimate);
            }
        }
        // Slot 5: animation 0x43008, touch 0x41088, image 0x4102a, all within the outer mask
        // 0x430aa.
        if ((dirtyFlags & 0x430aaL) != 0) {
            if ((dirtyFlags & 0x43008L) != 0) {
                if (guessboxLetterSlot5 != null) {
                    guessboxLetterSlot5ShouldAnimate = guessboxLetterSlot5.isShouldAnimate();
                }
            }
            if (guessboxLetterSlot5 != null) {
                guessboxLetterSlot5_Letter = guessboxLetterSlot5.getLetter();
            }
            if ((dirtyFlags & 0x41088L) != 0) {
                slot5ShouldSetOnTouchListener = com.alvolor.plexiword.helpers.GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot5_Letter);
            }
            if ((dirtyFlags & 0x43008L) != 0) {
                slot5ShouldAnimate = com.alvolor.plexiword.helpers.GuessboxNewHelper.shouldAnimate(guessboxLetterSlot5_Letter, guessboxLetterSlot5ShouldAnimate);
            }
        }
        // Slot 1: animation 0x4c010, touch 0x44090, image 0x44032, all within the outer mask
        // 0x4c0b2.
        if ((dirtyFlags & 0x4c0b2L) != 0) {
            if (guessboxLetterSlot1 != null) {
                guessboxLetterSlot1_Letter = guessboxLetterSlot1.getLetter();
            }
            if ((dirtyFlags & 0x44090L) != 0) {
                slot1ShouldSetOnTouchListener = com.alvolor.plexiword.helpers.GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot1_Letter);
            }
            if ((dirtyFlags & 0x4c010L) != 0) {
                if (guessboxLetterSlot1 != null) {
                    guessboxLetterSlot1ShouldAnimate = guessboxLetterSlot1.isShouldAnimate();
                }
                slot1ShouldAnimate = com.alvolor.plexiword.helpers.GuessboxNewHelper.shouldAnimate(guessboxLetterSlot1_Letter, guessboxLetterSlot1ShouldAnimate);
            }
        }
        // Slot 2: animation 0x70040, touch 0x500c0, image 0x50062, all within the outer mask
        // 0x700e2.
        if ((dirtyFlags & 0x700e2L) != 0) {
            if ((dirtyFlags & 0x70040L) != 0) {
                if (guessboxLetterSlot2 != null) {
                    guessboxLetterSlot2ShouldAnimate = guessboxLetterSlot2.isShouldAnimate();
                }
            }
            if (guessboxLetterSlot2 != null) {
                guessboxLetterSlot2_Letter = guessboxLetterSlot2.getLetter();
            }
            if ((dirtyFlags & 0x500c0L) != 0) {
                slot2ShouldSetOnTouchListener = com.alvolor.plexiword.helpers.GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot2_Letter);
            }
            if ((dirtyFlags & 0x70040L) != 0) {
                slot2ShouldAnimate = com.alvolor.plexiword.helpers.GuessboxNewHelper.shouldAnimate(guessboxLetterSlot2_Letter, guessboxLetterSlot2ShouldAnimate);
            }
        }

        // Each slot's three calls are guarded by exactly the masks used to compute their inputs,
        // so a call never runs with a value that was left at its default for being clean. All five
        // slots get the same constant arguments for animateScale.
        if ((dirtyFlags & 0x4c010L) != 0) {
            com.alvolor.plexiword.databindingadapters.LetterImageBindingAdapters.animateScale(this.gbSlot1, slot1ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x44090L) != 0) {
            // The fourth argument is the slot position, 0 for gbSlot1 up to 4 for gbSlot5. It is
            // passed with the shared listener and the slot's letter, so one listener can tell
            // which slot was touched.
            com.alvolor.plexiword.databindingadapters.LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot1, guessboxLetterOnTouchListener, guessboxLetterSlot1_Letter, (int)0, slot1ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x44032L) != 0) {
            // The image depends on the slot's letter, the status and the thread flag. A status
            // change (0x2) therefore reruns this call for all five slots and also reruns the
            // background call.
            com.alvolor.plexiword.databindingadapters.ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot1, guessboxLetterSlot1_Letter, guessboxStatusGetValue, isBackgroundThreadGetValue);
        }
        if ((dirtyFlags & 0x70040L) != 0) {
            com.alvolor.plexiword.databindingadapters.LetterImageBindingAdapters.animateScale(this.gbSlot2, slot2ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x500c0L) != 0) {
            com.alvolor.plexiword.databindingadapters.LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot2, guessboxLetterOnTouchListener, guessboxLetterSlot2_Letter, (int)1, slot2ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x50062L) != 0) {
            com.alvolor.plexiword.databindingadapters.ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot2, guessboxLetterSlot2_Letter, guessboxStatusGetValue, isBackgroundThreadGetValue);
        }
        if ((dirtyFlags & 0x40301L) != 0) {
            com.alvolor.plexiword.databindingadapters.LetterImageBindingAdapters.animateScale(this.gbSlot3, slot3ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x40181L) != 0) {
            com.alvolor.plexiword.databindingadapters.LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot3, guessboxLetterOnTouchListener, guessboxLetterSlot3_Letter, (int)2, slot3ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x40123L) != 0) {
            com.alvolor.plexiword.databindingadapters.ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot3, guessboxLetterSlot3_Letter, guessboxStatusGetValue, isBackgroundThreadGetValue);
        }
        if ((dirtyFlags & 0x40c04L) != 0) {
            com.alvolor.plexiword.databindingadapters.LetterImageBindingAdapters.animateScale(this.gbSlot4, slot4ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x40484L) != 0) {
            com.alvolor.plexiword.databindingadapters.LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot4, guessboxLetterOnTouchListener, guessboxLetterSlot4_Letter, (int)3, slot4ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x40426L) != 0) {
            com.alvolor.plexiword.databindingadapters.ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot4, guessboxLetterSlot4_Letter, guessboxStatusGetValue, isBackgroundThreadGetValue);
        }
        if ((dirtyFlags & 0x43008L) != 0) {
            com.alvolor.plexiword.databindingadapters.LetterImageBindingAdapters.animateScale(this.gbSlot5, slot5ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x41088L) != 0) {
            com.alvolor.plexiword.databindingadapters.LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot5, guessboxLetterOnTouchListener, guessboxLetterSlot5_Letter, (int)4, slot5ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x4102aL) != 0) {
            com.alvolor.plexiword.databindingadapters.ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot5, guessboxLetterSlot5_Letter, guessboxStatusGetValue, isBackgroundThreadGetValue);
        }
        // The background mask 0x40022 holds only status, the thread flag and the full-rebind bit,
        // so letter or listener changes never reset the background image.
        if ((dirtyFlags & 0x40022L) != 0) {
            com.alvolor.plexiword.databindingadapters.ImageResourceBindingAdapters.setGuessboxBackgroundImageResource(this.backgroundImage, guessboxStatusGetValue, isBackgroundThreadGetValue);
        }
    }
}
