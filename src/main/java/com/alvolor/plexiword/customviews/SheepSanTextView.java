/*
 * Text view drawn in the font at fonts/SheepSans.ttf. Each constructor calls the protected init
 * after super, which is the hook subclasses override to pick another face.
 */
package com.alvolor.plexiword.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.alvolor.plexiword.helpers.Typefaces;

public class SheepSanTextView extends AppCompatTextView{

    public SheepSanTextView(Context context) {
        super(context);
        init();
    }

    protected void init() {
        // In the layout editor preview the lookup is skipped and the default typeface shows.
        if(!isInEditMode()) {
            Typeface myTypeface = Typefaces.get(getContext(), "fonts/SheepSans.ttf");
            this.setTypeface(myTypeface);
        }
    }

    public SheepSanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SheepSanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

}
