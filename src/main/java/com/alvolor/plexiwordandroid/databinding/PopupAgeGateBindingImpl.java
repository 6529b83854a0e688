/*
 * Implements the age gate binding by resolving every view of popup_age_gate into one array and
 * handing each element to the superclass constructor. The static map ties each view id to an index
 * in that array, with index 0 kept for the root layout. With no variables and no observed fields,
 * its binding cycle only tracks a dirty flag: invalidateAll sets it and requests a rebind,
 * executeBindings clears it, and hasPendingBindings reports whether it is still set.
 */
package com.alvolor.plexiwordandroid.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alvolor.plexiwordandroid.R;

@SuppressWarnings("deprecation")
public class PopupAgeGateBindingImpl extends PopupAgeGateBinding {

    /**
     * Stays null, so mapBindings expands no included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Indexes run from 1 to 16, one per view; index 0 is left for the root, which is read
        // separately.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.agePickerLayout, 1);
        sViewsWithIds.put(R.id.agePickerText, 2);
        sViewsWithIds.put(R.id.agePickerPopupLayoutTopGuideline, 3);
        sViewsWithIds.put(R.id.agePickerPopupLayout, 4);
        sViewsWithIds.put(R.id.agePickerHeaderText, 5);
        sViewsWithIds.put(R.id.headerBottomGuideline, 6);
        sViewsWithIds.put(R.id.agePickerBackgroundTopGuideline, 7);
        sViewsWithIds.put(R.id.agePickerTopGuideline, 8);
        sViewsWithIds.put(R.id.agePickerBackground, 9);
        sViewsWithIds.put(R.id.agePickerArrow, 10);
        sViewsWithIds.put(R.id.ageChosenBackground, 11);
        sViewsWithIds.put(R.id.agePickerBottomGuideline, 12);
        sViewsWithIds.put(R.id.agePickerBackgroundBottomGuideline, 13);
        sViewsWithIds.put(R.id.okButton, 14);
        sViewsWithIds.put(R.id.agePickerPopupLayoutBottomGuideline, 15);
        sViewsWithIds.put(R.id.privacyPolicyButton, 16);
    }
    /**
     * Kept apart from the superclass fields because the root is not among the sixteen views passed
     * to the superclass.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public PopupAgeGateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 is the array size: sixteen mapped views plus the root at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private PopupAgeGateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, which is why onFieldChange below always returns false. Each cast uses
        // the index from sViewsWithIds: okButton is mapped to 14, so bindings[14] becomes the
        // okButton argument.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[13]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[12]
            , (com.alvolor.plexiword.customviews.DynoBoldTextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[15]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (com.alvolor.plexiword.customviews.DynoBoldTextView) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (com.alvolor.plexiword.customviews.DynoTextView) bindings[14]
            , (com.alvolor.plexiword.customviews.DynoTextView) bindings[16]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag after the views are resolved, before the binding is registered on
        // root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first pass as soon as it is built.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because no variables need separate flags.
                mDirtyFlags = 0x1L;
        }
        // Called outside the lock so that scheduling the rebind does not hold this object's
        // monitor.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending, including the all-ones start value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored, and the result is true for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no expressions to evaluate, so a pass only clears the flags, and
        // hasPendingBindings then returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with every bit set, so the binding reads as pending until the first executeBindings;
     * invalidateAll narrows it to 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
