/*
 * Tracks one free boost grant: the boost ID, a hash key identifying the grant, and flags for
 * whether it has been shown and rewarded. It is created from a string map carrying value1 and
 * hash, or restored from JSON that serialize wrote using the same four keys. The ID and hash are
 * final and never null; only the two flags change after construction.
 */
package com.alvolor.plexiword.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.KaServerUtils;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeBoost {

    public static final String KEY_BOOST_ID = "keyBoostId";
    public static final String KEY_BOOST_HASH_KEY = "keyBoostHashKey";
    public static final String KEY_BOOST_HAS_REWARDED = "keyBoostHasRewarded";
    public static final String KEY_BOOST_HAS_SHOWN = "keyBoostHashShown";

    @NonNull private final String boostId;
    @NonNull private final String hashKey;
    private boolean rewarded;
    private boolean shown;


    /**
     * value1 supplies the boost ID. A missing hash is replaced by an MD5 of the map's string form,
     * and a new grant starts neither shown nor rewarded.
     */
    public FreeBoost(@NonNull HashMap<String, String> userInfo) {

        String value = userInfo.get("value1");

        if (value == null) {
            boostId = "";
            Log.e("FreeBoost", "boostId is null. using an empty string");
        } else {
            boostId = value;
        }

        String keyValue = userInfo.get("hash");

        if (keyValue == null) {

            Log.e("FreeBoost", "hashKey is null. trying to use getHashKey(userInfo)");

            keyValue = createHashKey(userInfo);

        }

        // createHashKey is marked @Nullable, so its result is checked again before the final field
        // is set.
        if (keyValue == null) {
            Log.e("FreeBoost", "hashKey is still null. using an empty string");
            keyValue = "";
        }

        hashKey = keyValue;
        rewarded = false;
        shown = false;
    }

    public FreeBoost(@NonNull JSONObject data) {
        String keyBoostId = "";
        String keyBoostHashKey = "";
        // Values read before a missing or mistyped key keep what was read, and the rest stay as
        // empty strings or false. The final fields are assigned from locals after the try, so they
        // are set either way.
        try {
            keyBoostId = data.getString(KEY_BOOST_ID);
            keyBoostHashKey = data.getString(KEY_BOOST_HASH_KEY);
            rewarded = data.getBoolean(KEY_BOOST_HAS_REWARDED);
            shown = data.getBoolean(KEY_BOOST_HAS_SHOWN);
        } catch (JSONException e) {
            Log.e("FreeBoost", "JSONException encountered during constructor execution", e);
            Log.printStackTrace(e);
        }

        this.hashKey = keyBoostHashKey;
        this.boostId = keyBoostId;
    }

    @Nullable
    private String createHashKey(@NonNull HashMap<String, String> userInfo) {
        return KaServerUtils.md5(userInfo.toString());
    }

    @NonNull
    public String getBoostId() {
        return boostId;
    }

    @NonNull
    public String getHashKey() {
        return hashKey;
    }

    public boolean hasRewarded() {
        return rewarded;
    }

    public boolean hasShown() {
        return shown;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    //Setter
    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /**
     * The JSON layout matches the constructor above, so a serialized grant restores with the same
     * ID, hash and flags.
     */
    public JSONObject serialize() {
        JSONObject data = new JSONObject();

        try {
            data.put(KEY_BOOST_ID, boostId);
            data.put(KEY_BOOST_HASH_KEY, hashKey);
            data.put(KEY_BOOST_HAS_REWARDED, rewarded);
            data.put(KEY_BOOST_HAS_SHOWN, shown);
        } catch (Exception e) {
            Log.e( "Free Boost", "Error serialize", e);
            Log.printStackTrace(e);
        }

        return data;
    }
}
