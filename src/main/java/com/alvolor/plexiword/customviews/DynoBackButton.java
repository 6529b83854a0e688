/*
 * An AppCompatButton that loads the font at fonts/DynoRegular.ttf through Typefaces.get. Each of
 * the three constructors applies it after super, so a button built in code and one inflated from
 * XML look the same.
 */
package com.alvolor.plexiword.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.alvolor.plexiword.helpers.Typefaces;

public class DynoBackButton extends AppCompatButton {
    public DynoBackButton(Context context) {

        super(context);
        applyTypeface();
    }

    private void applyTypeface() {
        // In the layout editor preview (isInEditMode) the font lookup is skipped and the default
        // typeface stays.
        if (!isInEditMode()) {
            setTypeface(Typefaces.get(getContext(), "fonts/DynoRegular.ttf"));
        }
    }

    public DynoBackButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTypeface();
    }

    public DynoBackButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyTypeface();
    }
}
