/*
 * Defines the abstract contract for a support backend: it names itself, opens support from an
 * activity with or without extra string pairs, claims matching notification bundles, and takes an
 * email source and analytics manager from its owner.
 */
package com.alvolor.sharedlibs.KASupport;

import android.app.Activity;
import android.os.Bundle;

import com.alvolor.plexiword.managers.AnalyticsManager;
import com.alvolor.sharedlibs.KASupport.Interfaces.EmailDatasource;
import com.alvolor.sharedlibs.KASupport.Interfaces.KASupportNotification;

import java.util.HashMap;

public abstract class KAHelpGear implements KASupportNotification {
    /**
     * Stays null until setAnalyticsManager is called, so subclasses cannot assume it is set.
     */
    public AnalyticsManager mAnalyticsManager;

    public abstract String getName();
    public abstract boolean show(Activity parentActivity);
    public abstract boolean show(Activity parentActivity, HashMap<String, String> info);
    public abstract boolean isNotificationSupported(Bundle data);
    public abstract void setEmailDatasource(EmailDatasource emailDatasource);

    public void setAnalyticsManager(AnalyticsManager analyticsManager) {
        this.mAnalyticsManager = analyticsManager;
    }
}
