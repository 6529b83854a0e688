package com.alvolor.sharedlibs.kaAnalytics;

/**
 * Told by KaAnalytics whether a network logged an event.
 */
public interface KaAnalyticsDelegate {
    void analyticsLogDidSucceed(KaAnalyticsNetwork network);

    void analyticsLogDidFail(KaAnalyticsNetwork network);
}
