/*
 * Passes each event's name, category and metrics to the shared KaSessionLogs instance. The
 * constructor only copies the name and enabled flag from the config data and sets the network
 * type; it does no other setup. The screen, resume and consent hooks are empty.
 */
package com.alvolor.sharedlibs.kaAnalytics.AnalyticsNetworks;

import android.app.Activity;

import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkConfigData;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.alvolor.sharedlibs.sessionlogs.KaSessionLogs;

public class KaSessionLogsAnalyticsNetwork extends KaAnalyticsNetwork {
    public KaSessionLogsAnalyticsNetwork(KaAnalyticsNetworkConfigData kaAnalyticsNetworkConfigData) {
        networkName = kaAnalyticsNetworkConfigData.networkName;
        isNetworkEnabled = kaAnalyticsNetworkConfigData.isNetworkEnabled;
        networkType = KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG;
    }

    @Override
    public void doSomethingWithEvent(KaEvent kaEvent) {

    }

    @Override
    public void logEvent(KaEvent kaEvent) {
        // The call goes through logEventAsync on the instance that getSharedInstance returns when
        // given null.
        KaSessionLogs.getSharedInstance(null).logEventAsync(kaEvent.evntName, kaEvent.category, kaEvent.getMetricsData());
    }

    @Override
    public void logScreenDidAppear(String screenName) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void updateUserDidProvideConsent(boolean userConsent) {

    }
}
