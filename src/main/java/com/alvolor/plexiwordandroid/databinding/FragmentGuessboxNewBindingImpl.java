/*
 * Binds a guess box layout to its state: thirteen letter image slots, one background image, a
 * shared status, a background-thread flag, and one touch listener that every slot uses. Setters
 * and observable-change callbacks record what changed as bits in mDirtyFlags under the instance
 * lock, then ask for a rebind. executeBindings later takes and clears those bits in one step. It
 * turns each affected slot's letter into visibility, touch, animation and image decisions through
 * GuessboxNewHelper. It then pushes only the affected values into the views through
 * LetterImageBindingAdapters and ImageResourceBindingAdapters.
 */
package com.alvolor.plexiwordandroid.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.alvolor.plexiword.databindingadapters.ImageResourceBindingAdapters;
import com.alvolor.plexiword.databindingadapters.LetterImageBindingAdapters;
import com.alvolor.plexiword.enums.GuessBoxStatus;
import com.alvolor.plexiword.helpers.GuessboxNewHelper;
import com.alvolor.plexiword.interfaces.LetterOnTouchListener;
import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiword.models.observables.LetterObservable;
import com.alvolor.plexiwordandroid.R;

/**
 * The gbSlot views, the guidelines and the m-prefixed variable fields it assigns are inherited
 * from FragmentGuessboxNewBinding. This class adds the background image view and keeps all
 * rebinding state in a single long of dirty bits.
 */
public class FragmentGuessboxNewBindingImpl extends FragmentGuessboxNewBinding {

    /**
     * No included layouts, so mapBindings receives a null table and only looks for views inside
     * this layout.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives the two guideline ids fixed places in the bindings array. mapBindings can then place
     * views that executeBindings never updates.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The top guideline takes index 15 and the bottom takes 16. The constructor hands them to
        // the superclass bottom first, as bindings[16] then bindings[15].
        sViewsWithIds.put(R.id.lettersTopGuideline, 15);
        sViewsWithIds.put(R.id.lettersBottomGuideline, 16);
    }
    // one bit per variable and observed property that needs rebinding
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Background image view at bindings[1]. Its one update depends only on the status and the
     * background-thread flag, never on a letter.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;

    /**
     * Looks up every view under root in one pass and delegates to the private constructor with the
     * filled array.
     */
    public FragmentGuessboxNewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 is the array size, so indices 0 to 16 are available: the root, the background image,
        // thirteen slots and two guidelines.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private FragmentGuessboxNewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 15 is the number of observable registration slots, matching localFieldId 0 to 14 used by
        // updateRegistration and onFieldChange. The touch listener is not observable and gets
        // none. View indices do not follow slot numbers: gbSlot1 is bindings[2], gbSlot2 to
        // gbSlot9 are bindings[3] to bindings[10], and gbSlot10 to gbSlot13 are bindings[11] to
        // bindings[14].
        super(bindingComponent, root, 15
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (androidx.constraintlayout.widget.Guideline) bindings[16]
            , (androidx.constraintlayout.widget.Guideline) bindings[15]
            );
        // The tags only served mapBindings in locating these views; once the views are held in
        // fields, each view's tag is reset to null.
        this.gbSlot1.setTag(null);
        this.gbSlot10.setTag(null);
        this.gbSlot11.setTag(null);
        this.gbSlot12.setTag(null);
        this.gbSlot13.setTag(null);
        this.gbSlot2.setTag(null);
        this.gbSlot3.setTag(null);
        this.gbSlot4.setTag(null);
        this.gbSlot5.setTag(null);
        this.gbSlot6.setTag(null);
        this.gbSlot7.setTag(null);
        this.gbSlot8.setTag(null);
        this.gbSlot9.setTag(null);
        // The root layout is always bindings[0] in the array mapBindings returns.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Index 1 is the background image that setGuessboxBackgroundImageResource writes at the
        // end of executeBindings.
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        // Stores this binding on the root view so the library can hand back the same binding for
        // that view later.
        setRootTag(root);
        // mDirtyFlags starts at -1L, with all 64 bits set. This call replaces it with the all-bit
        // alone and schedules the first pass. Setters called right after construction only add
        // bits to that pending pass.
        invalidateAll();
    }

    /**
     * Sets only bit 42 (0x40000000000), which every mask in executeBindings contains, so this one
     * bit selects every computation and every view write. The assignment replaces any bits already
     * set, which loses nothing for the same reason.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit layout: bits 0 to 14 mirror localFieldId 0 to 14 (bit 0 slot 3, bit 1
                // status, bit 12 background flag, and so on). Bit 15 is the touch listener. Bits
                // 16 to 41 form one pair per letter slot, for that slot's property ids 18 and 34,
                // in localFieldId order. Bit 42 is the all-bit, so 43 of the long's 64 bits are in
                // use.
                mDirtyFlags = 0x40000000000L;
        }
        // Called after the lock is released; repeated requests before the pass runs are folded
        // into a single pending executeBindings.
        requestRebind();
    }

    /**
     * True from any setter or observed change until executeBindings zeroes mDirtyFlags. With no
     * included layouts there are no child bindings to ask as well.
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
     * Entry point for setting a variable by numeric id instead of its typed setter. Each branch
     * calls the setter whose notifyPropertyChanged uses the same id; for example, id 8 goes to
     * setGuessboxLetterSlot3, which notifies 8. A value of the wrong class throws
     * ClassCastException at the cast, while null passes every cast and clears that variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stays true for every known id. Only the final else clears it, telling the caller this
        // binding has no variable with that id.
        boolean variableSet = true;
        // Ids do not follow slot numbers. Ids 2 to 14 run slot 1, 10, 11, 12, 13, 2, 3 and so on
        // up to slot 9; id 1 is the touch listener, 15 the status and 16 the background flag.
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
        else if (6 == variableId) {
            setGuessboxLetterSlot13((com.alvolor.plexiword.models.observables.LetterObservable) variable);
        }
        else if (1 == variableId) {
            setGuessboxLetterOnTouchListener((com.alvolor.plexiword.interfaces.LetterOnTouchListener) variable);
        }
        else if (11 == variableId) {
            setGuessboxLetterSlot6((com.alvolor.plexiword.models.observables.LetterObservable) variable);
        }
        else if (12 == variableId) {
            setGuessboxLetterSlot7((com.alvolor.plexiword.models.observables.LetterObservable) variable);
        }
        else if (4 == variableId) {
            setGuessboxLetterSlot11((com.alvolor.plexiword.models.observables.LetterObservable) variable);
        }
        else if (13 == variableId) {
            setGuessboxLetterSlot8((com.alvolor.plexiword.models.observables.LetterObservable) variable);
        }
        else if (5 == variableId) {
            setGuessboxLetterSlot12((com.alvolor.plexiword.models.observables.LetterObservable) variable);
        }
        else if (14 == variableId) {
            setGuessboxLetterSlot9((com.alvolor.plexiword.models.observables.LetterObservable) variable);
        }
        else if (2 == variableId) {
            setGuessboxLetterSlot1((com.alvolor.plexiword.models.observables.LetterObservable) variable);
        }
        else if (16 == variableId) {
            setIsBackgroundThread((androidx.databinding.ObservableBoolean) variable);
        }
        else if (3 == variableId) {
            setGuessboxLetterSlot10((com.alvolor.plexiword.models.observables.LetterObservable) variable);
        }
        else if (7 == variableId) {
            setGuessboxLetterSlot2((com.alvolor.plexiword.models.observables.LetterObservable) variable);
        }
        else {
            // Unknown ids change nothing: no field, no dirty bit and no rebind.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Every observable setter follows the same order: move the change listener to the new object,
     * store it, set its dirty bit, notify observers of this binding, then schedule a rebind.
     * Passing the same object again still marks it dirty and rebinds.
     */
    @Override
    public void setGuessboxLetterSlot3(@Nullable com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot3) {
        // Local id 0 ties this observable to case 0 of onFieldChange. With null, the old object's
        // listener is only removed, so its later changes no longer reach this binding and
        // executeBindings treats the slot's letter as null.
        updateRegistration(0, GuessboxLetterSlot3);
        this.mGuessboxLetterSlot3 = GuessboxLetterSlot3;
        synchronized(this) {
            // Bit 0x1 re-runs all four slot-3 outputs: visibility, animation, touch listener and
            // image.
            mDirtyFlags |= 0x1L;
        }
        // Lets observers of the binding itself see the variable change; the id must equal the one
        // setVariable dispatches on for this setter.
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    /**
     * Status feeds every image write: the shared read in executeBindings, all thirteen slot image
     * calls and the background call include bit 0x2.
     */
    @Override
    public void setGuessboxStatus(@Nullable androidx.databinding.ObservableField<com.alvolor.plexiword.enums.GuessBoxStatus> GuessboxStatus) {
        updateRegistration(1, GuessboxStatus);
        this.mGuessboxStatus = GuessboxStatus;
        synchronized(this) {
            // Bit 0x2 is also in each slot block's entry mask. A status change therefore makes
            // every block re-read its letter for the image call, while no visibility, touch or
            // animation branch runs.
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
    /**
     * Slot 13 uses registration slot 4, dirty bit 0x10 and variable id 6. None of these follow the
     * slot number, so any edit must keep onFieldChange case 4 and setVariable id 6 aligned with
     * them.
     */
    @Override
    public void setGuessboxLetterSlot13(@Nullable com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot13) {
        updateRegistration(4, GuessboxLetterSlot13);
        this.mGuessboxLetterSlot13 = GuessboxLetterSlot13;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    /**
     * The listener is not observable, so there is no updateRegistration and no local id. Only a
     * new call to this setter causes a rebind.
     */
    @Override
    public void setGuessboxLetterOnTouchListener(@Nullable com.alvolor.plexiword.interfaces.LetterOnTouchListener GuessboxLetterOnTouchListener) {
        this.mGuessboxLetterOnTouchListener = GuessboxLetterOnTouchListener;
        synchronized(this) {
            // Bit 0x8000 sits just past the fifteen registration bits. It appears in all thirteen
            // touch masks and in each slot block's entry mask, so a new listener is re-attached to
            // every slot while no visibility, animation or image call runs.
            mDirtyFlags |= 0x8000L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setGuessboxLetterSlot6(@Nullable com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot6) {
        updateRegistration(5, GuessboxLetterSlot6);
        this.mGuessboxLetterSlot6 = GuessboxLetterSlot6;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public void setGuessboxLetterSlot7(@Nullable com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot7) {
        updateRegistration(6, GuessboxLetterSlot7);
        this.mGuessboxLetterSlot7 = GuessboxLetterSlot7;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setGuessboxLetterSlot11(@Nullable com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot11) {
        updateRegistration(7, GuessboxLetterSlot11);
        this.mGuessboxLetterSlot11 = GuessboxLetterSlot11;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setGuessboxLetterSlot8(@Nullable com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot8) {
        updateRegistration(8, GuessboxLetterSlot8);
        this.mGuessboxLetterSlot8 = GuessboxLetterSlot8;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public void setGuessboxLetterSlot12(@Nullable com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot12) {
        updateRegistration(9, GuessboxLetterSlot12);
        this.mGuessboxLetterSlot12 = GuessboxLetterSlot12;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setGuessboxLetterSlot9(@Nullable com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot9) {
        updateRegistration(10, GuessboxLetterSlot9);
        this.mGuessboxLetterSlot9 = GuessboxLetterSlot9;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    /**
     * Slot 1 uses registration slot 11, dirty bit 0x800 and variable id 2.
     */
    @Override
    public void setGuessboxLetterSlot1(@Nullable com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot1) {
        updateRegistration(11, GuessboxLetterSlot1);
        this.mGuessboxLetterSlot1 = GuessboxLetterSlot1;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Registration slot 12 and bit 0x1000. Like status, the flag reaches the image writes only,
     * never visibility, touch or animation.
     */
    @Override
    public void setIsBackgroundThread(@Nullable androidx.databinding.ObservableBoolean IsBackgroundThread) {
        updateRegistration(12, IsBackgroundThread);
        this.mIsBackgroundThread = IsBackgroundThread;
        synchronized(this) {
            // Bit 0x1000 is in every slot image mask and in the background mask, so toggling the
            // flag rewrites fourteen images.
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    @Override
    public void setGuessboxLetterSlot10(@Nullable com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot10) {
        updateRegistration(13, GuessboxLetterSlot10);
        this.mGuessboxLetterSlot10 = GuessboxLetterSlot10;
        synchronized(this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * Slot 2 uses registration slot 14, the last of the fifteen counted in the superclass
     * constructor call, along with bit 0x4000 and variable id 7.
     */
    @Override
    public void setGuessboxLetterSlot2(@Nullable com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot2) {
        updateRegistration(14, GuessboxLetterSlot2);
        this.mGuessboxLetterSlot2 = GuessboxLetterSlot2;
        synchronized(this) {
            mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    /**
     * Called when a registered observable reports a change. localFieldId is the number given to
     * updateRegistration, so each case must match its setter: 0 slot 3, 1 status, 2 slot 4, up to
     * 14 slot 2. Returning true makes the library request a rebind; false leaves the views
     * unchanged.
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
                return onChangeGuessboxLetterSlot13((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 5 :
                return onChangeGuessboxLetterSlot6((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 6 :
                return onChangeGuessboxLetterSlot7((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 7 :
                return onChangeGuessboxLetterSlot11((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 8 :
                return onChangeGuessboxLetterSlot8((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 9 :
                return onChangeGuessboxLetterSlot12((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 10 :
                return onChangeGuessboxLetterSlot9((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 11 :
                return onChangeGuessboxLetterSlot1((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 12 :
                return onChangeIsBackgroundThread((androidx.databinding.ObservableBoolean) object, fieldId);
            case 13 :
                return onChangeGuessboxLetterSlot10((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 14 :
                return onChangeGuessboxLetterSlot2((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
        }
        // A local id outside 0 to 14 marks nothing dirty and asks for no rebind.
        return false;
    }
    /**
     * A letter slot watches three property ids. Id 0 marks the whole variable dirty, using the
     * same bit as the setter. Id 18 sets the slot's first pair bit and id 34 its second. Any other
     * property of the observable is ignored and returns false.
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
     * Setting an ObservableField notifies with property id 0, so only id 0 is handled here.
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
    /**
     * Slot 4 pairs with bits 0x40000 and 0x80000, the next pair after slot 3's, because its
     * registration slot 2 is the next letter registration.
     */
    private boolean onChangeGuessboxLetterSlot4(com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot4, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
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
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 13 takes pair bits 0x400000 and 0x800000 from its registration slot 4. Pair order
     * follows registration order, not slot numbers.
     */
    private boolean onChangeGuessboxLetterSlot13(com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot13, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGuessboxLetterSlot6(com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot6, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGuessboxLetterSlot7(com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot7, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGuessboxLetterSlot11(com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot11, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGuessboxLetterSlot8(com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot8, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * From here on, pair bits lie above bit 31. The literals need the L suffix, or Java would
     * reject them as int literals that are too large.
     */
    private boolean onChangeGuessboxLetterSlot12(com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot12, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGuessboxLetterSlot9(com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot9, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x400000000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x800000000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGuessboxLetterSlot1(com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000000000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * An ObservableBoolean notifies with property id 0 when set, so only id 0 is handled.
     */
    private boolean onChangeIsBackgroundThread(androidx.databinding.ObservableBoolean IsBackgroundThread, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGuessboxLetterSlot10(com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot10, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000000000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2's pair bits, 0x10000000000 and 0x20000000000, are the highest before the all-bit
     * 0x40000000000. Any new observed bit would have to move the all-bit and every mask containing
     * it.
     */
    private boolean onChangeGuessboxLetterSlot2(com.alvolor.plexiword.models.observables.LetterObservable GuessboxLetterSlot2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000000000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Each mask is the OR of the all-bit and the dirty bits an output depends on, so a value is
     * computed, and a view written, only when one of its inputs changed. All values are computed
     * into locals before the first view is written.
     */
    @Override
    protected void executeBindings() {
        // Taking and zeroing the flags in one locked step means a change that arrives during this
        // pass sets a new bit and causes another pass, instead of being cleared unseen.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        LetterObservable guessboxLetterSlot3 = mGuessboxLetterSlot3;
        ObservableField<GuessBoxStatus> guessboxStatus = mGuessboxStatus;
        LetterObservable guessboxLetterSlot4 = mGuessboxLetterSlot4;
        LetterObservable guessboxLetterSlot5 = mGuessboxLetterSlot5;
        LetterObservable guessboxLetterSlot13 = mGuessboxLetterSlot13;
        LetterOnTouchListener guessboxLetterOnTouchListener = mGuessboxLetterOnTouchListener;
        LetterObservable guessboxLetterSlot6 = mGuessboxLetterSlot6;
        LetterObservable guessboxLetterSlot7 = mGuessboxLetterSlot7;
        LetterObservable guessboxLetterSlot11 = mGuessboxLetterSlot11;
        LetterObservable guessboxLetterSlot8 = mGuessboxLetterSlot8;
        LetterObservable guessboxLetterSlot12 = mGuessboxLetterSlot12;
        LetterObservable guessboxLetterSlot9 = mGuessboxLetterSlot9;
        LetterObservable guessboxLetterSlot1 = mGuessboxLetterSlot1;
        ObservableBoolean isBackgroundThread = mIsBackgroundThread;
        LetterObservable guessboxLetterSlot10 = mGuessboxLetterSlot10;
        LetterObservable guessboxLetterSlot2 = mGuessboxLetterSlot2;

        // Placeholders used when slot 3's block is skipped. Each slot-3 view write has a mask
        // inside the block's mask, so these placeholders never reach a view.
        Letter guessboxLetterSlot3Letter = null;
        int guessboxLetterSlot3Visibility = 0;
        boolean guessboxLetterSlot3ShouldAnimate = false;
        boolean guessboxLetterSlot3ShouldSetOnTouchListener = false;
        // Entry mask 0x40000039003 is the union of slot 3's four write masks: the all-bit, pair
        // bits 0x20000 and 0x10000, touch listener 0x8000, background flag 0x1000, status 0x2 and
        // the variable bit 0x1.
        if ((dirtyFlags & 0x40000039003L) != 0) {
            boolean guessboxLetterSlot3IsShouldAnimate = false;
            // isShouldAnimate is read only when the animation will be written, and stays false for
            // a null observable.
            if ((dirtyFlags & 0x40000030001L) != 0 && guessboxLetterSlot3 != null) {
                guessboxLetterSlot3IsShouldAnimate = guessboxLetterSlot3.isShouldAnimate();
            }
            // getLetter is read for any slot-3 work. A null observable leaves the letter null, and
            // that null is still handed to the helpers.
            if (guessboxLetterSlot3 != null) {
                guessboxLetterSlot3Letter = guessboxLetterSlot3.getLetter();
            }
            // The touch decision depends on the letter and on a new listener (0x8000), not on
            // status, the background flag or the animation property.
            if ((dirtyFlags & 0x40000018001L) != 0) {
                guessboxLetterSlot3ShouldSetOnTouchListener = GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot3Letter);
            }
            // Visibility depends only on the variable, its first pair bit and the all-bit.
            if ((dirtyFlags & 0x40000010001L) != 0) {
                guessboxLetterSlot3Visibility = GuessboxNewHelper.letterImageVisibility(guessboxLetterSlot3Letter);
            }
            // Example: only property 34 of slot 3 fires, so dirtyFlags is 0x20000. The shared read
            // and the touch, visibility and image branches skip; this branch alone runs, and the
            // pass ends in one animateScale call on gbSlot3.
            if ((dirtyFlags & 0x40000030001L) != 0) {
                guessboxLetterSlot3ShouldAnimate = GuessboxNewHelper.shouldAnimate(guessboxLetterSlot3Letter, guessboxLetterSlot3IsShouldAnimate);
            }
        }

        // These stay null and false if the shared read is skipped. Every image mask lies inside
        // 0x55555557fff, so each image call runs only after a fresh read.
        GuessBoxStatus guessboxStatusGet = null;
        boolean isBackgroundThreadGet = false;
        // 0x55555557fff covers the all-bit, bits 0 to 14 and the first bit of each slot's pair. It
        // leaves out the touch-listener bit and every second pair bit, because those changes lead
        // to no image call.
        if ((dirtyFlags & 0x55555557fffL) != 0) {
            // A null status holder leaves null, and that null is what every image adapter
            // receives.
            if (guessboxStatus != null) {
                guessboxStatusGet = guessboxStatus.get();
            }
            // A null flag holder counts as false.
            if (isBackgroundThread != null) {
                isBackgroundThreadGet = isBackgroundThread.get();
            }
        }

        // Slot 4 follows slot 3's pattern with bits 0x4, 0x40000 and 0x80000. Here isShouldAnimate
        // is read inline within the animate branch, so it is likewise read only when the animation
        // will be written.
        Letter guessboxLetterSlot4Letter = null;
        int guessboxLetterSlot4Visibility = 0;
        boolean guessboxLetterSlot4ShouldAnimate = false;
        boolean guessboxLetterSlot4ShouldSetOnTouchListener = false;
        if ((dirtyFlags & 0x400000c9006L) != 0) {
            if (guessboxLetterSlot4 != null) {
                guessboxLetterSlot4Letter = guessboxLetterSlot4.getLetter();
            }
            if ((dirtyFlags & 0x40000048004L) != 0) {
                guessboxLetterSlot4ShouldSetOnTouchListener = GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot4Letter);
            }
            if ((dirtyFlags & 0x40000040004L) != 0) {
                guessboxLetterSlot4Visibility = GuessboxNewHelper.letterImageVisibility(guessboxLetterSlot4Letter);
            }
            if ((dirtyFlags & 0x400000c0004L) != 0) {
                guessboxLetterSlot4ShouldAnimate = GuessboxNewHelper.shouldAnimate(guessboxLetterSlot4Letter,
                        guessboxLetterSlot4 != null ? guessboxLetterSlot4.isShouldAnimate() : false);
            }
        }

        Letter guessboxLetterSlot5Letter = null;
        int guessboxLetterSlot5Visibility = 0;
        boolean guessboxLetterSlot5ShouldAnimate = false;
        boolean guessboxLetterSlot5ShouldSetOnTouchListener = false;
        // Slot 5 uses bits 0x8, 0x100000 and 0x200000. Its branch order differs from slot 3's, but
        // every value is still computed before any view is written.
        if ((dirtyFlags & 0x4000030900aL) != 0) {
            if (guessboxLetterSlot5 != null) {
                guessboxLetterSlot5Letter = guessboxLetterSlot5.getLetter();
            }
            if ((dirtyFlags & 0x40000100008L) != 0) {
                guessboxLetterSlot5Visibility = GuessboxNewHelper.letterImageVisibility(guessboxLetterSlot5Letter);
            }
            if ((dirtyFlags & 0x40000108008L) != 0) {
                guessboxLetterSlot5ShouldSetOnTouchListener = GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot5Letter);
            }
            if ((dirtyFlags & 0x40000300008L) != 0) {
                guessboxLetterSlot5ShouldAnimate = GuessboxNewHelper.shouldAnimate(guessboxLetterSlot5Letter,
                        guessboxLetterSlot5 != null ? guessboxLetterSlot5.isShouldAnimate() : false);
            }
        }

        Letter guessboxLetterSlot13Letter = null;
        int guessboxLetterSlot13Visibility = 0;
        boolean guessboxLetterSlot13ShouldAnimate = false;
        boolean guessboxLetterSlot13ShouldSetOnTouchListener = false;
        // Slot 13 uses bits 0x10, 0x400000 and 0x800000, set by its registration slot 4 rather
        // than its slot number.
        if ((dirtyFlags & 0x40000c09012L) != 0) {
            if (guessboxLetterSlot13 != null) {
                guessboxLetterSlot13Letter = guessboxLetterSlot13.getLetter();
            }
            if ((dirtyFlags & 0x40000400010L) != 0) {
                guessboxLetterSlot13Visibility = GuessboxNewHelper.letterImageVisibility(guessboxLetterSlot13Letter);
            }
            if ((dirtyFlags & 0x40000408010L) != 0) {
                guessboxLetterSlot13ShouldSetOnTouchListener = GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot13Letter);
            }
            if ((dirtyFlags & 0x40000c00010L) != 0) {
                guessboxLetterSlot13ShouldAnimate = GuessboxNewHelper.shouldAnimate(guessboxLetterSlot13Letter,
                        guessboxLetterSlot13 != null ? guessboxLetterSlot13.isShouldAnimate() : false);
            }
        }

        Letter guessboxLetterSlot6Letter = null;
        int guessboxLetterSlot6Visibility = 0;
        boolean guessboxLetterSlot6ShouldAnimate = false;
        boolean guessboxLetterSlot6ShouldSetOnTouchListener = false;
        // Slot 6 uses bits 0x20, 0x1000000 and 0x2000000.
        if ((dirtyFlags & 0x40003009022L) != 0) {
            if (guessboxLetterSlot6 != null) {
                guessboxLetterSlot6Letter = guessboxLetterSlot6.getLetter();
            }
            if ((dirtyFlags & 0x40001000020L) != 0) {
                guessboxLetterSlot6Visibility = GuessboxNewHelper.letterImageVisibility(guessboxLetterSlot6Letter);
            }
            if ((dirtyFlags & 0x40001008020L) != 0) {
                guessboxLetterSlot6ShouldSetOnTouchListener = GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot6Letter);
            }
            if ((dirtyFlags & 0x40003000020L) != 0) {
                guessboxLetterSlot6ShouldAnimate = GuessboxNewHelper.shouldAnimate(guessboxLetterSlot6Letter,
                        guessboxLetterSlot6 != null ? guessboxLetterSlot6.isShouldAnimate() : false);
            }
        }

        Letter guessboxLetterSlot7Letter = null;
        int guessboxLetterSlot7Visibility = 0;
        boolean guessboxLetterSlot7ShouldAnimate = false;
        boolean guessboxLetterSlot7ShouldSetOnTouchListener = false;
        // Slot 7 uses bits 0x40, 0x4000000 and 0x8000000. Like slot 3, it reads isShouldAnimate
        // before the letter, under the animate mask.
        if ((dirtyFlags & 0x4000c009042L) != 0) {
            boolean guessboxLetterSlot7IsShouldAnimate = false;
            if ((dirtyFlags & 0x4000c000040L) != 0 && guessboxLetterSlot7 != null) {
                guessboxLetterSlot7IsShouldAnimate = guessboxLetterSlot7.isShouldAnimate();
            }
            if (guessboxLetterSlot7 != null) {
                guessboxLetterSlot7Letter = guessboxLetterSlot7.getLetter();
            }
            if ((dirtyFlags & 0x40004000040L) != 0) {
                guessboxLetterSlot7Visibility = GuessboxNewHelper.letterImageVisibility(guessboxLetterSlot7Letter);
            }
            if ((dirtyFlags & 0x40004008040L) != 0) {
                guessboxLetterSlot7ShouldSetOnTouchListener = GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot7Letter);
            }
            if ((dirtyFlags & 0x4000c000040L) != 0) {
                guessboxLetterSlot7ShouldAnimate = GuessboxNewHelper.shouldAnimate(guessboxLetterSlot7Letter, guessboxLetterSlot7IsShouldAnimate);
            }
        }

        Letter guessboxLetterSlot11Letter = null;
        int guessboxLetterSlot11Visibility = 0;
        boolean guessboxLetterSlot11ShouldAnimate = false;
        boolean guessboxLetterSlot11ShouldSetOnTouchListener = false;
        // Slot 11 uses bits 0x80, 0x10000000 and 0x20000000, from registration slot 7.
        if ((dirtyFlags & 0x40030009082L) != 0) {
            boolean guessboxLetterSlot11IsShouldAnimate = false;
            if ((dirtyFlags & 0x40030000080L) != 0 && guessboxLetterSlot11 != null) {
                guessboxLetterSlot11IsShouldAnimate = guessboxLetterSlot11.isShouldAnimate();
            }
            if (guessboxLetterSlot11 != null) {
                guessboxLetterSlot11Letter = guessboxLetterSlot11.getLetter();
            }
            if ((dirtyFlags & 0x40010000080L) != 0) {
                guessboxLetterSlot11Visibility = GuessboxNewHelper.letterImageVisibility(guessboxLetterSlot11Letter);
            }
            if ((dirtyFlags & 0x40030000080L) != 0) {
                guessboxLetterSlot11ShouldAnimate = GuessboxNewHelper.shouldAnimate(guessboxLetterSlot11Letter, guessboxLetterSlot11IsShouldAnimate);
            }
            if ((dirtyFlags & 0x40010008080L) != 0) {
                guessboxLetterSlot11ShouldSetOnTouchListener = GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot11Letter);
            }
        }

        Letter guessboxLetterSlot8Letter = null;
        int guessboxLetterSlot8Visibility = 0;
        boolean guessboxLetterSlot8ShouldAnimate = false;
        boolean guessboxLetterSlot8ShouldSetOnTouchListener = false;
        // Slot 8 uses bits 0x100, 0x40000000 and 0x80000000.
        if ((dirtyFlags & 0x400c0009102L) != 0) {
            boolean guessboxLetterSlot8IsShouldAnimate = false;
            if ((dirtyFlags & 0x400c0000100L) != 0 && guessboxLetterSlot8 != null) {
                guessboxLetterSlot8IsShouldAnimate = guessboxLetterSlot8.isShouldAnimate();
            }
            if (guessboxLetterSlot8 != null) {
                guessboxLetterSlot8Letter = guessboxLetterSlot8.getLetter();
            }
            if ((dirtyFlags & 0x40040008100L) != 0) {
                guessboxLetterSlot8ShouldSetOnTouchListener = GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot8Letter);
            }
            if ((dirtyFlags & 0x40040000100L) != 0) {
                guessboxLetterSlot8Visibility = GuessboxNewHelper.letterImageVisibility(guessboxLetterSlot8Letter);
            }
            if ((dirtyFlags & 0x400c0000100L) != 0) {
                guessboxLetterSlot8ShouldAnimate = GuessboxNewHelper.shouldAnimate(guessboxLetterSlot8Letter, guessboxLetterSlot8IsShouldAnimate);
            }
        }

        Letter guessboxLetterSlot12Letter = null;
        int guessboxLetterSlot12Visibility = 0;
        boolean guessboxLetterSlot12ShouldAnimate = false;
        boolean guessboxLetterSlot12ShouldSetOnTouchListener = false;
        // Slot 12 uses bits 0x200, 0x100000000 and 0x200000000, the first slot whose pair lies
        // entirely above 32 bits.
        if ((dirtyFlags & 0x40300009202L) != 0) {
            boolean guessboxLetterSlot12IsShouldAnimate = false;
            if ((dirtyFlags & 0x40300000200L) != 0 && guessboxLetterSlot12 != null) {
                guessboxLetterSlot12IsShouldAnimate = guessboxLetterSlot12.isShouldAnimate();
            }
            if (guessboxLetterSlot12 != null) {
                guessboxLetterSlot12Letter = guessboxLetterSlot12.getLetter();
            }
            if ((dirtyFlags & 0x40100000200L) != 0) {
                guessboxLetterSlot12Visibility = GuessboxNewHelper.letterImageVisibility(guessboxLetterSlot12Letter);
            }
            if ((dirtyFlags & 0x40100008200L) != 0) {
                guessboxLetterSlot12ShouldSetOnTouchListener = GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot12Letter);
            }
            if ((dirtyFlags & 0x40300000200L) != 0) {
                guessboxLetterSlot12ShouldAnimate = GuessboxNewHelper.shouldAnimate(guessboxLetterSlot12Letter, guessboxLetterSlot12IsShouldAnimate);
            }
        }

        Letter guessboxLetterSlot9Letter = null;
        int guessboxLetterSlot9Visibility = 0;
        boolean guessboxLetterSlot9ShouldAnimate = false;
        boolean guessboxLetterSlot9ShouldSetOnTouchListener = false;
        // Slot 9 uses bits 0x400, 0x400000000 and 0x800000000.
        if ((dirtyFlags & 0x40c00009402L) != 0) {
            boolean guessboxLetterSlot9IsShouldAnimate = false;
            if ((dirtyFlags & 0x40c00000400L) != 0 && guessboxLetterSlot9 != null) {
                guessboxLetterSlot9IsShouldAnimate = guessboxLetterSlot9.isShouldAnimate();
            }
            if (guessboxLetterSlot9 != null) {
                guessboxLetterSlot9Letter = guessboxLetterSlot9.getLetter();
            }
            if ((dirtyFlags & 0x40c00000400L) != 0) {
                guessboxLetterSlot9ShouldAnimate = GuessboxNewHelper.shouldAnimate(guessboxLetterSlot9Letter, guessboxLetterSlot9IsShouldAnimate);
            }
            if ((dirtyFlags & 0x40400000400L) != 0) {
                guessboxLetterSlot9Visibility = GuessboxNewHelper.letterImageVisibility(guessboxLetterSlot9Letter);
            }
            if ((dirtyFlags & 0x40400008400L) != 0) {
                guessboxLetterSlot9ShouldSetOnTouchListener = GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot9Letter);
            }
        }

        Letter guessboxLetterSlot1Letter = null;
        int guessboxLetterSlot1Visibility = 0;
        boolean guessboxLetterSlot1ShouldAnimate = false;
        boolean guessboxLetterSlot1ShouldSetOnTouchListener = false;
        // Slot 1 uses bits 0x800, 0x1000000000 and 0x2000000000, from registration slot 11.
        if ((dirtyFlags & 0x43000009802L) != 0) {
            if (guessboxLetterSlot1 != null) {
                guessboxLetterSlot1Letter = guessboxLetterSlot1.getLetter();
            }
            if ((dirtyFlags & 0x41000008800L) != 0) {
                guessboxLetterSlot1ShouldSetOnTouchListener = GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot1Letter);
            }
            if ((dirtyFlags & 0x41000000800L) != 0) {
                guessboxLetterSlot1Visibility = GuessboxNewHelper.letterImageVisibility(guessboxLetterSlot1Letter);
            }
            // Slot 1 reads isShouldAnimate inside this branch instead of before the letter. The
            // result matches the other slots, since it is still read only under the animate mask.
            if ((dirtyFlags & 0x43000000800L) != 0) {
                boolean guessboxLetterSlot1IsShouldAnimate = false;
                if (guessboxLetterSlot1 != null) {
                    guessboxLetterSlot1IsShouldAnimate = guessboxLetterSlot1.isShouldAnimate();
                }
                guessboxLetterSlot1ShouldAnimate = GuessboxNewHelper.shouldAnimate(guessboxLetterSlot1Letter, guessboxLetterSlot1IsShouldAnimate);
            }
        }

        Letter guessboxLetterSlot10Letter = null;
        int guessboxLetterSlot10Visibility = 0;
        boolean guessboxLetterSlot10ShouldAnimate = false;
        boolean guessboxLetterSlot10ShouldSetOnTouchListener = false;
        // Slot 10 uses bits 0x2000, 0x4000000000 and 0x8000000000, from registration slot 13.
        if ((dirtyFlags & 0x4c00000b002L) != 0) {
            boolean guessboxLetterSlot10IsShouldAnimate = false;
            if ((dirtyFlags & 0x4c000002000L) != 0 && guessboxLetterSlot10 != null) {
                guessboxLetterSlot10IsShouldAnimate = guessboxLetterSlot10.isShouldAnimate();
            }
            if (guessboxLetterSlot10 != null) {
                guessboxLetterSlot10Letter = guessboxLetterSlot10.getLetter();
            }
            if ((dirtyFlags & 0x4c000002000L) != 0) {
                guessboxLetterSlot10ShouldAnimate = GuessboxNewHelper.shouldAnimate(guessboxLetterSlot10Letter, guessboxLetterSlot10IsShouldAnimate);
            }
            if ((dirtyFlags & 0x44000002000L) != 0) {
                guessboxLetterSlot10Visibility = GuessboxNewHelper.letterImageVisibility(guessboxLetterSlot10Letter);
            }
            if ((dirtyFlags & 0x4400000a000L) != 0) {
                guessboxLetterSlot10ShouldSetOnTouchListener = GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot10Letter);
            }
        }

        Letter guessboxLetterSlot2Letter = null;
        int guessboxLetterSlot2Visibility = 0;
        boolean guessboxLetterSlot2ShouldAnimate = false;
        boolean guessboxLetterSlot2ShouldSetOnTouchListener = false;
        // Slot 2 uses bits 0x4000, 0x10000000000 and 0x20000000000, which together with the
        // all-bit give the leading 0x7 of this mask.
        if ((dirtyFlags & 0x7000000d002L) != 0) {
            boolean guessboxLetterSlot2IsShouldAnimate = false;
            if ((dirtyFlags & 0x70000004000L) != 0 && guessboxLetterSlot2 != null) {
                guessboxLetterSlot2IsShouldAnimate = guessboxLetterSlot2.isShouldAnimate();
            }
            if (guessboxLetterSlot2 != null) {
                guessboxLetterSlot2Letter = guessboxLetterSlot2.getLetter();
            }
            if ((dirtyFlags & 0x5000000c000L) != 0) {
                guessboxLetterSlot2ShouldSetOnTouchListener = GuessboxNewHelper.shouldSetOnTouchListener(guessboxLetterSlot2Letter);
            }
            if ((dirtyFlags & 0x70000004000L) != 0) {
                guessboxLetterSlot2ShouldAnimate = GuessboxNewHelper.shouldAnimate(guessboxLetterSlot2Letter, guessboxLetterSlot2IsShouldAnimate);
            }
            if ((dirtyFlags & 0x50000004000L) != 0) {
                guessboxLetterSlot2Visibility = GuessboxNewHelper.letterImageVisibility(guessboxLetterSlot2Letter);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x41000000800L) != 0) {
            // Writes run in the order gbSlot1, 10, 11, 12, 13, then 2 to 9, then the background.
            // Each slot gets up to four calls, each guarded by the same mask that computed its
            // value; here it is 0x41000000800 for slot 1's visibility.
            this.gbSlot1.setVisibility(guessboxLetterSlot1Visibility);
        }
        if ((dirtyFlags & 0x43000000800L) != 0) {
            // All thirteen slots pass the same 100, 100 and 1.44f; only the computed flag differs
            // between slots.
            LetterImageBindingAdapters.animateScale(this.gbSlot1, guessboxLetterSlot1ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x41000008800L) != 0) {
            // The int passed is the slot number minus one: 0 for gbSlot1, 9 for gbSlot10, 12 for
            // gbSlot13. The same listener goes to every slot, together with that slot's own letter
            // and flag.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot1, guessboxLetterOnTouchListener, guessboxLetterSlot1Letter, 0, guessboxLetterSlot1ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x41000001802L) != 0) {
            // The letter image depends on the slot's letter, the shared status and the flag. It is
            // rewritten when the variable (0x800), its first pair bit, status (0x2) or the flag
            // (0x1000) changes.
            ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot1, guessboxLetterSlot1Letter, guessboxStatusGet, isBackgroundThreadGet);
        }
        // Slot 10's writes are guarded by its bits 0x2000, 0x4000000000 and 0x8000000000.
        if ((dirtyFlags & 0x44000002000L) != 0) {
            this.gbSlot10.setVisibility(guessboxLetterSlot10Visibility);
        }
        if ((dirtyFlags & 0x4c000002000L) != 0) {
            LetterImageBindingAdapters.animateScale(this.gbSlot10, guessboxLetterSlot10ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x4400000a000L) != 0) {
            // Slot 10 passes 9; the write order here is not slot order, but each call carries its
            // own slot's number minus one.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot10, guessboxLetterOnTouchListener, guessboxLetterSlot10Letter, 9, guessboxLetterSlot10ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x44000003002L) != 0) {
            ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot10, guessboxLetterSlot10Letter, guessboxStatusGet, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x40010000080L) != 0) {
            this.gbSlot11.setVisibility(guessboxLetterSlot11Visibility);
        }
        if ((dirtyFlags & 0x40030000080L) != 0) {
            LetterImageBindingAdapters.animateScale(this.gbSlot11, guessboxLetterSlot11ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x40010008080L) != 0) {
            LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot11, guessboxLetterOnTouchListener, guessboxLetterSlot11Letter, 10, guessboxLetterSlot11ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x40010001082L) != 0) {
            ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot11, guessboxLetterSlot11Letter, guessboxStatusGet, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x40100000200L) != 0) {
            this.gbSlot12.setVisibility(guessboxLetterSlot12Visibility);
        }
        if ((dirtyFlags & 0x40300000200L) != 0) {
            LetterImageBindingAdapters.animateScale(this.gbSlot12, guessboxLetterSlot12ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x40100008200L) != 0) {
            LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot12, guessboxLetterOnTouchListener, guessboxLetterSlot12Letter, 11, guessboxLetterSlot12ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x40100001202L) != 0) {
            ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot12, guessboxLetterSlot12Letter, guessboxStatusGet, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x40000400010L) != 0) {
            this.gbSlot13.setVisibility(guessboxLetterSlot13Visibility);
        }
        if ((dirtyFlags & 0x40000c00010L) != 0) {
            LetterImageBindingAdapters.animateScale(this.gbSlot13, guessboxLetterSlot13ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x40000408010L) != 0) {
            LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot13, guessboxLetterOnTouchListener, guessboxLetterSlot13Letter, 12, guessboxLetterSlot13ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x40000401012L) != 0) {
            ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot13, guessboxLetterSlot13Letter, guessboxStatusGet, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x50000004000L) != 0) {
            this.gbSlot2.setVisibility(guessboxLetterSlot2Visibility);
        }
        if ((dirtyFlags & 0x70000004000L) != 0) {
            LetterImageBindingAdapters.animateScale(this.gbSlot2, guessboxLetterSlot2ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x5000000c000L) != 0) {
            // Slot 2 passes 1, even though its writes come after slot 13's.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot2, guessboxLetterOnTouchListener, guessboxLetterSlot2Letter, 1, guessboxLetterSlot2ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x50000005002L) != 0) {
            ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot2, guessboxLetterSlot2Letter, guessboxStatusGet, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x40000010001L) != 0) {
            this.gbSlot3.setVisibility(guessboxLetterSlot3Visibility);
        }
        // Runs for 0x40000030001, which includes both of slot 3's pair bits, since a change to
        // either watched property can change the animate decision.
        if ((dirtyFlags & 0x40000030001L) != 0) {
            LetterImageBindingAdapters.animateScale(this.gbSlot3, guessboxLetterSlot3ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x40000018001L) != 0) {
            // Slot 3 passes 2.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot3, guessboxLetterOnTouchListener, guessboxLetterSlot3Letter, 2, guessboxLetterSlot3ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x40000011003L) != 0) {
            // Mask 0x40000011003 leaves out 0x20000, so a change to property 34 alone never
            // redraws slot 3's image.
            ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot3, guessboxLetterSlot3Letter, guessboxStatusGet, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x40000040004L) != 0) {
            this.gbSlot4.setVisibility(guessboxLetterSlot4Visibility);
        }
        if ((dirtyFlags & 0x400000c0004L) != 0) {
            LetterImageBindingAdapters.animateScale(this.gbSlot4, guessboxLetterSlot4ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x40000048004L) != 0) {
            LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot4, guessboxLetterOnTouchListener, guessboxLetterSlot4Letter, 3, guessboxLetterSlot4ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x40000041006L) != 0) {
            ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot4, guessboxLetterSlot4Letter, guessboxStatusGet, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x40000100008L) != 0) {
            this.gbSlot5.setVisibility(guessboxLetterSlot5Visibility);
        }
        if ((dirtyFlags & 0x40000300008L) != 0) {
            LetterImageBindingAdapters.animateScale(this.gbSlot5, guessboxLetterSlot5ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x40000108008L) != 0) {
            LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot5, guessboxLetterOnTouchListener, guessboxLetterSlot5Letter, 4, guessboxLetterSlot5ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x4000010100aL) != 0) {
            ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot5, guessboxLetterSlot5Letter, guessboxStatusGet, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x40001000020L) != 0) {
            this.gbSlot6.setVisibility(guessboxLetterSlot6Visibility);
        }
        if ((dirtyFlags & 0x40003000020L) != 0) {
            LetterImageBindingAdapters.animateScale(this.gbSlot6, guessboxLetterSlot6ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x40001008020L) != 0) {
            LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot6, guessboxLetterOnTouchListener, guessboxLetterSlot6Letter, 5, guessboxLetterSlot6ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x40001001022L) != 0) {
            ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot6, guessboxLetterSlot6Letter, guessboxStatusGet, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x40004000040L) != 0) {
            this.gbSlot7.setVisibility(guessboxLetterSlot7Visibility);
        }
        if ((dirtyFlags & 0x4000c000040L) != 0) {
            LetterImageBindingAdapters.animateScale(this.gbSlot7, guessboxLetterSlot7ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x40004008040L) != 0) {
            LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot7, guessboxLetterOnTouchListener, guessboxLetterSlot7Letter, 6, guessboxLetterSlot7ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x40004001042L) != 0) {
            ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot7, guessboxLetterSlot7Letter, guessboxStatusGet, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x40040000100L) != 0) {
            this.gbSlot8.setVisibility(guessboxLetterSlot8Visibility);
        }
        if ((dirtyFlags & 0x400c0000100L) != 0) {
            LetterImageBindingAdapters.animateScale(this.gbSlot8, guessboxLetterSlot8ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x40040008100L) != 0) {
            LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot8, guessboxLetterOnTouchListener, guessboxLetterSlot8Letter, 7, guessboxLetterSlot8ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x40040001102L) != 0) {
            ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot8, guessboxLetterSlot8Letter, guessboxStatusGet, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x40400000400L) != 0) {
            this.gbSlot9.setVisibility(guessboxLetterSlot9Visibility);
        }
        if ((dirtyFlags & 0x40c00000400L) != 0) {
            LetterImageBindingAdapters.animateScale(this.gbSlot9, guessboxLetterSlot9ShouldAnimate, 100, 100, 1.44f);
        }
        if ((dirtyFlags & 0x40400008400L) != 0) {
            LetterImageBindingAdapters.setLetterOnTouchListener(this.gbSlot9, guessboxLetterOnTouchListener, guessboxLetterSlot9Letter, 8, guessboxLetterSlot9ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x40400001402L) != 0) {
            ImageResourceBindingAdapters.setGuessboxLetterImageResource(this.gbSlot9, guessboxLetterSlot9Letter, guessboxStatusGet, isBackgroundThreadGet);
        }
        // The background depends only on status and the flag, bits 0x2 and 0x1000 plus the
        // all-bit. No letter or touch-listener change reaches it.
        if ((dirtyFlags & 0x40000001002L) != 0) {
            ImageResourceBindingAdapters.setGuessboxBackgroundImageResource(this.mboundView1, guessboxStatusGet, isBackgroundThreadGet);
        }
    }
}
