/*
 * Stand-in for AppLovin's SDK (see com.applovin.sdk.AppLovinSdk): not an SDK class, the plain
 * full-screen view that the stand-in's interstitial and rewarded ads show.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

final class FullscreenAdDialog {

    private FullscreenAdDialog() {
    }

    /**
     * Shows a full-screen dialog with a label and a Close button; onClosed runs once it is gone
     * (Close or back). Returns false, showing nothing, when there is no live activity.
     */
    static boolean show(Activity activity, String text, final Runnable onClosed) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView label = new TextView(activity);
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        layout.addView(label);

        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(close);

        dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClosed.run();
            }
        });
        dialog.show();
        return true;
    }
}
