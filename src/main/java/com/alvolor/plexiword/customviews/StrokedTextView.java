/*
 * A text view that can draw an outline around its glyphs. init reads the font name, stroke colour
 * and stroke width from the StrokedTextView styleable attributes. onDraw paints the text twice,
 * first as a stroke in strokeColor and then as a normal fill in the original colour on top. While
 * drawing, invalidate is blocked so the temporary colour changes don't schedule another frame.
 */
package com.alvolor.plexiword.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.alvolor.plexiword.helpers.Typefaces;
import com.alvolor.plexiwordandroid.R;

public class StrokedTextView extends AppCompatTextView {
    /**
     * True only while onDraw runs; invalidate checks it to drop redraw requests caused by the
     * colour swaps.
     */
    private boolean drawingStroke;
    private int strokeColor;
    private float strokeWidth;
    private String fontName;

    public StrokedTextView (Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
        init (attrs, context);
    }

    protected void init(AttributeSet attrs, Context context) {

        if (attrs != null) {
            // The attributes are read by index 0, 1 and 2, so their order in the styleable must be
            // font name, stroke colour, stroke width.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.StrokedTextView);
            fontName = a.getString(0);
            // With no colour attribute the stroke uses the current text colour, and with no width
            // it stays 0, which turns the outline pass off.
            strokeColor = a.getColor(1,getCurrentTextColor());
            strokeWidth = a.getFloat(2, 0);
            a.recycle();
        }
        else{
            strokeColor = getCurrentTextColor();
            strokeWidth = 0;
        }

        setFontName(fontName);
        setStrokeWidth(strokeWidth);
    }

    @Override
    public void invalidate() {
        if (drawingStroke) {
            return;
        }
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawingStroke= true;
        // With a width of 0 or less only the plain fill pass runs.
        if (strokeWidth > 0) {
            int pastColor = getTextColors().getDefaultColor();
            setTextColor(strokeColor);
            getPaint().setStrokeWidth(strokeWidth);
            getPaint().setStyle(Paint.Style.STROKE);
            // The outline is drawn first so the fill drawn after it covers the inner half of the
            // stroke, leaving the outer half as a visible border.
            super.onDraw(canvas);
            // The paint width, style and colour are put back so the second pass and later draws
            // are normal text.
            getPaint().setStrokeWidth(0);
            setTextColor(pastColor);
            getPaint().setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
        drawingStroke = false;
    }

    public void setFontName(String fontName){
        // The name is taken relative to the fonts/ folder, so it must include the file extension,
        // for example "Dyno.ttf".
        Typeface myTypeface = Typefaces.get(getContext(), "fonts/"+fontName);
        this.setTypeface(myTypeface);
    }

    public StrokedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public StrokedTextView(Context context) {
        super(context);
        init(null, context);
    }

    /**
     * Only stores the width; it shows on the next draw, since nothing here requests a redraw.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
