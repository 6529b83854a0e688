/*
 * Creates the theme-completed popup binding from a root view. mapBindings fills an 11-entry array
 * from the id table, and the private constructor hands the typed views to
 * PopupThemeCompletedBinding. The layout has no variables, so one dirty bit stands for the whole
 * pending bind. The constructor sets it through invalidateAll, and executeBindings clears it
 * without touching any view.
 */
package com.alvolor.plexiwordandroid.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alvolor.plexiwordandroid.R;

/**
 * Theme-completed popup binding with no variables: binding only clears the dirty flag.
 */
@SuppressWarnings("deprecation")
public class PopupThemeCompletedBindingImpl extends PopupThemeCompletedBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its index in the bindings array. Index 0 is the root layout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.headerTopGuideline, 1);
        sViewsWithIds.put(R.id.themeCompleteInfoLayout, 2);
        sViewsWithIds.put(R.id.themeCompleteInfoHeader, 3);
        sViewsWithIds.put(R.id.themeCompleteInfoTitle, 4);
        sViewsWithIds.put(R.id.themeCompleteInfoBody, 5);
        sViewsWithIds.put(R.id.themeCompleteInfo, 6);
        sViewsWithIds.put(R.id.themeCompleteInfoBottomGuideline, 7);
        sViewsWithIds.put(R.id.themeCompleteThemePacksButton, 8);
        sViewsWithIds.put(R.id.themeCompleteThemePacksLabel, 9);
        sViewsWithIds.put(R.id.secretWordsInfoFooter, 10);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public PopupThemeCompletedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Index 0 holds the root and indices 1 to 10 hold the views listed in sViewsWithIds, which
        // gives an array size of 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private PopupThemeCompletedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views are cast in PopupThemeCompletedBinding's parameter order. For example,
        // bindings[10], the secretWordsInfoFooter view, fills its second parameter.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[1]
            , (android.widget.ImageView) bindings[10]
            , (com.alvolor.plexiword.customviews.DynoTextView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (android.widget.ImageView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (com.alvolor.plexiword.customviews.DynoBoldTextView) bindings[4]
            , (com.alvolor.plexiword.customviews.DynoWideButton) bindings[8]
            , (com.alvolor.plexiword.customviews.DynoImageTextView) bindings[9]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root layout's tag; setRootTag then records this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 replaces the all-ones initial value. Only one bit is needed because no
                // variable has its own flag.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Takes the same lock as invalidateAll and executeBindings, so the flag is read
        // consistently.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any variableId and stores nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change ever requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
