/*
 * Bitmap utilities that stack two images vertically and cut out a rectangle.
 */
package com.alvolor.plexiword.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class BitmapHelper {

    public static Bitmap combineBitmaps(Bitmap b1, Bitmap b2, int width, int height) {
        // The result uses b1's pixel config. b2 is drawn directly below b1, and anything beyond
        // width or height is clipped.
        Bitmap combinedBitmap = Bitmap.createBitmap(width, height, b1.getConfig());
        Canvas canvas = new Canvas(combinedBitmap);
        canvas.drawBitmap(b1, 0f, 0f, null);
        canvas.drawBitmap(b2, 0f, b1.getHeight(), null);
        return combinedBitmap;
    }

    public static Bitmap cropBitmap(Bitmap b, int x, int y, int width, int height) {
        Matrix m = new Matrix();
        // A scale of 1 keeps the crop at its original size. The rectangle must lie inside b, or
        // createBitmap throws.
        m.postScale(1, 1);
        return Bitmap.createBitmap(b, x, y, width, height, m, true);
    }
}
