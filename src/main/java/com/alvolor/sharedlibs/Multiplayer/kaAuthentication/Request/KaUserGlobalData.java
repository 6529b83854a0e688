/*
 * Wraps a JSON object of per-user data: initWithJSON swaps in a new object and returns this for
 * chaining, and getJsonString serializes it, or an empty object's text when null.
 */
package com.alvolor.sharedlibs.Multiplayer.kaAuthentication.Request;

import org.json.JSONObject;

public class KaUserGlobalData {

    private String authType;
    private JSONObject jsonData = new JSONObject();

    public KaUserGlobalData() {

    }

    public String getJsonString() {
        return jsonData == null ? new JSONObject().toString() : jsonData.toString();
    }

    public String getAuthType() { return authType; }

    public void setAuthType(String authType) {

    }

    public JSONObject getData() { return jsonData; }

    public KaUserGlobalData initWithJSON(JSONObject data) {
        jsonData = data;
        return this;
    }
}
