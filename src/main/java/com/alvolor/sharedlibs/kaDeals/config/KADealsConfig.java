/*
 * Base configuration type whose initWithData hook accepts JSON and does nothing with it.
 */
package com.alvolor.sharedlibs.kaDeals.config;

import org.json.JSONObject;

public class KADealsConfig {

    public void initWithData(JSONObject data){
        //Nothing to do
    }
}
