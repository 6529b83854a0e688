/*
 * Bold variant of DynoTextView. The DynoTextView constructors call init(), and Java dispatches
 * that call to this override, so the bold font replaces the regular one with no extra call from
 * the constructors here.
 */
package com.alvolor.plexiword.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.alvolor.plexiword.helpers.Typefaces;

public class DynoBoldTextView extends DynoTextView {
    public DynoBoldTextView(Context context) {
        
        super(context);
    }

    @Override
    protected void init() {
        if (!isInEditMode()) {
            setTypeface(Typefaces.get(getContext(), "fonts/DynoBold.ttf"));
        }
    }

    public DynoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public DynoBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
