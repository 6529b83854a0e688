/*
 * Keeps a single, lazily created instance holding a list of analytics networks and fans each
 * logging call out to every enabled network, optionally filtered by a bitmask of network types.
 * Each network's success or failure callback is relayed to this object's delegate. The list starts
 * empty; loadAllNetworksFromAnalyticsNetworksArray fills it and points each network's delegate
 * back here.
 */
package com.alvolor.sharedlibs.kaAnalytics;

import java.util.ArrayList;

public class KaAnalytics implements KaAnalyticsNetworkDelegate
{
    private static KaAnalytics sharedInstance;

    private ArrayList<KaAnalyticsNetwork> networks = new ArrayList<>();

    public KaAnalyticsDelegate delegate;

    private boolean networksLoaded;

    public static KaAnalytics getSharedInstance()
    {
        if(sharedInstance == null)
        {
            sharedInstance  = new KaAnalytics();
        }

        return sharedInstance;
    }

    @Override
    public void analyticsNetworkDidFailToLog(KaAnalyticsNetwork network)
    {
        if(delegate != null)
            delegate.analyticsLogDidFail(network);
    }

    @Override
    public void analyticsNetworkDidLog(KaAnalyticsNetwork network)
    {
        if(delegate != null)
            delegate.analyticsLogDidSucceed(network);
    }

    public void doSomethingWithEvent(KaEvent event, KaAnalyticsNetworkType networkType)
    {
        for(KaAnalyticsNetwork network: networks)
        {
            // A network passes only when every bit of its own type is in the mask. Mask 3 admits
            // type 1 (3 & 1 = 1) but not type 4 (3 & 4 = 0).
            boolean allowedToLog = ((networkType.VALUE & network.networkType.VALUE) == network.networkType.VALUE);

            if(network.isNetworkEnabled && allowedToLog)
            {
                network.doSomethingWithEvent(event);
            }
        }
    }

    /**
     * Null input keeps the current list. The list itself is copied, so later changes to the
     * caller's list do not reach this object, but the network objects are shared.
     */
    public void loadAllNetworksFromAnalyticsNetworksArray(ArrayList<KaAnalyticsNetwork> analyticsNetworks)
    {
        if(analyticsNetworks == null)
        {
            return;
        }

        this.networks = new ArrayList<KaAnalyticsNetwork>(analyticsNetworks);

        for (KaAnalyticsNetwork network:this.networks)
        {
            network.delegate = this;
        }

        networksLoaded = true;
    }

    public void logEvent(KaEvent event)
    {
        for(KaAnalyticsNetwork network: networks)
        {
            if(network.isNetworkEnabled)
            {
                network.logEvent(event);
            }
        }
    }

    public void logEventWithAllowedNetworks(KaEvent event, KaAnalyticsNetworkType allowedNetworks)
    {
        for (KaAnalyticsNetwork network: networks)
        {
            // Here any shared bit is enough. Mask 1 admits type 5 (1 & 5 = 1, non-zero), while the
            // all-bits test in doSomethingWithEvent would reject it.
            boolean allowedToLog = ((allowedNetworks.VALUE & network.networkType.VALUE) != 0 );

            if(network.isNetworkEnabled && allowedToLog)
            {
                network.logEvent(event);
            }
        }
    }

    public void logScreenDidAppear(String screenName)
    {
        for (KaAnalyticsNetwork network: networks)
        {
            if(network.isNetworkEnabled)
            {
                network.logScreenDidAppear(screenName);
            }
        }
    }

    public void logScreenDidAppearWithAllowedNetworks(String screenName, KaAnalyticsNetworkType allowedNetworks)
    {
        for(KaAnalyticsNetwork network: networks)
        {
            boolean allowedToLog = ((allowedNetworks.VALUE & network.networkType.VALUE) == network.networkType.VALUE);

            if(network.isNetworkEnabled && allowedToLog)
            {
                network.logScreenDidAppear(screenName);
            }
        }
    }
}
