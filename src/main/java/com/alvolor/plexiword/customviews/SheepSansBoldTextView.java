/*
 * Bold variant of SheepSanTextView. The parent constructors call init(), and this override runs in
 * its place, so the bold font is applied with no code in these constructors beyond super.
 */
package com.alvolor.plexiword.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.alvolor.plexiword.helpers.Typefaces;

public class SheepSansBoldTextView extends SheepSanTextView {

    public SheepSansBoldTextView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        if(!isInEditMode()) {
            Typeface myTypeface = Typefaces.get(getContext(), "fonts/SheepSansBold.ttf");
            this.setTypeface(myTypeface);
        }
    }

    public SheepSansBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SheepSansBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
