/*
 * Reads one analytics network's settings from a JSON object.
 */
package com.alvolor.sharedlibs.kaAnalytics;

import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONObject;

public class KaAnalyticsNetworkConfigData {

    public String networkName;
    public boolean isNetworkEnabled;
    public String releaseKey;
    public String debugKey;
    public boolean errorLogging;

    public KaAnalyticsNetworkConfigData(JSONObject jsonObject){
        //initialize with the json network data
        try {
            networkName = jsonObject.getString("name");
            int isNetworkEnabledInt = jsonObject.getInt("enable");
            // Only 1 enables the network; any other number leaves it off.
            isNetworkEnabled = isNetworkEnabledInt == 1;
            releaseKey = jsonObject.getString("configurationValue1");
            debugKey = jsonObject.getString("configurationValue2");
        }
        catch(Exception ex) {
            Log.e("AnalyticsNetworkConfig", "ERROR INITIALIZE", ex);
        }

    }
}
