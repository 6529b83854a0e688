/*
 * A non-clickable AppCompatTextView drawn in the font from fonts/DynoItalic.ttf. Each constructor
 * calls init after super, and init is protected, so a subclass that overrides it replaces both the
 * clickable change and the font.
 */
package com.alvolor.plexiword.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.alvolor.plexiword.helpers.Typefaces;

public class DynoItalicTextView extends AppCompatTextView {

    public DynoItalicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        if(!isInEditMode()) {
            // Both steps sit inside the edit-mode check, so in the layout editor preview the view
            // stays clickable as well as unstyled.
            this.setClickable(false);
            Typeface myTypeface = Typefaces.get(getContext(), "fonts/DynoItalic.ttf");
            this.setTypeface(myTypeface);
        }
    }

    public DynoItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynoItalicTextView(Context context) {
        super(context);
        init();
    }
}
