package com.alvolor.sharedlibs.kaAnalytics;

/**
 * Told by an analytics network whether it logged an event.
 */
public interface KaAnalyticsNetworkDelegate {
    void analyticsNetworkDidLog(KaAnalyticsNetwork network);

    void analyticsNetworkDidFailToLog(KaAnalyticsNetwork network);
}
