/*
 * Stand-in for AppLovin's SDK (see AppLovinSdk): the size helpers the banner code uses.
 */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdkUtils {

    private AppLovinSdkUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A banner size in dp; the project reads only its height.
     */
    public static final class Size {
        private final int height;

        public Size(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }
}
