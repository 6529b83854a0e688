/*
 * Gives the ImageTextView base class the DynoRegular font. Every constructor runs super first and
 * then init, so the font is set on a fully built view whichever constructor inflation or code
 * chooses.
 */
package com.alvolor.plexiword.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.alvolor.android.ui.ImageTextView;
import com.alvolor.plexiword.helpers.Typefaces;

public class DynoImageTextView extends ImageTextView {

    public DynoImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Editor previews skip the font lookup and keep the default typeface.
        if(!isInEditMode()) {
            Typeface myTypeface = Typefaces.get(getContext(), "fonts/DynoRegular.ttf");
            this.setTypeface(myTypeface);
        }
    }

    public DynoImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynoImageTextView(Context context) {
        super(context);
        init();
    }
}
