/*
 * Computes popup sizing values in dp by dividing pixel dimensions by the display density, counting
 * the banner ad only while BannerAdManager says it is shown.
 */
package com.alvolor.plexiword.helpers;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.alvolor.plexiword.managers.BannerAdManager;
import com.alvolor.plexiwordandroid.R;

public class PopupPositionHelper {
    /**
     * Sum of toolbar and, when shown, banner heights, truncated to int; e.g. a 56 dp toolbar plus
     * a 50 dp banner gives 106.
     */
    public static int getHeightOfBannerAndToolbar(Resources resources){
        DisplayMetrics displaymetrics = resources.getDisplayMetrics();
        float heightOfBannerAd = 0;

        if (BannerAdManager.shouldShowBannerAd()) {
            heightOfBannerAd = resources.getDimension(R.dimen.bannerHeight);
            heightOfBannerAd /= displaymetrics.density;
        }

        float heightOfToolbar = resources.getDimension(R.dimen.toolbar_height);
        heightOfToolbar /= displaymetrics.density;

        return (int) (heightOfBannerAd + heightOfToolbar);
    }

    /**
     * Uses the longer screen side in dp; bottom bars are subtracted only when that side exceeds
     * 640 pixels, then 1.5% is removed. E.g. 1920 px at density 3 is 640 dp, minus 106 dp of bars
     * is 534, minus 1.5% is about 526.
     */
    public static float maxHeight(Resources resources){
        DisplayMetrics displaymetrics = resources.getDisplayMetrics();
        float heightOfBannerAd = 0;
        int biggestValue = ValueHelper.getBiggerValue(displaymetrics.heightPixels, displaymetrics.widthPixels);
        float heightDP = biggestValue / displaymetrics.density;

        if (BannerAdManager.shouldShowBannerAd()) {
            heightOfBannerAd = resources.getDimension(R.dimen.bannerHeight);
            heightOfBannerAd /= displaymetrics.density;
        }

        float heightOfToolbar = resources.getDimension(R.dimen.toolbar_height);
        heightOfToolbar /= displaymetrics.density;

        float bottomAreaHeight = heightOfBannerAd + heightOfToolbar;

        float heightWithBottomElements = heightDP - bottomAreaHeight;

        if (biggestValue > 640) {
            heightDP = heightWithBottomElements;
        }

        // Leave a small margin
        heightDP -= heightDP * .015f;

        return heightDP;
    }
}
