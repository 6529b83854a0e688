/*
 * Converts lengths between screen pixels and density-independent or scaled units, reading the
 * current display metrics from the given context on each call.
 */
package com.alvolor.plexiword.lib;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class FontUtil {

    public static int pixelsToDp(final Context context, final Integer pixelValue) {

        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        float pixelsPerInch = context.getResources().getDisplayMetrics().xdpi;
        // Ratio of the density bucket to the 160 dpi baseline. With densityDpi 480
        // it is 3, so 300 pixels gives 100.
        float ratio = densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT;
        // Math.round picks the nearest whole dp, so 301 pixels at ratio 3 (100.33) still gives
        // 100.
        return Math.round(pixelValue / ratio);
    }

    public static float pixelsToSp(final Context context, final Float pixelValue) {

        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return pixelValue / scaledDensity;
    }

    public static int dpToPixel(final Context context, final Float dp) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float fPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        // The cast drops the fraction instead of rounding: 3.3 dp at density 1.5 is 4.95 pixels
        // and returns 4.
        return (int)fPixels;
    }
}
