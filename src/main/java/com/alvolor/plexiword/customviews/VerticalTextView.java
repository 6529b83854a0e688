/*
 * A TextView drawn turned 90 degrees, so its text reads from top to bottom or from bottom to top.
 * onMeasure lays the text out as if the view were lying on its side and then swaps the measured
 * width and height. onDraw rotates the canvas to match before drawing the text layout directly.
 */
package com.alvolor.plexiword.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {

    final boolean clockwise;
    final Rotate3dAnimation flipAnimation = new Rotate3dAnimation(180.0f, 0.0f, getWidth() / 2, getHeight() / 2, 0.0f, false);

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final int gravity = getGravity();
        // Bottom vertical gravity is changed to top and selects counter-clockwise drawing, where
        // text reads from bottom to top. Any other gravity keeps its value and draws clockwise.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            clockwise = false;
        } else {
            clockwise = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        // The layout is drawn straight onto the canvas, bypassing TextView's own onDraw, so the
        // paint colour and drawable state are set here by hand.
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();

        if (clockwise) {
            // Clockwise: moving to the right edge before rotating 90 degrees keeps the turned text
            // inside the view. The counter-clockwise case moves to the bottom edge before rotating
            // -90.
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        getLayout().draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Swapping the specs makes the text lay out horizontally within the view's height limit.
        // For example, text measured as 120 by 30 becomes a view 30 wide and 120 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
}
