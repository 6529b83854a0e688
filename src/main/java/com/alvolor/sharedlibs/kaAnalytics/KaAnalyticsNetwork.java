/*
 * Base for one analytics backend. Subclasses implement event and screen logging and onResume,
 * while KaAnalytics reads isNetworkEnabled and networkType to pick recipients and sets delegate to
 * receive results.
 */
package com.alvolor.sharedlibs.kaAnalytics;

import android.app.Activity;

import com.alvolor.sharedlibs.userConsent.KaUserConsent;

public abstract class KaAnalyticsNetwork implements KaUserConsent {

    public String networkName;

    public boolean isNetworkEnabled;

    public boolean isInitialized;

    public KaAnalyticsNetworkType networkType;

    public String debugApiKey;
    public String releaseApiKey;

    public KaAnalyticsNetworkDelegate delegate;

    public abstract void doSomethingWithEvent(KaEvent event);

    public abstract void logEvent(KaEvent event);

    public abstract void logScreenDidAppear(String screenName);
    public abstract void onResume(Activity activity);


    /**
     * These lifecycle hooks do nothing by default; subclasses override what they need.
     */
    public void onQuitting(){
    }

    public void onApplicationPause(){
    }

    public void onApplicationResume(){
    }
}
