/*
 * Forwards the app-state tracker's background callback to the shared event center as an
 * APP_ENTERED_BACKGROUND event, passing the tracker's string as the payload with no sender.
 */
package com.alvolor.plexiword;

import com.alvolor.events.EventCenter;
import com.alvolor.sharedlibs.KaAppStateTracker;

class AppBackgroundListener implements KaAppStateTracker.OnAppEnterBackgroundListener {
    final PlexiwordApplication application;

    AppBackgroundListener(PlexiwordApplication application) {
        this.application = application;
    }

    @Override
    public void onAppEnterBackground(String s) {
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND", null, s);
    }
}
