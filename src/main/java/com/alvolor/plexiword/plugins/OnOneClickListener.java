package com.alvolor.plexiword.plugins;

import android.view.View;

import androidx.annotation.NonNull;

import com.alvolor.plexiword.helpers.ClickableButtonsHelper;

/**
 * This abstract class is replacement for {@link android.view.View.OnClickListener}.
 * It forwards clicks to {@link #onOneClick(View)} only while {@link ClickableButtonsHelper} reports buttons as enabled.
 */
public abstract class OnOneClickListener implements View.OnClickListener {
    /**
     * Event names for switching buttons on and off; PopupPictureBox dispatches the enable event
     * when it closes.
     */
    public static final String EVENT_ENABLE_BUTTONS = "com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS";
    public static final String EVENT_DISABLE_BUTTONS = "com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS";

    /**
     * Final so subclasses cannot skip the enabled check. Clicks made while buttons are disabled
     * are dropped, not queued.
     */
    @Override
    public final void onClick(View view) {
        if (ClickableButtonsHelper.isEnabled()) {
            onOneClick(view);
        }
    }

    public abstract void onOneClick(@NonNull View view);
}
