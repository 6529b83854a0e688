/*
 * Turns the redeem-credits service's raw reply into a JSONObject. It throws the server error built
 * by ServerErrorBuilder when one is present, and a JSONException when the text is not a JSON
 * object.
 */
package com.alvolor.sharedlibs.redeemcredits;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.core.ServerResponseParser;
import com.alvolor.sharedlibs.utils.ServerErrorBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemCreditsResponseParser extends ServerResponseParser<JSONObject> {
    public RedeemCreditsResponseParser(@NonNull byte[] data) {
        super(data);
    }

    @NonNull
    @Override
    public JSONObject getResponse() throws Throwable {
        // Decoded with the platform default charset, which is UTF-8 on Android.
        String response = new String(this.data);
        com.alvolor.sharedlibs.core.Error error = new ServerErrorBuilder(response).build();
        // The error check runs first, so an error reply is never parsed as JSON.
        if (error != null) {
            throw error;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            throw e;
        }

        return json;
    }
}
