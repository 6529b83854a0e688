/*
 * Converts design-space sizes to pixels using a global scale set by setupScaling and a density set
 * by setDensity. Both default to 1 until set.
 */
package com.alvolor.plexiword.helpers;

public class UIScaler {

    private static float scale = 1;
    private static float density = 1;



    public static void setupScaling(float designWidth, float designHeight, float currentWidth, float currentHeight){


        float scaleWidth = designWidth / currentWidth;
        float scaleHeight = designHeight / currentHeight;

        // The scale is the mean of the two axis ratios; for example, design 1080x1920 on a 540x960
        // screen gives (2+2)/2 = 2.
        scale = (scaleWidth + scaleHeight)/2;

    }

    public static void setupScaling(float designWidth, float currentWidth){
        scale = designWidth / currentWidth;
    }

    public static int getScaledSize(int designSize){

        return (int)(designSize * density * scale);
    }

    public static void setDensity(float d) {
        density = d;
    }
}
