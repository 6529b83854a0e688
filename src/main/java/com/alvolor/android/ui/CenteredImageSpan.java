/*
 * ImageSpan that keeps the line height equal to the text's and draws its image against the line
 * bottom, raised by half the font descent. getSize takes the width from a weakly cached drawable,
 * and draw shifts the canvas before painting.
 */
package com.alvolor.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {
    /**
     * Held weakly so the drawable can be collected. getCachedDrawable rebuilds it through
     * getDrawable when it is gone.
     */
    private WeakReference<Drawable> drawableRef;

    public CenteredImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    private Drawable getCachedDrawable() {
        Drawable drawable;
        WeakReference<Drawable> weakReference = this.drawableRef;
        if (weakReference != null) {
            drawable = weakReference.get();
        } else {
            drawable = null;
        }
        if (drawable == null) {
            drawable = getDrawable();
            this.drawableRef = new WeakReference<>(drawable);
        }
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Example: bottom 100, drawable bounds bottom 40 and descent 7 give a shift of 100 - 40 -
        // 3 = 57, because descent/2 is integer division.
        canvas.translate(x, (float) ((bottom - drawable.getBounds().bottom) - (paint.getFontMetricsInt().descent / 2)));
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Rect bounds = getCachedDrawable().getBounds();
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt paintMetrics = paint.getFontMetricsInt();
            // Copying the paint's own metrics means the image adds no extra height to the line.
            fontMetricsInt.ascent = paintMetrics.ascent;
            fontMetricsInt.descent = paintMetrics.descent;
            fontMetricsInt.top = paintMetrics.top;
            fontMetricsInt.bottom = paintMetrics.bottom;
        }
        // The advance is bounds.right, which equals the image width only when the bounds start at
        // 0.
        return bounds.right;
    }

    public CenteredImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }
}
