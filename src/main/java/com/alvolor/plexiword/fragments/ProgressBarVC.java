/*
 * Draws a horizontal progress bar from three existing views by setting the track's width to the
 * background's width and the fill's width to the progress share of it.
 */
package com.alvolor.plexiword.fragments;

import android.view.View;

public class ProgressBarVC {

  private View backgroundView;
  private View trackView;
  private View fillView;

  private float progress = 0;

  private float progressMax = 100;

  public ProgressBarVC(View background, View track, View fill) {
    backgroundView = background;
    trackView = track;
    fillView = fill;
  }

  public void setProgress(float val) {
    progress = val;
    updateWidths();
  }

  public void setProgressMax(float val) {
    progressMax = val;
    updateWidths();
  }

  /**
   * A zero maximum counts as full; the ratio is not clamped, so progress above the maximum makes
   * the fill wider than the background.
   */
  private float getFraction() {
    if (progressMax == 0.0f) return 1.0f;
    return progress / progressMax;
  }

  private void updateWidths() {
    // Reads the declared layout width, not the measured one, so the background needs a fixed pixel
    // width.
    int totalWidth = backgroundView.getLayoutParams().width;

    trackView.getLayoutParams().width = totalWidth;

    float fraction = getFraction();
    // For example, width 300, progress 25 and max 100 give 0.25 × 300 = 75 px of fill.
    int fillWidth = Math.round(fraction * (float) totalWidth);
    fillView.getLayoutParams().width = fillWidth;

    fillView.requestLayout();
  }

}
