/*
 * Supplies the help gear for the support system; each call returns a new EmailHelpGear, so a
 * caller needing one shared gear should keep the result.
 */
package com.alvolor.sharedlibs.KASupport;

import android.app.Application;

import com.alvolor.plexiword.managers.FeatureManager;
import com.alvolor.plexiword.managers.PlexiwordConfig;
import com.alvolor.plexiword.managers.helpgears.EmailHelpGear;

public final class KAHelpGearFactory {
    public static KAHelpGear createHelpGear(Application application, FeatureManager featureManager, PlexiwordConfig config) {
        return new EmailHelpGear();
    }
}
