/*
 * Sets the fonts/DynoRegular.ttf typeface on an AppCompatButton. Every constructor chains to super
 * and then calls applyTypeface, so no creation path leaves the default font.
 */
package com.alvolor.plexiword.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.alvolor.plexiword.helpers.Typefaces;

public class DynoPlayButton extends AppCompatButton {
    public DynoPlayButton(Context context) {

        super(context);
        applyTypeface();
    }

    private void applyTypeface() {
        // When previewed in the layout editor, the button keeps its default typeface.
        if (!isInEditMode()) {
            setTypeface(Typefaces.get(getContext(), "fonts/DynoRegular.ttf"));
        }
    }

    public DynoPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTypeface();
    }

    public DynoPlayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyTypeface();
    }
}
