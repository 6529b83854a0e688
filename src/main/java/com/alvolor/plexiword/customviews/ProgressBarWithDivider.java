/*
 * A Drawable that paints a bar in three layers: a teal background, a darker progress fill, then
 * 2-pixel black dividers. The constructor fixes dividerCount, totalSegments and progress, and draw
 * derives the layout from them and the current bounds. When there are more segments than dividers,
 * progress is a fraction of the width capped by a round end; otherwise each segment gets an equal
 * slot and progress fills whole slots.
 */
package com.alvolor.plexiword.customviews;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ProgressBarWithDivider extends Drawable {

    private int progress;
    private int dividerCount;
    private int totalSegments;
    private final Paint progressPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final Paint dividerPaint = new Paint();

    public ProgressBarWithDivider(int dividerCount, int totalSegments, int progress) {
        this.dividerCount = dividerCount;
        this.totalSegments = totalSegments;
        this.progress = progress;

        progressPaint.setColor(Color.rgb(71, 152, 158));
        backgroundPaint.setColor(Color.rgb(103, 186, 191));
        dividerPaint.setColor(Color.BLACK);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float width = bounds.width();
        float height = bounds.height();
        float pos;
        float onepart;
        boolean onDiscrete = false;
        int nbDiv = dividerCount;
        // Discrete case: for example width 200, totalSegments 10, dividerCount 5 and progress 5
        // give pos 100, onepart 40 and 4 dividers, at x 40, 80, 120 and 160.
        if (totalSegments > nbDiv) {
            onDiscrete = true;
            nbDiv -= 1;
            pos = (float) progress / totalSegments * width;
            onepart = width / (nbDiv + 1);
        } else {
            onDiscrete = false;
            onepart = width / (totalSegments + 1);
            pos = onepart * progress;
            nbDiv = totalSegments;
        }
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        if (onDiscrete) {
            // The radius depends only on width (12% of it), not height. In the 200-wide example it
            // is 24, so both the circle centre and the end of the fill sit at 76.
            float ballRad = width * 0.8f * 0.15f;
            float ovalPosX = pos - ballRad;
            float circlePosX = pos - ballRad;
            float circlePosY = height / 2;
            canvas.drawCircle(circlePosX, circlePosY, ballRad, progressPaint);
            canvas.drawRect(0, 0, ovalPosX, height, progressPaint);
        } else {
            canvas.drawRect(0, 0, pos, height, progressPaint);
        }

        for (int i = 0; i < nbDiv; ++i) {
            float xpos = onepart * (i + 1);
            // Each divider is 2 pixels wide, centred on xpos.
            canvas.drawRect(xpos - 1, 0, xpos + 1, height, dividerPaint);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Asks for a redraw; draw reads only the stored fields and the bounds, not the level.
        // Returning true reports that the appearance changed.
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}

    @Override
    public int getOpacity() {
        // Reported as translucent, so the framework does not treat the bar as fully opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
