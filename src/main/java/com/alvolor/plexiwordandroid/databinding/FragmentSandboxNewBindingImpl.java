/*
 * Keeps fourteen letter tiles, the ImageViews sbSlot1 to sbSlot14, in step with fourteen
 * LetterObservable variables, one touch listener and two ObservableBoolean switches. Each
 * observable setter stores its value, registers a change listener on it and raises one bit in
 * mDirtyFlags. onFieldChange later turns each property notification into a narrower bit.
 * executeBindings takes and clears those bits under the lock, reads only the inputs whose bits are
 * set, derives touch and animation flags through SandboxNewHelper, and pushes the results to the
 * tiles through the binding adapters. The only shared state is mDirtyFlags, always guarded by
 * synchronized(this). Bit 46, set by invalidateAll, is part of every mask, so setting it forces a
 * full pass.
 */
package com.alvolor.plexiwordandroid.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.plexiword.databindingadapters.ImageResourceBindingAdapters;
import com.alvolor.plexiword.databindingadapters.LetterImageBindingAdapters;
import com.alvolor.plexiword.helpers.SandboxNewHelper;
import com.alvolor.plexiwordandroid.R;

/**
 * Adds change tracking and view updates to FragmentSandboxNewBinding. The variable fields it
 * writes, such as mSandboxLetterSlot7, and the sbSlot views are not declared here, so they come
 * from the superclass.
 */
public class FragmentSandboxNewBindingImpl extends FragmentSandboxNewBinding {

    /**
     * Null because the layout has no included sub-layouts for mapBindings to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Lists views that carry an id but have no binding expression, so mapBindings can put them in
     * the binding array after the bound views.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The three guideline ids go to array indices 15, 16 and 17. Indices 0 to 14 are taken by
        // the root and the fourteen tiles.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.leftGuideline, 15);
        sViewsWithIds.put(R.id.rightGuideline, 16);
        sViewsWithIds.put(R.id.sandboxMiddleGuideline, 17);
    }
    /**
     * The root ConstraintLayout at array index 0. It is kept only so its tag can be cleared;
     * executeBindings never writes to it.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * mapBindings walks root and fills an 18-entry array: index 0 is the root, 1 to 14 are the
     * tiles and 15 to 17 are the guidelines. The array is passed on to the private constructor so
     * the super call receives views that have already been found.
     */
    public FragmentSandboxNewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    /**
     * The 16 passed to super is the number of local observable ids, 0 to 15, used by
     * updateRegistration and onFieldChange. The casts follow array order by tile number, so
     * sbSlot10 comes from bindings[10] even though it is listed right after bindings[1].
     */
    private FragmentSandboxNewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 16
            , (androidx.constraintlayout.widget.Guideline) bindings[15]
            , (androidx.constraintlayout.widget.Guideline) bindings[16]
            , (androidx.constraintlayout.widget.Guideline) bindings[17]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            );
        // Index 0 is always the layout root, so this cast matches the root element type.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Once mapBindings has located each view by its tag, the tags are cleared so the views
        // carry none afterwards.
        this.mboundView0.setTag(null);
        this.sbSlot1.setTag(null);
        this.sbSlot10.setTag(null);
        this.sbSlot11.setTag(null);
        this.sbSlot12.setTag(null);
        this.sbSlot13.setTag(null);
        this.sbSlot14.setTag(null);
        this.sbSlot2.setTag(null);
        this.sbSlot3.setTag(null);
        this.sbSlot4.setTag(null);
        this.sbSlot5.setTag(null);
        this.sbSlot6.setTag(null);
        this.sbSlot7.setTag(null);
        this.sbSlot8.setTag(null);
        this.sbSlot9.setTag(null);
        // Associates this binding with the root view so that the binding can later be found from
        // that view.
        setRootTag(root);
        // Called last so that every view and field is assigned before the first full pass is
        // scheduled. It also replaces the -1L start value of mDirtyFlags with bit 46 alone.
        invalidateAll();
    }

    /**
     * Bit 46 is not in the flag table but appears in every mask of executeBindings, so the next
     * pass recomputes and rewrites every tile. The value is assigned rather than ORed because bit
     * 46 already covers any narrower bits that were pending.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x400000000000L;
        }
        // Requested outside the lock. The flag is already set, so the scheduled pass will see it.
        requestRebind();
    }

    /**
     * Returns true while any bit is set, including bit 46 from invalidateAll. This binding has no
     * child bindings that would also need checking.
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
     * Routes a variable id to its typed setter: for example 31 goes to slot 7, 20 to slot 1, 19 to
     * the touch listener, and 16 and 17 to the two ObservableBoolean switches. An unknown id
     * returns false and touches no state. A value of the wrong type fails at the cast with a
     * ClassCastException before any field changes.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Starts as true and is cleared only by the final else, so any matched id reports success.
        boolean variableSet = true;
            if (31 == variableId) {
                setSandboxLetterSlot7((com.alvolor.plexiword.models.observables.LetterObservable) variable);
            }
            else if (22 == variableId) {
                setSandboxLetterSlot11((com.alvolor.plexiword.models.observables.LetterObservable) variable);
            }
            else if (30 == variableId) {
                setSandboxLetterSlot6((com.alvolor.plexiword.models.observables.LetterObservable) variable);
            }
            else if (21 == variableId) {
                setSandboxLetterSlot10((com.alvolor.plexiword.models.observables.LetterObservable) variable);
            }
            else if (20 == variableId) {
                setSandboxLetterSlot1((com.alvolor.plexiword.models.observables.LetterObservable) variable);
            }
            else if (33 == variableId) {
                setSandboxLetterSlot9((com.alvolor.plexiword.models.observables.LetterObservable) variable);
            }
            else if (32 == variableId) {
                setSandboxLetterSlot8((com.alvolor.plexiword.models.observables.LetterObservable) variable);
            }
            else if (27 == variableId) {
                setSandboxLetterSlot3((com.alvolor.plexiword.models.observables.LetterObservable) variable);
            }
            else if (19 == variableId) {
                setSandboxLetterOnTouchListener((com.alvolor.plexiword.interfaces.LetterOnTouchListener) variable);
            }
            else if (26 == variableId) {
                setSandboxLetterSlot2((com.alvolor.plexiword.models.observables.LetterObservable) variable);
            }
            else if (25 == variableId) {
                setSandboxLetterSlot14((com.alvolor.plexiword.models.observables.LetterObservable) variable);
            }
            else if (29 == variableId) {
                setSandboxLetterSlot5((com.alvolor.plexiword.models.observables.LetterObservable) variable);
            }
            else if (24 == variableId) {
                setSandboxLetterSlot13((com.alvolor.plexiword.models.observables.LetterObservable) variable);
            }
            else if (16 == variableId) {
                setIsBackgroundThread((androidx.databinding.ObservableBoolean) variable);
            }
            else if (28 == variableId) {
                setSandboxLetterSlot4((com.alvolor.plexiword.models.observables.LetterObservable) variable);
            }
            else if (23 == variableId) {
                setSandboxLetterSlot12((com.alvolor.plexiword.models.observables.LetterObservable) variable);
            }
            else if (17 == variableId) {
                setIsTutorial((androidx.databinding.ObservableBoolean) variable);
            }
            else {
                // Lets a caller tell that this layout has no variable with the given id.
                variableSet = false;
            }
        return variableSet;
    }

    /**
     * Uses local id 0 and dirty bit 0 (0x1). updateRegistration moves the change listener from the
     * previous observable to the new one, so later changes arrive at onFieldChange case 0; with
     * null, no listener stays attached. notifyPropertyChanged(31) reuses the id that setVariable
     * maps to this setter.
     */
    @Override
    public void setSandboxLetterSlot7(@Nullable com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot7) {
        updateRegistration(0, SandboxLetterSlot7);
        this.mSandboxLetterSlot7 = SandboxLetterSlot7;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    /**
     * Uses local id 1, bit 1 (0x2) and variable id 22. Setting the bit reruns every step of slot
     * 11, because bit 1 is in all of that slot's masks.
     */
    @Override
    public void setSandboxLetterSlot11(@Nullable com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot11) {
        updateRegistration(1, SandboxLetterSlot11);
        this.mSandboxLetterSlot11 = SandboxLetterSlot11;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    /**
     * Uses local id 2, bit 2 (0x4) and variable id 30. The local id must match case 2 in
     * onFieldChange, or property changes would be routed to the wrong handler.
     */
    @Override
    public void setSandboxLetterSlot6(@Nullable com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot6) {
        updateRegistration(2, SandboxLetterSlot6);
        this.mSandboxLetterSlot6 = SandboxLetterSlot6;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }
    /**
     * Uses local id 3, bit 3 (0x8) and variable id 21, all for the tenth tile.
     */
    @Override
    public void setSandboxLetterSlot10(@Nullable com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot10) {
        updateRegistration(3, SandboxLetterSlot10);
        this.mSandboxLetterSlot10 = SandboxLetterSlot10;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    /**
     * Uses local id 4, bit 4 (0x10) and variable id 20. Bit 4 is also in the isTutorial read mask,
     * because slot 1's image takes the tutorial flag.
     */
    @Override
    public void setSandboxLetterSlot1(@Nullable com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot1) {
        updateRegistration(4, SandboxLetterSlot1);
        this.mSandboxLetterSlot1 = SandboxLetterSlot1;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }
    /**
     * Uses local id 5, bit 5 (0x20) and variable id 33 for the ninth tile.
     */
    @Override
    public void setSandboxLetterSlot9(@Nullable com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot9) {
        updateRegistration(5, SandboxLetterSlot9);
        this.mSandboxLetterSlot9 = SandboxLetterSlot9;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    /**
     * Uses local id 6, bit 6 (0x40) and variable id 32 for the eighth tile.
     */
    @Override
    public void setSandboxLetterSlot8(@Nullable com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot8) {
        updateRegistration(6, SandboxLetterSlot8);
        this.mSandboxLetterSlot8 = SandboxLetterSlot8;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }
    /**
     * Uses local id 7, bit 7 (0x80) and variable id 27. Like slots 1, 2, 4 and 5, this slot's
     * image uses isTutorial, so bit 7 is in that read mask.
     */
    @Override
    public void setSandboxLetterSlot3(@Nullable com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot3) {
        updateRegistration(7, SandboxLetterSlot3);
        this.mSandboxLetterSlot3 = SandboxLetterSlot3;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }
    /**
     * Not registered with updateRegistration, because the listener is not observable; only this
     * setter marks it changed. Bit 16 (0x10000) is in every setLetterOnTouchListener mask and in
     * no animate or image mask, so a new listener re-attaches on all fourteen tiles without
     * touching their images.
     */
    @Override
    public void setSandboxLetterOnTouchListener(@Nullable com.alvolor.plexiword.interfaces.LetterOnTouchListener SandboxLetterOnTouchListener) {
        this.mSandboxLetterOnTouchListener = SandboxLetterOnTouchListener;
        synchronized(this) {
            mDirtyFlags |= 0x10000L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    /**
     * Uses local id 8, bit 8 (0x100) and variable id 26 for the second tile.
     */
    @Override
    public void setSandboxLetterSlot2(@Nullable com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot2) {
        updateRegistration(8, SandboxLetterSlot2);
        this.mSandboxLetterSlot2 = SandboxLetterSlot2;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }
    /**
     * Uses local id 9, bit 9 (0x200) and variable id 25 for the fourteenth tile.
     */
    @Override
    public void setSandboxLetterSlot14(@Nullable com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot14) {
        updateRegistration(9, SandboxLetterSlot14);
        this.mSandboxLetterSlot14 = SandboxLetterSlot14;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    /**
     * Uses local id 10, bit 10 (0x400) and variable id 29 for the fifth tile.
     */
    @Override
    public void setSandboxLetterSlot5(@Nullable com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot5) {
        updateRegistration(10, SandboxLetterSlot5);
        this.mSandboxLetterSlot5 = SandboxLetterSlot5;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }
    /**
     * Uses local id 11, bit 11 (0x800) and variable id 24 for the thirteenth tile.
     */
    @Override
    public void setSandboxLetterSlot13(@Nullable com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot13) {
        updateRegistration(11, SandboxLetterSlot13);
        this.mSandboxLetterSlot13 = SandboxLetterSlot13;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    /**
     * Uses local id 12, bit 12 (0x1000) and variable id 16. Bit 12 is in every
     * setSandboxLetterImageResource mask, so replacing this switch re-picks the image of all
     * fourteen tiles but does not rerun the animations.
     */
    @Override
    public void setIsBackgroundThread(@Nullable androidx.databinding.ObservableBoolean IsBackgroundThread) {
        updateRegistration(12, IsBackgroundThread);
        this.mIsBackgroundThread = IsBackgroundThread;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    /**
     * Uses local id 13, bit 13 (0x2000) and variable id 28 for the fourth tile.
     */
    @Override
    public void setSandboxLetterSlot4(@Nullable com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot4) {
        updateRegistration(13, SandboxLetterSlot4);
        this.mSandboxLetterSlot4 = SandboxLetterSlot4;
        synchronized(this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }
    /**
     * Uses local id 14, bit 14 (0x4000) and variable id 23 for the twelfth tile.
     */
    @Override
    public void setSandboxLetterSlot12(@Nullable com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot12) {
        updateRegistration(14, SandboxLetterSlot12);
        this.mSandboxLetterSlot12 = SandboxLetterSlot12;
        synchronized(this) {
            mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    /**
     * Uses local id 15, bit 15 (0x8000) and variable id 17. Only the image calls of slots 1 to 5
     * pass isTutorialGet; slots 6 to 14 pass a fixed false. So this bit reruns just those five
     * image calls.
     */
    @Override
    public void setIsTutorial(@Nullable androidx.databinding.ObservableBoolean IsTutorial) {
        updateRegistration(15, IsTutorial);
        this.mIsTutorial = IsTutorial;
        synchronized(this) {
            mDirtyFlags |= 0x8000L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    /**
     * The base class calls this with the local id given to updateRegistration and the property id
     * the observable reported. Returning true asks for a rebind. For example, a letter change on
     * slot 7 arrives as (0, object, 18), goes to onSandboxLetterSlot7 and sets bit 17.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onSandboxLetterSlot7((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 1 :
                return onSandboxLetterSlot11((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 2 :
                return onSandboxLetterSlot6((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 3 :
                return onSandboxLetterSlot10((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 4 :
                return onSandboxLetterSlot1((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 5 :
                return onSandboxLetterSlot9((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 6 :
                return onSandboxLetterSlot8((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 7 :
                return onSandboxLetterSlot3((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 8 :
                return onSandboxLetterSlot2((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 9 :
                return onSandboxLetterSlot14((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 10 :
                return onSandboxLetterSlot5((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 11 :
                return onSandboxLetterSlot13((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 12 :
                return onIsBackgroundThread((androidx.databinding.ObservableBoolean) object, fieldId);
            case 13 :
                return onSandboxLetterSlot4((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 14 :
                return onSandboxLetterSlot12((com.alvolor.plexiword.models.observables.LetterObservable) object, fieldId);
            case 15 :
                return onIsTutorial((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        // Local ids outside 0 to 15 are never registered by this class. Returning false leaves
        // mDirtyFlags untouched and asks for no rebind.
        return false;
    }
    /**
     * Property id 0 means the whole object changed, and sets the same bit 0 the setter uses. Ids
     * 18, 35 and 34 set bits 17, 18 and 19, which the flag table ties to letter,
     * shouldAnimateBoost and shouldAnimate. Only slot 7 watches 35, since only its tile has a
     * boost animation. Any other id returns false, so unrelated properties cause no pass.
     */
    private boolean onSandboxLetterSlot7(com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot7, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        else if (fieldId == 35) {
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
    /**
     * For slot 11, id 0 sets bit 1, letter id 18 sets bit 20 (0x100000) and shouldAnimate id 34
     * sets bit 21. A letter change therefore reruns the touch, animate and image steps, while a
     * shouldAnimate change reruns only animateScale.
     */
    private boolean onSandboxLetterSlot11(com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot11, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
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
     * For slot 6, id 0 sets bit 2, id 18 sets bit 22 and id 34 sets bit 23.
     */
    private boolean onSandboxLetterSlot6(com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot6, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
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
    /**
     * For slot 10, id 0 sets bit 3, id 18 sets bit 24 and id 34 sets bit 25.
     */
    private boolean onSandboxLetterSlot10(com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot10, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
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
    /**
     * For slot 1, id 0 sets bit 4, id 18 sets bit 26 and id 34 sets bit 27. Bit 26 also appears in
     * the isTutorial mask, because the letter change rewrites this tile's tutorial-aware image.
     */
    private boolean onSandboxLetterSlot1(com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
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
    /**
     * For slot 9, id 0 sets bit 5, id 18 sets bit 28 and id 34 sets bit 29.
     */
    private boolean onSandboxLetterSlot9(com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot9, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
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
    /**
     * For slot 8, id 0 sets bit 6, id 18 sets bit 30 and id 34 sets bit 31.
     */
    private boolean onSandboxLetterSlot8(com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot8, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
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
     * For slot 3, id 0 sets bit 7, id 18 sets bit 32 and id 34 sets bit 33. These bits need the
     * long type of mDirtyFlags, since they lie above bit 31.
     */
    private boolean onSandboxLetterSlot3(com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot3, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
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
    /**
     * For slot 2, id 0 sets bit 8, id 18 sets bit 34 and id 34 sets bit 35.
     */
    private boolean onSandboxLetterSlot2(com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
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
    /**
     * For slot 14, id 0 sets bit 9, id 18 sets bit 36 and id 34 sets bit 37.
     */
    private boolean onSandboxLetterSlot14(com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot14, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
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
     * For slot 5, id 0 sets bit 10, id 18 sets bit 38 and id 34 sets bit 39.
     */
    private boolean onSandboxLetterSlot5(com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot5, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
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
     * For slot 13, id 0 sets bit 11, id 18 sets bit 40 and id 34 sets bit 41.
     */
    private boolean onSandboxLetterSlot13(com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot13, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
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
     * An ObservableBoolean reports every set with property id 0, so only that case applies here,
     * and it raises the same bit 12 as the setter.
     */
    private boolean onIsBackgroundThread(androidx.databinding.ObservableBoolean IsBackgroundThread, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * For slot 4, id 0 sets bit 13, id 18 sets bit 42 and id 34 sets bit 43.
     */
    private boolean onSandboxLetterSlot4(com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot4, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000000000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * For slot 12, id 0 sets bit 14, id 18 sets bit 44 and id 34 sets bit 45. Bit 45 is the
     * highest bit in the flag table, one below the full-pass bit 46.
     */
    private boolean onSandboxLetterSlot12(com.alvolor.plexiword.models.observables.LetterObservable SandboxLetterSlot12, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000000000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * As with the background switch, only id 0 is reported, and it marks bit 15.
     */
    private boolean onIsTutorial(androidx.databinding.ObservableBoolean IsTutorial, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Each step runs only when dirtyFlags shares a bit with its mask. A mask is the union of the
     * bits of every input the step reads, plus bit 46. Example: slot 7's letter changes and
     * dirtyFlags is 0x20000 (bit 17). The slot 7 block, touch, boost, animate and image masks all
     * contain bit 17, so all five rerun. The isTutorial mask lacks bit 17, so isTutorialGet stays
     * false, which slot 7's image call does not use.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are taken and zeroed under the lock. A change that arrives while views are
        // being written sets a fresh bit and gets its own pass, instead of being cleared with this
        // batch.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each field is copied once, so every step of the pass works from the same value even if a
        // setter runs meanwhile.
        com.alvolor.plexiword.models.observables.LetterObservable sandboxLetterSlot7 = mSandboxLetterSlot7;
        com.alvolor.plexiword.models.observables.LetterObservable sandboxLetterSlot11 = mSandboxLetterSlot11;
        com.alvolor.plexiword.models.observables.LetterObservable sandboxLetterSlot6 = mSandboxLetterSlot6;
        com.alvolor.plexiword.models.observables.LetterObservable sandboxLetterSlot10 = mSandboxLetterSlot10;
        com.alvolor.plexiword.models.observables.LetterObservable sandboxLetterSlot1 = mSandboxLetterSlot1;
        com.alvolor.plexiword.models.observables.LetterObservable sandboxLetterSlot9 = mSandboxLetterSlot9;
        com.alvolor.plexiword.models.observables.LetterObservable sandboxLetterSlot8 = mSandboxLetterSlot8;
        com.alvolor.plexiword.models.observables.LetterObservable sandboxLetterSlot3 = mSandboxLetterSlot3;
        com.alvolor.plexiword.interfaces.LetterOnTouchListener sandboxLetterOnTouchListener = mSandboxLetterOnTouchListener;
        com.alvolor.plexiword.models.observables.LetterObservable sandboxLetterSlot2 = mSandboxLetterSlot2;
        com.alvolor.plexiword.models.observables.LetterObservable sandboxLetterSlot14 = mSandboxLetterSlot14;
        com.alvolor.plexiword.models.observables.LetterObservable sandboxLetterSlot5 = mSandboxLetterSlot5;
        com.alvolor.plexiword.models.observables.LetterObservable sandboxLetterSlot13 = mSandboxLetterSlot13;
        androidx.databinding.ObservableBoolean isBackgroundThread = mIsBackgroundThread;
        com.alvolor.plexiword.models.observables.LetterObservable sandboxLetterSlot4 = mSandboxLetterSlot4;
        com.alvolor.plexiword.models.observables.LetterObservable sandboxLetterSlot12 = mSandboxLetterSlot12;
        androidx.databinding.ObservableBoolean isTutorial = mIsTutorial;
        // Inputs start as null or false, and stay that way when the owning observable is null.
        // Those defaults are what the helpers and adapters then receive.
        com.alvolor.plexiword.models.Letter sandboxLetterSlot7Letter = null;
        boolean sandboxLetterSlot7ShouldSetOnTouchListener = false;
        boolean sandboxLetterSlot7ShouldAnimateBoost = false;
        boolean sandboxLetterSlot7ShouldAnimate = false;
        com.alvolor.plexiword.models.Letter sandboxLetterSlot11Letter = null;
        boolean sandboxLetterSlot11ShouldSetOnTouchListener = false;
        boolean sandboxLetterSlot11ShouldAnimate = false;
        com.alvolor.plexiword.models.Letter sandboxLetterSlot6Letter = null;
        boolean sandboxLetterSlot6ShouldSetOnTouchListener = false;
        boolean sandboxLetterSlot6ShouldAnimate = false;
        com.alvolor.plexiword.models.Letter sandboxLetterSlot10Letter = null;
        boolean sandboxLetterSlot10ShouldSetOnTouchListener = false;
        boolean sandboxLetterSlot10ShouldAnimate = false;
        com.alvolor.plexiword.models.Letter sandboxLetterSlot1Letter = null;
        boolean sandboxLetterSlot1ShouldSetOnTouchListener = false;
        boolean sandboxLetterSlot1ShouldAnimate = false;
        com.alvolor.plexiword.models.Letter sandboxLetterSlot9Letter = null;
        boolean sandboxLetterSlot9ShouldSetOnTouchListener = false;
        boolean sandboxLetterSlot9ShouldAnimate = false;
        com.alvolor.plexiword.models.Letter sandboxLetterSlot8Letter = null;
        boolean sandboxLetterSlot8ShouldSetOnTouchListener = false;
        boolean sandboxLetterSlot8ShouldAnimate = false;
        com.alvolor.plexiword.models.Letter sandboxLetterSlot3Letter = null;
        boolean sandboxLetterSlot3ShouldSetOnTouchListener = false;
        boolean sandboxLetterSlot3ShouldAnimate = false;
        com.alvolor.plexiword.models.Letter sandboxLetterSlot2Letter = null;
        boolean sandboxLetterSlot2ShouldSetOnTouchListener = false;
        boolean sandboxLetterSlot2ShouldAnimate = false;
        com.alvolor.plexiword.models.Letter sandboxLetterSlot14Letter = null;
        boolean sandboxLetterSlot14ShouldSetOnTouchListener = false;
        boolean sandboxLetterSlot14ShouldAnimate = false;
        com.alvolor.plexiword.models.Letter sandboxLetterSlot5Letter = null;
        boolean sandboxLetterSlot5ShouldSetOnTouchListener = false;
        boolean sandboxLetterSlot5ShouldAnimate = false;
        com.alvolor.plexiword.models.Letter sandboxLetterSlot13Letter = null;
        boolean sandboxLetterSlot13ShouldSetOnTouchListener = false;
        boolean sandboxLetterSlot13ShouldAnimate = false;
        boolean isBackgroundThreadGet = false;
        com.alvolor.plexiword.models.Letter sandboxLetterSlot4Letter = null;
        boolean sandboxLetterSlot4ShouldSetOnTouchListener = false;
        boolean sandboxLetterSlot4ShouldAnimate = false;
        com.alvolor.plexiword.models.Letter sandboxLetterSlot12Letter = null;
        boolean sandboxLetterSlot12ShouldSetOnTouchListener = false;
        boolean sandboxLetterSlot12ShouldAnimate = false;
        boolean isTutorialGet = false;

        // Mask bits 0, 12, 16, 17, 18, 19 and 46 cover the whole object, the background switch,
        // the listener and the three properties. The letter is read for any of these, because
        // every derived value and the image call take it.
        if ((dirtyFlags & 0x4000000f1001L) != 0) {
                if (sandboxLetterSlot7 != null) {
                    // read sandboxLetterSlot7.letter
                    sandboxLetterSlot7Letter = sandboxLetterSlot7.getLetter();
                }
                // Recomputed only for bits 0, 16, 17 and 46: the object, the listener or the
                // letter changed.
                if ((dirtyFlags & 0x400000030001L) != 0) {
                        sandboxLetterSlot7ShouldSetOnTouchListener = SandboxNewHelper.shouldSetOnTouchListener(sandboxLetterSlot7Letter);
                }
                // For bits 0, 17, 18 and 46, the raw shouldAnimateBoost is read into the local and
                // then overwritten by the helper's result for the letter and that flag. From here
                // on the local holds the derived value, not the property.
                if ((dirtyFlags & 0x400000060001L) != 0) {
                        if (sandboxLetterSlot7 != null) {
                            // read sandboxLetterSlot7.shouldAnimateBoost
                            sandboxLetterSlot7ShouldAnimateBoost = sandboxLetterSlot7.isShouldAnimateBoost();
                        }
                        sandboxLetterSlot7ShouldAnimateBoost = SandboxNewHelper.shouldAnimate(sandboxLetterSlot7Letter, sandboxLetterSlot7ShouldAnimateBoost);
                }
                // Same pattern as the boost step, for bits 0, 17, 19 and 46. The helper's result
                // replaces the raw shouldAnimate.
                if ((dirtyFlags & 0x4000000a0001L) != 0) {
                        if (sandboxLetterSlot7 != null) {
                            // read sandboxLetterSlot7.shouldAnimate
                            sandboxLetterSlot7ShouldAnimate = sandboxLetterSlot7.isShouldAnimate();
                        }
                        sandboxLetterSlot7ShouldAnimate = SandboxNewHelper.shouldAnimate(sandboxLetterSlot7Letter, sandboxLetterSlot7ShouldAnimate);
                }
        }
        // Mask bits 1, 12, 16, 20, 21 and 46. shouldAnimate is read before the letter here, but
        // the helper runs only after both are read, so the order gives the same result.
        if ((dirtyFlags & 0x400000311002L) != 0) {
                if ((dirtyFlags & 0x400000300002L) != 0) {
                    if (sandboxLetterSlot11 != null) {
                        // read sandboxLetterSlot11.shouldAnimate
                        sandboxLetterSlot11ShouldAnimate = sandboxLetterSlot11.isShouldAnimate();
                    }
                }
                if (sandboxLetterSlot11 != null) {
                    // read sandboxLetterSlot11.letter
                    sandboxLetterSlot11Letter = sandboxLetterSlot11.getLetter();
                }
                // Bits 1, 16, 20 and 46: the object, the listener or the letter changed.
                if ((dirtyFlags & 0x400000110002L) != 0) {
                        sandboxLetterSlot11ShouldSetOnTouchListener = SandboxNewHelper.shouldSetOnTouchListener(sandboxLetterSlot11Letter);
                }
                // Uses the raw shouldAnimate read above. It is guarded by the same mask
                // 0x400000300002 (bits 1, 20, 21 and 46), so that value was always read first.
                if ((dirtyFlags & 0x400000300002L) != 0) {
                        sandboxLetterSlot11ShouldAnimate = SandboxNewHelper.shouldAnimate(sandboxLetterSlot11Letter, sandboxLetterSlot11ShouldAnimate);
                }
        }
        // Slot 6 mask bits are 2, 12, 16, 22, 23 and 46. Bit 12 is included only because the image
        // call needs this slot's letter whenever the background switch changes.
        if ((dirtyFlags & 0x400000c11004L) != 0) {
                if ((dirtyFlags & 0x400000c00004L) != 0) {
                    if (sandboxLetterSlot6 != null) {
                        // read sandboxLetterSlot6.shouldAnimate
                        sandboxLetterSlot6ShouldAnimate = sandboxLetterSlot6.isShouldAnimate();
                    }
                }
                if (sandboxLetterSlot6 != null) {
                    // read sandboxLetterSlot6.letter
                    sandboxLetterSlot6Letter = sandboxLetterSlot6.getLetter();
                }
                if ((dirtyFlags & 0x400000410004L) != 0) {
                        sandboxLetterSlot6ShouldSetOnTouchListener = SandboxNewHelper.shouldSetOnTouchListener(sandboxLetterSlot6Letter);
                }
                if ((dirtyFlags & 0x400000c00004L) != 0) {
                        sandboxLetterSlot6ShouldAnimate = SandboxNewHelper.shouldAnimate(sandboxLetterSlot6Letter, sandboxLetterSlot6ShouldAnimate);
                }
        }
        // Slot 10 mask bits are 3, 12, 16, 24, 25 and 46. Here the letter is read before
        // shouldAnimate, the reverse of slot 11, with the same result.
        if ((dirtyFlags & 0x400003011008L) != 0) {
                if (sandboxLetterSlot10 != null) {
                    // read sandboxLetterSlot10.letter
                    sandboxLetterSlot10Letter = sandboxLetterSlot10.getLetter();
                }
                if ((dirtyFlags & 0x400001010008L) != 0) {
                        sandboxLetterSlot10ShouldSetOnTouchListener = SandboxNewHelper.shouldSetOnTouchListener(sandboxLetterSlot10Letter);
                }
                if ((dirtyFlags & 0x400003000008L) != 0) {
                        if (sandboxLetterSlot10 != null) {
                            // read sandboxLetterSlot10.shouldAnimate
                            sandboxLetterSlot10ShouldAnimate = sandboxLetterSlot10.isShouldAnimate();
                        }
                        // Replaces the raw flag with the helper's result for this slot's letter.
                        // animateScale then receives only the derived value.
                        sandboxLetterSlot10ShouldAnimate = SandboxNewHelper.shouldAnimate(sandboxLetterSlot10Letter, sandboxLetterSlot10ShouldAnimate);
                }
        }
        // Slot 1 mask bits are 4, 12, 15, 16, 26, 27 and 46. Bit 15 appears because this tile's
        // image takes isTutorial, so a tutorial change must read its letter too.
        if ((dirtyFlags & 0x40000c019010L) != 0) {
                if ((dirtyFlags & 0x40000c000010L) != 0) {
                    if (sandboxLetterSlot1 != null) {
                        // read sandboxLetterSlot1.shouldAnimate
                        sandboxLetterSlot1ShouldAnimate = sandboxLetterSlot1.isShouldAnimate();
                    }
                }
                if (sandboxLetterSlot1 != null) {
                    // read sandboxLetterSlot1.letter
                    sandboxLetterSlot1Letter = sandboxLetterSlot1.getLetter();
                }
                if ((dirtyFlags & 0x400004010010L) != 0) {
                        sandboxLetterSlot1ShouldSetOnTouchListener = SandboxNewHelper.shouldSetOnTouchListener(sandboxLetterSlot1Letter);
                }
                if ((dirtyFlags & 0x40000c000010L) != 0) {
                        sandboxLetterSlot1ShouldAnimate = SandboxNewHelper.shouldAnimate(sandboxLetterSlot1Letter, sandboxLetterSlot1ShouldAnimate);
                }
        }
        // Slot 9 mask bits are 5, 12, 16, 28, 29 and 46. There is no bit 15, since its image
        // passes a fixed false.
        if ((dirtyFlags & 0x400030011020L) != 0) {
                if (sandboxLetterSlot9 != null) {
                    // read sandboxLetterSlot9.letter
                    sandboxLetterSlot9Letter = sandboxLetterSlot9.getLetter();
                }
                if ((dirtyFlags & 0x400010010020L) != 0) {
                        sandboxLetterSlot9ShouldSetOnTouchListener = SandboxNewHelper.shouldSetOnTouchListener(sandboxLetterSlot9Letter);
                }
                if ((dirtyFlags & 0x400030000020L) != 0) {
                        if (sandboxLetterSlot9 != null) {
                            // read sandboxLetterSlot9.shouldAnimate
                            sandboxLetterSlot9ShouldAnimate = sandboxLetterSlot9.isShouldAnimate();
                        }
                        sandboxLetterSlot9ShouldAnimate = SandboxNewHelper.shouldAnimate(sandboxLetterSlot9Letter, sandboxLetterSlot9ShouldAnimate);
                }
        }
        // Slot 8 mask bits are 6, 12, 16, 30, 31 and 46.
        if ((dirtyFlags & 0x4000c0011040L) != 0) {
                if (sandboxLetterSlot8 != null) {
                    // read sandboxLetterSlot8.letter
                    sandboxLetterSlot8Letter = sandboxLetterSlot8.getLetter();
                }
                if ((dirtyFlags & 0x400040010040L) != 0) {
                        sandboxLetterSlot8ShouldSetOnTouchListener = SandboxNewHelper.shouldSetOnTouchListener(sandboxLetterSlot8Letter);
                }
                if ((dirtyFlags & 0x4000c0000040L) != 0) {
                        if (sandboxLetterSlot8 != null) {
                            // read sandboxLetterSlot8.shouldAnimate
                            sandboxLetterSlot8ShouldAnimate = sandboxLetterSlot8.isShouldAnimate();
                        }
                        sandboxLetterSlot8ShouldAnimate = SandboxNewHelper.shouldAnimate(sandboxLetterSlot8Letter, sandboxLetterSlot8ShouldAnimate);
                }
        }
        // Slot 3 mask bits are 7, 12, 15, 16, 32, 33 and 46. Bit 15 is included because this is
        // one of the five tutorial-aware tiles.
        if ((dirtyFlags & 0x400300019080L) != 0) {
                if ((dirtyFlags & 0x400300000080L) != 0) {
                    if (sandboxLetterSlot3 != null) {
                        // read sandboxLetterSlot3.shouldAnimate
                        sandboxLetterSlot3ShouldAnimate = sandboxLetterSlot3.isShouldAnimate();
                    }
                }
                if (sandboxLetterSlot3 != null) {
                    // read sandboxLetterSlot3.letter
                    sandboxLetterSlot3Letter = sandboxLetterSlot3.getLetter();
                }
                // Computed before the touch decision here, unlike most slots. The two results do
                // not depend on each other.
                if ((dirtyFlags & 0x400300000080L) != 0) {
                        sandboxLetterSlot3ShouldAnimate = SandboxNewHelper.shouldAnimate(sandboxLetterSlot3Letter, sandboxLetterSlot3ShouldAnimate);
                }
                if ((dirtyFlags & 0x400100010080L) != 0) {
                        sandboxLetterSlot3ShouldSetOnTouchListener = SandboxNewHelper.shouldSetOnTouchListener(sandboxLetterSlot3Letter);
                }
        }
        // Slot 2 mask bits are 8, 12, 15, 16, 34, 35 and 46.
        if ((dirtyFlags & 0x400c00019100L) != 0) {
                if (sandboxLetterSlot2 != null) {
                    // read sandboxLetterSlot2.letter
                    sandboxLetterSlot2Letter = sandboxLetterSlot2.getLetter();
                }
                if ((dirtyFlags & 0x400400010100L) != 0) {
                        sandboxLetterSlot2ShouldSetOnTouchListener = SandboxNewHelper.shouldSetOnTouchListener(sandboxLetterSlot2Letter);
                }
                if ((dirtyFlags & 0x400c00000100L) != 0) {
                        if (sandboxLetterSlot2 != null) {
                            // read sandboxLetterSlot2.shouldAnimate
                            sandboxLetterSlot2ShouldAnimate = sandboxLetterSlot2.isShouldAnimate();
                        }
                        sandboxLetterSlot2ShouldAnimate = SandboxNewHelper.shouldAnimate(sandboxLetterSlot2Letter, sandboxLetterSlot2ShouldAnimate);
                }
        }
        // Slot 14 mask bits are 9, 12, 16, 36, 37 and 46.
        if ((dirtyFlags & 0x403000011200L) != 0) {
                if (sandboxLetterSlot14 != null) {
                    // read sandboxLetterSlot14.letter
                    sandboxLetterSlot14Letter = sandboxLetterSlot14.getLetter();
                }
                if ((dirtyFlags & 0x401000010200L) != 0) {
                        sandboxLetterSlot14ShouldSetOnTouchListener = SandboxNewHelper.shouldSetOnTouchListener(sandboxLetterSlot14Letter);
                }
                if ((dirtyFlags & 0x403000000200L) != 0) {
                        if (sandboxLetterSlot14 != null) {
                            // read sandboxLetterSlot14.shouldAnimate
                            sandboxLetterSlot14ShouldAnimate = sandboxLetterSlot14.isShouldAnimate();
                        }
                        sandboxLetterSlot14ShouldAnimate = SandboxNewHelper.shouldAnimate(sandboxLetterSlot14Letter, sandboxLetterSlot14ShouldAnimate);
                }
        }
        // Slot 5 mask bits are 10, 12, 15, 16, 38, 39 and 46.
        if ((dirtyFlags & 0x40c000019400L) != 0) {
                if ((dirtyFlags & 0x40c000000400L) != 0) {
                    if (sandboxLetterSlot5 != null) {
                        // read sandboxLetterSlot5.shouldAnimate
                        sandboxLetterSlot5ShouldAnimate = sandboxLetterSlot5.isShouldAnimate();
                    }
                }
                if (sandboxLetterSlot5 != null) {
                    // read sandboxLetterSlot5.letter
                    sandboxLetterSlot5Letter = sandboxLetterSlot5.getLetter();
                }
                if ((dirtyFlags & 0x404000010400L) != 0) {
                        sandboxLetterSlot5ShouldSetOnTouchListener = SandboxNewHelper.shouldSetOnTouchListener(sandboxLetterSlot5Letter);
                }
                if ((dirtyFlags & 0x40c000000400L) != 0) {
                        sandboxLetterSlot5ShouldAnimate = SandboxNewHelper.shouldAnimate(sandboxLetterSlot5Letter, sandboxLetterSlot5ShouldAnimate);
                }
        }
        // Slot 13 mask bits are 11, 12, 16, 40, 41 and 46.
        if ((dirtyFlags & 0x430000011800L) != 0) {
                if (sandboxLetterSlot13 != null) {
                    // read sandboxLetterSlot13.letter
                    sandboxLetterSlot13Letter = sandboxLetterSlot13.getLetter();
                }
                if ((dirtyFlags & 0x410000010800L) != 0) {
                        sandboxLetterSlot13ShouldSetOnTouchListener = SandboxNewHelper.shouldSetOnTouchListener(sandboxLetterSlot13Letter);
                }
                if ((dirtyFlags & 0x430000000800L) != 0) {
                        if (sandboxLetterSlot13 != null) {
                            // read sandboxLetterSlot13.shouldAnimate
                            sandboxLetterSlot13ShouldAnimate = sandboxLetterSlot13.isShouldAnimate();
                        }
                        sandboxLetterSlot13ShouldAnimate = SandboxNewHelper.shouldAnimate(sandboxLetterSlot13Letter, sandboxLetterSlot13ShouldAnimate);
                }
        }
        // Mask bits are 0 to 15, 17, every even bit from 20 to 46, and 46. That is each slot's
        // whole-object and letter bit plus both switches. The value is read whenever any tile
        // image may be rewritten, because every image call takes it.
        if ((dirtyFlags & 0x55555552ffffL) != 0) {
                if (isBackgroundThread != null) {
                    // read isBackgroundThread.get()
                    isBackgroundThreadGet = isBackgroundThread.get();
                }
        }
        // Slot 4 mask bits are 12, 13, 15, 16, 42, 43 and 46.
        if ((dirtyFlags & 0x4c000001b000L) != 0) {
                if (sandboxLetterSlot4 != null) {
                    // read sandboxLetterSlot4.letter
                    sandboxLetterSlot4Letter = sandboxLetterSlot4.getLetter();
                }
                if ((dirtyFlags & 0x440000012000L) != 0) {
                        sandboxLetterSlot4ShouldSetOnTouchListener = SandboxNewHelper.shouldSetOnTouchListener(sandboxLetterSlot4Letter);
                }
                if ((dirtyFlags & 0x4c0000002000L) != 0) {
                        if (sandboxLetterSlot4 != null) {
                            // read sandboxLetterSlot4.shouldAnimate
                            sandboxLetterSlot4ShouldAnimate = sandboxLetterSlot4.isShouldAnimate();
                        }
                        sandboxLetterSlot4ShouldAnimate = SandboxNewHelper.shouldAnimate(sandboxLetterSlot4Letter, sandboxLetterSlot4ShouldAnimate);
                }
        }
        // Slot 12 mask bits are 12, 14, 16, 44, 45 and 46. There is no bit 15, since its image
        // passes a fixed false.
        if ((dirtyFlags & 0x700000015000L) != 0) {
                if ((dirtyFlags & 0x700000004000L) != 0) {
                    if (sandboxLetterSlot12 != null) {
                        // read sandboxLetterSlot12.shouldAnimate
                        sandboxLetterSlot12ShouldAnimate = sandboxLetterSlot12.isShouldAnimate();
                    }
                }
                if (sandboxLetterSlot12 != null) {
                    // read sandboxLetterSlot12.letter
                    sandboxLetterSlot12Letter = sandboxLetterSlot12.getLetter();
                }
                if ((dirtyFlags & 0x500000014000L) != 0) {
                        sandboxLetterSlot12ShouldSetOnTouchListener = SandboxNewHelper.shouldSetOnTouchListener(sandboxLetterSlot12Letter);
                }
                if ((dirtyFlags & 0x700000004000L) != 0) {
                        sandboxLetterSlot12ShouldAnimate = SandboxNewHelper.shouldAnimate(sandboxLetterSlot12Letter, sandboxLetterSlot12ShouldAnimate);
                }
        }
        // Mask bits are 4, 7, 8, 10, 12, 13, 15, 26, 32, 34, 38, 42 and 46. These are the
        // whole-object and letter bits of slots 1 to 5, plus both switches, which are exactly the
        // inputs of the five image calls that use isTutorialGet.
        if ((dirtyFlags & 0x44450400b590L) != 0) {
                if (isTutorial != null) {
                    // read isTutorial.get()
                    isTutorialGet = isTutorial.get();
                }
        }

        // Views are written per tile in name order (1, 10 to 14, 2 to 9). Each tile gets its scale
        // animation, then its touch listener, then its image. For slot 1, this mask equals the one
        // that computed sandboxLetterSlot1ShouldAnimate, so the call never receives an unread
        // default. All tiles pass the same 100, 100, 1.08f.
        if ((dirtyFlags & 0x40000c000010L) != 0) {
            LetterImageBindingAdapters.animateScale(this.sbSlot1, sandboxLetterSlot1ShouldAnimate, 100, 100, 1.08f);
        }
        if ((dirtyFlags & 0x400004010010L) != 0) {
            // The int is the tile's zero-based position: slot N passes N minus 1, so slot 1 passes
            // 0 and slot 14 passes 13.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.sbSlot1, sandboxLetterOnTouchListener, sandboxLetterSlot1Letter, 0, sandboxLetterSlot1ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x400004009010L) != 0) {
            // Mask bits are 4, 12, 15, 26 and 46. Each of these is also in the slot 1 block mask
            // and in the isTutorial and background read masks, so all three inputs are fresh when
            // this runs.
            ImageResourceBindingAdapters.setSandboxLetterImageResource(this.sbSlot1, sandboxLetterSlot1Letter, isTutorialGet, isBackgroundThreadGet);
        }
        // Same mask as the slot 10 animate step (bits 3, 24, 25 and 46). Only a change to the
        // object or to its letter or shouldAnimate replays the animation.
        if ((dirtyFlags & 0x400003000008L) != 0) {
            LetterImageBindingAdapters.animateScale(this.sbSlot10, sandboxLetterSlot10ShouldAnimate, 100, 100, 1.08f);
        }
        if ((dirtyFlags & 0x400001010008L) != 0) {
            // Position 9 for the tenth tile.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.sbSlot10, sandboxLetterOnTouchListener, sandboxLetterSlot10Letter, 9, sandboxLetterSlot10ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x400001001008L) != 0) {
            // The tutorial argument is a fixed false, which is why this mask (bits 3, 12, 24 and
            // 46) leaves out bit 15.
            ImageResourceBindingAdapters.setSandboxLetterImageResource(this.sbSlot10, sandboxLetterSlot10Letter, false, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x400000300002L) != 0) {
            LetterImageBindingAdapters.animateScale(this.sbSlot11, sandboxLetterSlot11ShouldAnimate, 100, 100, 1.08f);
        }
        if ((dirtyFlags & 0x400000110002L) != 0) {
            // Position 10 for the eleventh tile.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.sbSlot11, sandboxLetterOnTouchListener, sandboxLetterSlot11Letter, 10, sandboxLetterSlot11ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x400000101002L) != 0) {
            // Mask bits are 1, 12, 20 and 46, with a fixed false for tutorial.
            ImageResourceBindingAdapters.setSandboxLetterImageResource(this.sbSlot11, sandboxLetterSlot11Letter, false, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x700000004000L) != 0) {
            LetterImageBindingAdapters.animateScale(this.sbSlot12, sandboxLetterSlot12ShouldAnimate, 100, 100, 1.08f);
        }
        if ((dirtyFlags & 0x500000014000L) != 0) {
            // Position 11 for the twelfth tile.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.sbSlot12, sandboxLetterOnTouchListener, sandboxLetterSlot12Letter, 11, sandboxLetterSlot12ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x500000005000L) != 0) {
            // Mask bits are 12, 14, 44 and 46, with a fixed false for tutorial.
            ImageResourceBindingAdapters.setSandboxLetterImageResource(this.sbSlot12, sandboxLetterSlot12Letter, false, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x430000000800L) != 0) {
            LetterImageBindingAdapters.animateScale(this.sbSlot13, sandboxLetterSlot13ShouldAnimate, 100, 100, 1.08f);
        }
        if ((dirtyFlags & 0x410000010800L) != 0) {
            // Position 12 for the thirteenth tile.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.sbSlot13, sandboxLetterOnTouchListener, sandboxLetterSlot13Letter, 12, sandboxLetterSlot13ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x410000001800L) != 0) {
            // Mask bits are 11, 12, 40 and 46, with a fixed false for tutorial.
            ImageResourceBindingAdapters.setSandboxLetterImageResource(this.sbSlot13, sandboxLetterSlot13Letter, false, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x403000000200L) != 0) {
            LetterImageBindingAdapters.animateScale(this.sbSlot14, sandboxLetterSlot14ShouldAnimate, 100, 100, 1.08f);
        }
        if ((dirtyFlags & 0x401000010200L) != 0) {
            // Position 13 for the fourteenth and last tile.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.sbSlot14, sandboxLetterOnTouchListener, sandboxLetterSlot14Letter, 13, sandboxLetterSlot14ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x401000001200L) != 0) {
            // Mask bits are 9, 12, 36 and 46, with a fixed false for tutorial.
            ImageResourceBindingAdapters.setSandboxLetterImageResource(this.sbSlot14, sandboxLetterSlot14Letter, false, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x400c00000100L) != 0) {
            LetterImageBindingAdapters.animateScale(this.sbSlot2, sandboxLetterSlot2ShouldAnimate, 100, 100, 1.08f);
        }
        if ((dirtyFlags & 0x400400010100L) != 0) {
            // Position 1 for the second tile.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.sbSlot2, sandboxLetterOnTouchListener, sandboxLetterSlot2Letter, 1, sandboxLetterSlot2ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x400400009100L) != 0) {
            // Tutorial-aware. Mask bits are 8, 12, 15, 34 and 46.
            ImageResourceBindingAdapters.setSandboxLetterImageResource(this.sbSlot2, sandboxLetterSlot2Letter, isTutorialGet, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x400300000080L) != 0) {
            LetterImageBindingAdapters.animateScale(this.sbSlot3, sandboxLetterSlot3ShouldAnimate, 100, 100, 1.08f);
        }
        if ((dirtyFlags & 0x400100010080L) != 0) {
            // Position 2 for the third tile.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.sbSlot3, sandboxLetterOnTouchListener, sandboxLetterSlot3Letter, 2, sandboxLetterSlot3ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x400100009080L) != 0) {
            // Tutorial-aware. Mask bits are 7, 12, 15, 32 and 46.
            ImageResourceBindingAdapters.setSandboxLetterImageResource(this.sbSlot3, sandboxLetterSlot3Letter, isTutorialGet, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x4c0000002000L) != 0) {
            LetterImageBindingAdapters.animateScale(this.sbSlot4, sandboxLetterSlot4ShouldAnimate, 100, 100, 1.08f);
        }
        if ((dirtyFlags & 0x440000012000L) != 0) {
            // Position 3 for the fourth tile.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.sbSlot4, sandboxLetterOnTouchListener, sandboxLetterSlot4Letter, 3, sandboxLetterSlot4ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x44000000b000L) != 0) {
            // Tutorial-aware. Mask bits are 12, 13, 15, 42 and 46.
            ImageResourceBindingAdapters.setSandboxLetterImageResource(this.sbSlot4, sandboxLetterSlot4Letter, isTutorialGet, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x40c000000400L) != 0) {
            LetterImageBindingAdapters.animateScale(this.sbSlot5, sandboxLetterSlot5ShouldAnimate, 100, 100, 1.08f);
        }
        if ((dirtyFlags & 0x404000010400L) != 0) {
            // Position 4 for the fifth tile.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.sbSlot5, sandboxLetterOnTouchListener, sandboxLetterSlot5Letter, 4, sandboxLetterSlot5ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x404000009400L) != 0) {
            // Tutorial-aware, and the last tile to be so. Mask bits are 10, 12, 15, 38 and 46.
            ImageResourceBindingAdapters.setSandboxLetterImageResource(this.sbSlot5, sandboxLetterSlot5Letter, isTutorialGet, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x400000c00004L) != 0) {
            LetterImageBindingAdapters.animateScale(this.sbSlot6, sandboxLetterSlot6ShouldAnimate, 100, 100, 1.08f);
        }
        if ((dirtyFlags & 0x400000410004L) != 0) {
            // Position 5 for the sixth tile.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.sbSlot6, sandboxLetterOnTouchListener, sandboxLetterSlot6Letter, 5, sandboxLetterSlot6ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x400000401004L) != 0) {
            // From slot 6 on, the tutorial argument is a fixed false. Mask bits are 2, 12, 22 and
            // 46.
            ImageResourceBindingAdapters.setSandboxLetterImageResource(this.sbSlot6, sandboxLetterSlot6Letter, false, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x4000000a0001L) != 0) {
            LetterImageBindingAdapters.animateScale(this.sbSlot7, sandboxLetterSlot7ShouldAnimate, 100, 100, 1.08f);
        }
        if ((dirtyFlags & 0x400000030001L) != 0) {
            // Position 6 for the seventh tile. Mask bits are 0, 16, 17 and 46.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.sbSlot7, sandboxLetterOnTouchListener, sandboxLetterSlot7Letter, 6, sandboxLetterSlot7ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x400000021001L) != 0) {
            // Mask bits are 0, 12, 17 and 46. A change to shouldAnimate or shouldAnimateBoost
            // alone leaves the image as it is.
            ImageResourceBindingAdapters.setSandboxLetterImageResource(this.sbSlot7, sandboxLetterSlot7Letter, false, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x400000060001L) != 0) {
            // Only slot 7 has this call. The animation argument is built from the root view's
            // context each time the call runs, which happens on bits 0, 17, 18 or 46.
            LetterImageBindingAdapters.animateBoost(this.sbSlot7, sandboxLetterSlot7ShouldAnimateBoost, SandboxNewHelper.boostAnimation(getRoot().getContext()));
        }
        if ((dirtyFlags & 0x4000c0000040L) != 0) {
            LetterImageBindingAdapters.animateScale(this.sbSlot8, sandboxLetterSlot8ShouldAnimate, 100, 100, 1.08f);
        }
        if ((dirtyFlags & 0x400040010040L) != 0) {
            // Position 7 for the eighth tile.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.sbSlot8, sandboxLetterOnTouchListener, sandboxLetterSlot8Letter, 7, sandboxLetterSlot8ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x400040001040L) != 0) {
            // Mask bits are 6, 12, 30 and 46, with a fixed false for tutorial.
            ImageResourceBindingAdapters.setSandboxLetterImageResource(this.sbSlot8, sandboxLetterSlot8Letter, false, isBackgroundThreadGet);
        }
        if ((dirtyFlags & 0x400030000020L) != 0) {
            LetterImageBindingAdapters.animateScale(this.sbSlot9, sandboxLetterSlot9ShouldAnimate, 100, 100, 1.08f);
        }
        if ((dirtyFlags & 0x400010010020L) != 0) {
            // Position 8 for the ninth tile.
            LetterImageBindingAdapters.setLetterOnTouchListener(this.sbSlot9, sandboxLetterOnTouchListener, sandboxLetterSlot9Letter, 8, sandboxLetterSlot9ShouldSetOnTouchListener);
        }
        if ((dirtyFlags & 0x400010001020L) != 0) {
            // Mask bits are 5, 12, 28 and 46, with a fixed false for tutorial.
            ImageResourceBindingAdapters.setSandboxLetterImageResource(this.sbSlot9, sandboxLetterSlot9Letter, false, isBackgroundThreadGet);
        }
    }
    /**
     * Holds one bit per input as listed in the table below, plus bit 46 for a full pass. It starts
     * as -1L, so everything counts as dirty until the constructor's invalidateAll narrows it to
     * bit 46. It is read and written only inside synchronized(this).
     */
    private  long mDirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): sandboxLetterSlot7._all
        flag 1 (0x2L): sandboxLetterSlot11._all
        flag 2 (0x4L): sandboxLetterSlot6._all
        flag 3 (0x8L): sandboxLetterSlot10._all
        flag 4 (0x10L): sandboxLetterSlot1._all
        flag 5 (0x20L): sandboxLetterSlot9._all
        flag 6 (0x40L): sandboxLetterSlot8._all
        flag 7 (0x80L): sandboxLetterSlot3._all
        flag 8 (0x100L): sandboxLetterSlot2._all
        flag 9 (0x200L): sandboxLetterSlot14._all
        flag 10 (0x400L): sandboxLetterSlot5._all
        flag 11 (0x800L): sandboxLetterSlot13._all
        flag 12 (0x1000L): isBackgroundThread
        flag 13 (0x2000L): sandboxLetterSlot4._all
        flag 14 (0x4000L): sandboxLetterSlot12._all
        flag 15 (0x8000L): isTutorial
        flag 16 (0x10000L): sandboxLetterOnTouchListener
        flag 17 (0x20000L): sandboxLetterSlot7.letter
        flag 18 (0x40000L): sandboxLetterSlot7.shouldAnimateBoost
        flag 19 (0x80000L): sandboxLetterSlot7.shouldAnimate
        flag 20 (0x100000L): sandboxLetterSlot11.letter
        flag 21 (0x200000L): sandboxLetterSlot11.shouldAnimate
        flag 22 (0x400000L): sandboxLetterSlot6.letter
        flag 23 (0x800000L): sandboxLetterSlot6.shouldAnimate
        flag 24 (0x1000000L): sandboxLetterSlot10.letter
        flag 25 (0x2000000L): sandboxLetterSlot10.shouldAnimate
        flag 26 (0x4000000L): sandboxLetterSlot1.letter
        flag 27 (0x8000000L): sandboxLetterSlot1.shouldAnimate
        flag 28 (0x10000000L): sandboxLetterSlot9.letter
        flag 29 (0x20000000L): sandboxLetterSlot9.shouldAnimate
        flag 30 (0x40000000L): sandboxLetterSlot8.letter
        flag 31 (0x80000000L): sandboxLetterSlot8.shouldAnimate
        flag 32 (0x100000000L): sandboxLetterSlot3.letter
        flag 33 (0x200000000L): sandboxLetterSlot3.shouldAnimate
        flag 34 (0x400000000L): sandboxLetterSlot2.letter
        flag 35 (0x800000000L): sandboxLetterSlot2.shouldAnimate
        flag 36 (0x1000000000L): sandboxLetterSlot14.letter
        flag 37 (0x2000000000L): sandboxLetterSlot14.shouldAnimate
        flag 38 (0x4000000000L): sandboxLetterSlot5.letter
        flag 39 (0x8000000000L): sandboxLetterSlot5.shouldAnimate
        flag 40 (0x10000000000L): sandboxLetterSlot13.letter
        flag 41 (0x20000000000L): sandboxLetterSlot13.shouldAnimate
        flag 42 (0x40000000000L): sandboxLetterSlot4.letter
        flag 43 (0x80000000000L): sandboxLetterSlot4.shouldAnimate
        flag 44 (0x100000000000L): sandboxLetterSlot12.letter
        flag 45 (0x200000000000L): sandboxLetterSlot12.shouldAnimate
    flag mapping end*/
}
