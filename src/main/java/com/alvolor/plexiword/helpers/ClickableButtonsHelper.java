/*
 * Tracks one app-wide flag that says whether buttons may respond, switched by enable and disable
 * events from the default event center. initialize registers the singleton for both events and
 * destroy removes it. Between those calls, isEnabled reflects the last event received, and it
 * starts as enabled.
 */
package com.alvolor.plexiword.helpers;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;

public class ClickableButtonsHelper implements EventListener {
    private static ClickableButtonsHelper instance = new ClickableButtonsHelper();
    private boolean enabled = true;

    public static void destroy() {
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS", instance);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", instance);
    }

    public static void initialize() {
        EventCenter.defaultCenter().addListener("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS", instance);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", instance);
    }

    @Override
    public void onEvent(@NonNull Event event) {
        // Any other event name leaves the flag unchanged.
        if (event.getName().equals("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS")) {
           enabled = true;
        } else if (event.getName().equals("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS")) {
            enabled = false;
        }
    }

    public static boolean isEnabled() {
        // Reads the shared instance, so every caller sees the same state.
        return instance.enabled;
    }
}
