/*
 * Reports screen facts through a static singleton. Its context must be set with setContext before
 * getScreenHeight or getDensityQualifier is called, because both read resources from it.
 */
package com.alvolor.plexiword.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.alvolor.plexiwordandroid.R;

public class ScreenSizeHelper {

    private Context context;

    private static final ScreenSizeHelper sharedInstance = new ScreenSizeHelper();

    public static float getScreenHeight()
    {
        DisplayMetrics metrics = sharedInstance.context.getResources().getDisplayMetrics();
        // Converts pixels to dp: 1920 px at density 3.0 gives 640 dp.
        float dpHeight = metrics.heightPixels / metrics.density;
        return dpHeight;
    }

    // Using built-in density-specific sets of resources
    public static String getDensityQualifier()
    {
        Resources res = sharedInstance.context.getResources();
        return res.getString(R.string.size);
    }

    public static ScreenSizeHelper getInstance() { return sharedInstance;}

    public void setContext(Context context)
    {
        this.context = context;
    }
}
