package com.alvolor.plexiword.lib;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class FontUtil {

    public static int pixelsToDp(final Context context, final Integer pixelValue) {

        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        float pixelsPerInch = context.getResources().getDisplayMetrics().xdpi;
        // Ratio of measured horizontal dpi to the density bucket. With xdpi 400 and densityDpi 480
        // it is 0.833, so 100 pixels gives 120.
        float ratio = pixelsPerInch / (float)densityDpi;
        return Math.round(pixelValue / ratio);
    }

    public static float pixelsToSp(final Context context, final Float pixelValue) {

        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return pixelValue / scaledDensity;
    }

    public static int dpToPixel(final Context context, final Float dp) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float fPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        // The cast truncates, so 10.9 pixels becomes 10.
        return (int)fPixels;
    }
}
