/*
 * A text view that loads fonts/Freeroad.ttf through Typefaces.get and turns off clickability. Each
 * constructor calls init after super, so both settings are in place however the view is created.
 */
package com.alvolor.plexiword.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.alvolor.plexiword.helpers.Typefaces;

public class FreeRoadTextView extends AppCompatTextView {

    public FreeRoadTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        // The edit-mode guard leaves the layout editor preview with the default font and the
        // default clickable setting.
        if(!isInEditMode()) {
            this.setClickable(false);
            Typeface myTypeface = Typefaces.get(getContext(), "fonts/Freeroad.ttf");
            this.setTypeface(myTypeface);
        }
    }

    public FreeRoadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FreeRoadTextView(Context context) {
        super(context);
        init();
    }
}
