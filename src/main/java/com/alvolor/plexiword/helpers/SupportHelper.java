/*
 * Opens the support screen through a shared instance that needs init with the analytics and
 * metadata managers first; until both are set, show does nothing. When KASupport reports that the
 * screen was shown, show dispatches a support-opened event and logs the current help gear name to
 * analytics.
 */
package com.alvolor.plexiword.helpers;

import android.app.Activity;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.managers.AnalyticsManager;
import com.alvolor.plexiword.managers.MetadataManager;
import com.alvolor.sharedlibs.KASupport.KASupport;

public class SupportHelper
{
    private static SupportHelper sharedInstance = new SupportHelper();
    private AnalyticsManager analyticsManager;
    private MetadataManager metadataManager;

    public void init(AnalyticsManager analyticsManager, MetadataManager metadataManager)
    {
        this.analyticsManager = analyticsManager;
        this.metadataManager = metadataManager;
    }

    public void show(Activity activity)
    {
        if(analyticsManager != null && metadataManager != null)
        {
            boolean didShowHelpFromClick = KASupport.getInstance().showSupport(activity, metadataManager.getMetaData());
            if(didShowHelpFromClick)
            {
                EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.support.opened");

                analyticsManager.logSupportOpened(KASupport.getInstance().getCurrentHelpGearName());
            }
        }
    }

    public static SupportHelper getInstance()
    {
        return sharedInstance;
    }
}
