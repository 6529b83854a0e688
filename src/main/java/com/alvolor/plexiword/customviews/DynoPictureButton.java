/*
 * Button with the DynoRegular font. The three constructors cover code creation and XML inflation,
 * and each calls applyTypeface so the font is set however the button is made.
 */
package com.alvolor.plexiword.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.alvolor.plexiword.helpers.Typefaces;

public class DynoPictureButton extends AppCompatButton {
    public DynoPictureButton(Context context) {

        super(context);
        applyTypeface();
    }

    private void applyTypeface() {
        // The isInEditMode check keeps the font lookup out of layout editor previews.
        if (!isInEditMode()) {
            setTypeface(Typefaces.get(getContext(), "fonts/DynoRegular.ttf"));
        }
    }

    public DynoPictureButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTypeface();
    }

    public DynoPictureButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyTypeface();
    }
}
