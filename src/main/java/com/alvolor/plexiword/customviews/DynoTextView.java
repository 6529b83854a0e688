/*
 * The constructors call the protected init() after super. init makes the text non-clickable and
 * loads fonts/DynoRegular.ttf through Typefaces.get, except in the layout editor preview.
 */
package com.alvolor.plexiword.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.alvolor.plexiword.helpers.Typefaces;

// TextView with our default dyno font
public class DynoTextView extends AppCompatTextView {
    public DynoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Subclasses override this to choose another font, as DynoBoldTextView does. Because it runs
     * from the constructors, an override executes before any of the subclass's own field
     * initializers.
     */
    protected void init() {
        if(!isInEditMode()) {
            this.setClickable(false);
            Typeface myTypeface = Typefaces.get(getContext(), "fonts/DynoRegular.ttf");
            this.setTypeface(myTypeface);
        }
    }

    public DynoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynoTextView(Context context) {
        super(context);
        init();
    }
}
