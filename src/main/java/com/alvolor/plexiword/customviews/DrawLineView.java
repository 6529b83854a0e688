/*
 * Draws a single black vertical line on a plain View. The start point is fixed when the view is
 * built, and the line runs 20 pixels down from (startX, startY) in the view's own coordinates.
 */
package com.alvolor.plexiword.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class DrawLineView extends View{

    private Paint paint;
    private int startX;
    private int startY;

    public DrawLineView(Context context, int startX, int startY) {
        super(context);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The end point reuses startX, so the segment is always vertical; with startY 10 it spans
        // y 10 to 30.
        canvas.drawLine(startX, startY,startX, startY + 20, paint);
    }

}
