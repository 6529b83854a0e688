/*
 * An AppCompatButton whose constructors each end by setting the font from fonts/DynoRegular.ttf
 * via Typefaces.get, whether the button is created in code or inflated from XML with attributes or
 * a style.
 */
package com.alvolor.plexiword.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.alvolor.plexiword.helpers.Typefaces;

public class DynoBuyButton extends AppCompatButton {
    public DynoBuyButton(Context context) {

        super(context);
        applyTypeface();
    }

    private void applyTypeface() {
        // The font is only set outside the layout editor preview, where the lookup would not run.
        if (!isInEditMode()) {
            setTypeface(Typefaces.get(getContext(), "fonts/DynoRegular.ttf"));
        }
    }

    public DynoBuyButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTypeface();
    }

    public DynoBuyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyTypeface();
    }
}
