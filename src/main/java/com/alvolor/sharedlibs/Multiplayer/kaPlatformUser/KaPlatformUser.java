/*
 * Holds one platform user's identity, auth token, expiration, date strings and global data, and
 * converts it to and from JSON and a map. updateWithData reads each key through the private
 * readers, which log JSON errors and fall back to null (0 for expiration), so every field is
 * overwritten even when its key is absent. jsonValue writes the same keys, skipping null strings
 * and storing userGlobalData as JSON text, which readJsonObject parses back, so its output fed to
 * updateWithData restores the user. A process-wide local player is created lazily by
 * getLocalPlayer and replaced by clear.
 */
package com.alvolor.sharedlibs.Multiplayer.kaPlatformUser;

import com.alvolor.sharedlibs.Multiplayer.kaAuthentication.Request.KaUserGlobalData;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KaPlatformUser {
    /**
     * Shared instance handed out by getLocalPlayer; null until first requested, and swapped for a
     * fresh empty user by clear.
     */
    private static KaPlatformUser localPlayer;
    public String kaUserId;
    public String name;
    public String authType;
    public long expiration;
    public String joinedDateString;
    public String lastLoginDateString;

    public String authToken;
    /**
     * Starts wrapping an empty JSON object; updateWithData replaces it with a new wrapper whose
     * data is null when the key is missing or unparseable.
     */
    public KaUserGlobalData userGlobalData = new KaUserGlobalData();

    //***************** JSON Reader **********************
    private JSONObject readJsonObject(String key, JSONObject jsonValues) {
        try {
            if (jsonValues.has(key)) {
                // The value must be serialized JSON text, as jsonValue writes it; text that fails
                // to parse is logged and yields null.
                return new JSONObject(jsonValues.getString(key));
            }
        } catch (JSONException e) {
            Log.e("KaPlatformUser", "getJSONObject : " + e.getMessage(), e);
        }

        return null;
    }

    private Long readLong(String key, JSONObject jsonValues) {
        try {
            if (jsonValues.has(key)) {
                return jsonValues.getLong(key);
            }
        } catch (JSONException e) {
            Log.e("KaPlatformUser", "getLong : " + e.getMessage(), e);
        }

        // A missing key and an unreadable value both give 0, so callers cannot tell them apart
        // from a stored zero.
        return 0l;
    }

    private String readString(String key, JSONObject jsonValues) {
        try {
            if (jsonValues.has(key)) {
                return jsonValues.getString(key);
            }
        } catch (JSONException e) {
            Log.e("KaPlatformUser", "getString : " + e.getMessage(), e);
        }

        // Null stands for both an absent key and a failed read.
        return null;
    }
    //***************** End JSON Reader **********************

    public static KaPlatformUser getLocalPlayer() {
        if (localPlayer == null) {
            localPlayer = new KaPlatformUser();
        }
        return localPlayer;
    }

    public KaPlatformUser getCopy() {
        KaPlatformUser user = new KaPlatformUser();
        user.authType = authType;
        user.kaUserId = kaUserId;
        user.name = name;
        user.setAuthToken(getAuthToken());
        user.expiration = expiration;
        user.joinedDateString = joinedDateString;
        user.lastLoginDateString = lastLoginDateString;
        if (this.userGlobalData != null) {
            // The copy gets its own wrapper but shares the same JSONObject, so edits through
            // getData() on either user are visible to both.
            user.userGlobalData = new KaUserGlobalData().initWithJSON(this.userGlobalData.getData());
        } else {
            user.userGlobalData = new KaUserGlobalData();
        }

        return user;
    }

    public HashMap hashmapValue() {
        HashMap map = new HashMap();
        if (kaUserId != null) {
            map.put("kaUserId", kaUserId);
        }
        if (name != null) {
            map.put("name", name);
        }
        if (getAuthToken() != null) {
            map.put("authToken", getAuthToken());
        }
        // Unlike the other strings, authType is put even when null, so the map can hold a null
        // value under this key.
        map.put("authType", authType);
        // The long is autoboxed, so the map holds a Long here.
        map.put("expiration", expiration);
        if (joinedDateString != null) {
            map.put("joinedDateString", joinedDateString);
        }
        if (lastLoginDateString != null) {
            map.put("lastLoginDateString", lastLoginDateString);
        }
        if (userGlobalData != null) {
            // Stored as JSON text rather than a nested object.
            map.put("userGlobalData", userGlobalData.getJsonString());
        }

        return map;
    }

    public JSONObject jsonValue() {
        JSONObject jsonValues = new JSONObject();

        try {
            if (kaUserId != null) {
                jsonValues.put("kaUserId", kaUserId);
            }
            if (name != null) {
                jsonValues.put("name", name);
            }
            if (getAuthToken() != null) {
                jsonValues.put("authToken", getAuthToken());
            }
            // Unlike hashmapValue, a null authType is left out of the JSON.
            if (authType != null) {
                jsonValues.put("authType", authType);
            }
            jsonValues.put("expiration", expiration);
            if (joinedDateString != null) {
                jsonValues.put("joinedDateString", joinedDateString);
            }
            if (lastLoginDateString != null) {
                jsonValues.put("lastLoginDateString", lastLoginDateString);
            }
            if (userGlobalData != null) {
                jsonValues.put("userGlobalData", userGlobalData.getJsonString());
            }
        } catch (JSONException e) {
            // On failure the keys put before the error are still returned.
            Log.e("kaPLatformUser", "save fail: " + e.getMessage());
        }
        return jsonValues;
    }

    public void updateWithData(String jsonString) {
        try {
            // A parse failure is logged and leaves every field unchanged.
            JSONObject jsonValues = new JSONObject(jsonString);
            updateWithData(jsonValues);
        } catch (JSONException e) {
            Log.e("KaPlatformUser", "error update with data : " + jsonString + "  " + e.getMessage());
        }
    }

    public void updateWithData(JSONObject jsonValues) {
        // Every field is reassigned, so keys missing from the input clear earlier values instead
        // of keeping them.
        kaUserId = readString("kaUserId", jsonValues);
        name = readString("name", jsonValues);
        authType = readString("authType", jsonValues);
        setAuthToken(readString("authToken", jsonValues));
        expiration = readLong("expiration", jsonValues);
        joinedDateString = readString("joinedDateString", jsonValues);
        lastLoginDateString = readString("lastLoginDateString", jsonValues);
        // With a missing key the wrapper holds null data, and getJsonString then yields an empty
        // object's text.
        userGlobalData = new KaUserGlobalData().initWithJSON(readJsonObject("userGlobalData", jsonValues));
    }

    public void clear() {
        // Replaces the shared instance, not this object's fields; references to the old local
        // player keep their data.
        localPlayer = new KaPlatformUser();
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getAuthenticationType() {
        // Callers get "UDID" while no type is set, but the authType field itself stays null.
        if (authType == null) {
            return "UDID";
        }
        return authType;
    }

    public void setAuthenticationType(String authenticationType) {
        this.authType = authenticationType;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
