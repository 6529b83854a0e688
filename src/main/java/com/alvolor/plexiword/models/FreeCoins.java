/*
 * Describes a free coin grant with a coin amount, a hash key identifying it, and a rewarded flag.
 * It is built either from a string map with value1 and hash, or from JSON that serialize produced
 * with the same three keys. Amount and hash are final, so only the rewarded flag changes later.
 */
package com.alvolor.plexiword.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.KaServerUtils;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeCoins {

    public static final String KEY_COIN_VALUE = "keyCoinValue";
    public static final String KEY_COIN_HASH_KEY = "keyCoinHashKey";
    public static final String KEY_COIN_HAS_REWARDED = "keyCoinHasRewarded";

    @NonNull private final String hashKey;
    private final int value;
    private boolean rewarded;

    public FreeCoins(@NonNull HashMap<String, String> userInfo) {

        String goldAmount = userInfo.get("value1");
        String keyValue = userInfo.get("hash");

        // A missing hash is replaced by an MD5 of the whole map's string form. The second check
        // below covers createHashKey itself returning null.
        if (keyValue == null) {

            Log.e("FreeCoins", "hashKey is null. trying to use getHashKey(userInfo)");

            keyValue = createHashKey(userInfo);
        }

        if (keyValue == null) {
            Log.e("FreeCoins", "hashKey is null. using an empty string");
            keyValue = "";
        }

        this.hashKey = keyValue;

        // A missing amount becomes 0 coins; otherwise value1 is read as a decimal integer, for
        // example "50" gives 50.
        if (goldAmount == null) {
            Log.e("FreeCoins","value1 is null. using 0" );
            value = 0;
        } else {
            value = Integer.parseInt(goldAmount);
        }
    }

    public FreeCoins(@NonNull JSONObject data) {
        int keyValue = 0;
        String keyCoinHashKey = "";
        // The flag read comes last, so any missing or mistyped key leaves the grant marked as
        // already rewarded. Keys not reached keep value 0 or an empty hash.
        boolean tempRewarded = true;

        try {
            keyValue = data.getInt(KEY_COIN_VALUE);
            keyCoinHashKey = data.getString(KEY_COIN_HASH_KEY);
            tempRewarded = data.getBoolean(KEY_COIN_HAS_REWARDED);
        } catch (JSONException e) {
            Log.e("FreeCoins", "JSONException encountered in constructor", e);
            Log.printStackTrace(e);
        }

        this.value = keyValue;
        this.hashKey = keyCoinHashKey;
        this.rewarded = tempRewarded;
    }

    @Nullable
    private String createHashKey(@NonNull HashMap<String, String> userInfo) {
        return KaServerUtils.md5(userInfo.toString());
    }

    public @NonNull String getHashKey() {
        return hashKey;
    }

    public int getValue() {
        return value;
    }

    public boolean hasRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public JSONObject serialize() {

        JSONObject data = new JSONObject();

        try {
            data.put(KEY_COIN_VALUE, value);
            data.put(KEY_COIN_HASH_KEY, hashKey);
            data.put(KEY_COIN_HAS_REWARDED, rewarded);
        } catch (Exception e) {
            Log.e("Free Coins", "Error serialize", e);
            Log.printStackTrace(e);
        }

        return data;
    }
}
