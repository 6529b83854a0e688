/*
 * Sends events to the PhoenixCloud library through its static methods. The constructor copies the
 * config data, optionally routes library errors to onError, disables push delivery, and builds the
 * client with the release key and a device id that overrides the schema's device UUID. The build
 * runs whether or not the network is enabled, but logEvent and the pause and resume calls act only
 * when it is enabled. onQuitting and a consent withdrawal are forwarded without that check.
 */
package com.alvolor.sharedlibs.kaAnalytics.AnalyticsNetworks;

import android.app.Activity;
import android.content.Context;

import com.alvolor.plexiword.lib.kaUDID;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkConfigData;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.miterix.PhoenixCloud;
import com.miterix.PushDeliveryStyle;
import com.miterix.Schema;
import com.miterix.interfaces.PhoenixErrorListener;

public class KaPhoenixAnalyticsNetwork extends KaAnalyticsNetwork implements PhoenixErrorListener {

    public static final String KAPHOENIX_CUSTOMER_VALUE_INCREASE_AMOUNT = "customerValueIncreaseAmount";

    public KaPhoenixAnalyticsNetwork(Context context, String phoenixKey, KaAnalyticsNetworkConfigData kaAnalyticsNetworkConfigData) {
        isNetworkEnabled = kaAnalyticsNetworkConfigData.isNetworkEnabled;
        networkName = kaAnalyticsNetworkConfigData.networkName;
        networkType = KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX;

        // With errorLogging set, the library reports its errors to onError on this object.
        if (kaAnalyticsNetworkConfigData.errorLogging) PhoenixCloud.setErrorListener(this);
        String releaseKey = kaAnalyticsNetworkConfigData.releaseKey;

        // Push delivery is set to disabled before the client is built.
        PhoenixCloud.notifyPushPreference(PushDeliveryStyle.PUSH_DELIVERY_STYLE_DISABLED);
        // The device UUID in the schema is replaced with the value that kaUDID.getAndroidId
        // returns for this context.
        PhoenixCloud.newBuilder()
                .setDebugMode(false)
                .setupStaticEvents(true)
                .overrideSchemaValue(Schema.Base.DEVICE_UUID, kaUDID.getAndroidId(context))
                .build(context, phoenixKey, releaseKey);
    }

    @Override
    public void logEvent(KaEvent kaEvent) {
        if (isNetworkEnabled)
        {
            // The metrics map is passed as is, with no conversion.
            PhoenixCloud.logEvent(kaEvent.evntName, kaEvent.getMetricsData());
        }
    }

    @Override
    public void doSomethingWithEvent(KaEvent kaEvent) {

    }

    @Override
    public void logScreenDidAppear(String screenName) {

    }

    /**
     * Pause and resume become focus changes: false on pause, true on resume.
     */
    @Override
    public void onApplicationPause() {
        if (isNetworkEnabled)
        {
            PhoenixCloud.onFocusChanged(false);
        }
    }

    @Override
    public void onApplicationResume() {
        if (isNetworkEnabled)
        {
            PhoenixCloud.onFocusChanged(true);
        }
    }

    @Override
    public void onResume(Activity activity) {

    }
    @Override
    public void onQuitting()
    {
        // The base class runs its quit handling before the library is told to quit.
        super.onQuitting();
        PhoenixCloud.onQuitting();
    }

    @Override
    public void onError(String tag, String message, Exception e) {
        // Each library error goes to the shared error log with its tag, message and exception.
        KaErrorLog.getSharedInstance().logExceptionStack(tag, message, e);
    }

    @Override
    public void updateUserDidProvideConsent(boolean userConsent) {
        // Only withdrawing consent has an effect, calling panic; granting consent does nothing
        // here.
        if (!userConsent) PhoenixCloud.panic();
    }

}
