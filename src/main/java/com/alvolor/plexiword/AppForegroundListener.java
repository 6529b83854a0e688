/*
 * Turns the app-state tracker's two foreground callbacks into event-center broadcasts: one for an
 * ordinary return to the foreground, and a separate "trueBackground" event when the tracker
 * reports a return from true background.
 */
package com.alvolor.plexiword;

import com.alvolor.events.EventCenter;
import com.alvolor.sharedlibs.KaAppStateTracker;

class AppForegroundListener implements KaAppStateTracker.OnAppEnterForegroundListener {
    final PlexiwordApplication application;

    AppForegroundListener(PlexiwordApplication application) {
        this.application = application;
    }

    @Override
    public void onAppEnterForeground() {
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.APP_ENTERED_FOREGROUND");
    }

    @Override
    public void onAppEnterForegroundFromTrueBackground() {
        EventCenter.defaultCenter().dispatchEvent("trueBackground");
    }
}
