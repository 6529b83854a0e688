/*
 * Stand-in for AppLovin's SDK (see com.applovin.sdk.AppLovinSdk): a banner view. It shows a plain
 * grey "Advertisement" strip and reports it loaded, on the main looper, each time it is asked to
 * load.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        TextView label = new TextView(activity);
        label.setText("Advertisement");
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.LTGRAY);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * The stand-in's banner has one plain look, so extra parameters change nothing.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
        final MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.BANNER);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    /**
     * The stand-in's banner never changes, so there is nothing to refresh.
     */
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    /**
     * The stand-in's banner holds nothing beyond its listener, which it lets go.
     */
    public void destroy() {
        listener = null;
    }
}
