/*
 * Immutable settings for dimming a background and showing a toolbar. shouldDim is derived from the
 * alpha: any alpha above 0 dims, while 0 or a negative alpha does not.
 */
package com.alvolor.plexiword.models;

public class DimBackgroundParameters {
    private final boolean shouldShowToolbar;
    private final boolean shouldDim;
    private final float dimAlpha;

    public DimBackgroundParameters(boolean shouldShowToolbar, float dimAlpha) {
        this.shouldDim = dimAlpha > 0;
        this.shouldShowToolbar = shouldShowToolbar;
        this.dimAlpha = dimAlpha;
    }

    public float getDimAlpha() {
        return dimAlpha;
    }

    public boolean shouldDim() {
        return shouldDim;
    }

    public boolean shouldShowToolbar() {
        return shouldShowToolbar;
    }
}
