/*
 * Models a time-limited bonus on an in-app purchase: a coin amount that applies for a number of
 * hours counted from dateStarted. It is built in one of three ways: from a string map keyed value1
 * to value3 plus hash, from a stored JSON object, or by copying the instance RewardManager returns
 * for a product ID. serialize writes the same six keys the JSON constructor reads, using one date
 * format for both, so a saved bonus reloads with its start time. Remaining time is computed
 * against the current clock on each call, so it shrinks between calls and goes negative once the
 * duration has passed.
 */
package com.alvolor.plexiword.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.plexiword.PlexiConstants;
import com.alvolor.plexiword.managers.RewardManager;
import com.alvolor.sharedlibs.KaServerUtils;
import com.alvolor.sharedlibs.utils.Log;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusIAP {

    /**
     * These key strings define the stored JSON layout; renaming one makes previously saved bonuses
     * fail to load that field.
     */
    public static final String KEY_BONUS_IAP_ID = "iapID";
    public static final String KEY_BONUS_IAP_BONUS_COINS = "newValue";
    public static final String KEY_BONUS_IAP_HOURS_DURATION = "hoursDuration";
    public static final String KEY_BONUS_IAP_HASH_KEY = "messageHash";
    public static final String KEY_BONUS_IAP_HAS_SHOWN = "hasShown";
    public static final String KEY_BONUS_IAP_DATE_STARTED = "dateStarted";

    @Nullable private String iapProductId;
    private int bonusCoins;
    @NonNull private final Date dateStarted;
    private int hoursDuration;
    @Nullable private String hashKey;
    private boolean shown;


    /**
     * In the map, value1 is the product ID, value2 the bonus coins and value3 the duration in
     * hours. A missing or unparsable number becomes 0, and the start time is the moment of
     * construction.
     */
    public BonusIAP(@NonNull HashMap<String, String> userInfo) {
        iapProductId = userInfo.get("value1");

        if (userInfo.get("value2") != null) {
            try {
                bonusCoins = Integer.parseInt(userInfo.get("value2"));
            } catch(NumberFormatException e) {
                Log.e("BonusIAP", "value2 is an invalid string. message: " + e);
                bonusCoins = 0;
            }
        } else {
            Log.e("BonusIAP", "value2 is null. default value is 0");
            bonusCoins = 0;
        }

        if (userInfo.get("value3") != null) {
            try {
                hoursDuration = Integer.parseInt(userInfo.get("value3"));
            } catch(NumberFormatException e) {
                Log.e("BonusIAP", "value3 is an invalid string. message: " + e);
                hoursDuration = 0;
            }
        } else {
            Log.e("BonusIAP", "value3 is null. default value is 0");
            hoursDuration = 0;
        }

        if (userInfo.get("hash") != null) {
            hashKey = userInfo.get("hash");
        } else {
            // Without a supplied hash, the key is an MD5 of the map's string form, which covers
            // every entry in the map and not only value1 to value3.
            Log.e("BonusIAP", "hash is null. default value is " + createHashKey(userInfo));
            hashKey = createHashKey(userInfo);
        }

        dateStarted = new Date();
        shown = false;
    }

    /**
     * Copies each field from the instance RewardManager holds for this product ID, giving a
     * separate object with the same start time and shown flag.
     */
    public BonusIAP(String IAPProductID) {
        BonusIAP iapBonus = RewardManager.getInstance().getBonusIAP(IAPProductID);

        shown = iapBonus.shown;
        iapProductId = iapBonus.getIAPProductID();
        bonusCoins = iapBonus.getBonusCoins();
        dateStarted = iapBonus.getDateStarted();
        hoursDuration = iapBonus.getHoursDuration();
        hashKey = iapBonus.getHashKey();
    }

    public BonusIAP(@NonNull JSONObject data) {
        Date dateStarted = null;

        try {
            iapProductId = data.getString(KEY_BONUS_IAP_ID);
            bonusCoins = data.getInt(KEY_BONUS_IAP_BONUS_COINS);
            hoursDuration = data.getInt(KEY_BONUS_IAP_HOURS_DURATION);
            hashKey = data.getString(KEY_BONUS_IAP_HASH_KEY);
            shown = data.getBoolean(KEY_BONUS_IAP_HAS_SHOWN);
            // The date is parsed last, so a failure on any earlier key also skips it, and the
            // start time then falls back to now below.
            dateStarted = PlexiConstants.DATE_SAVING_FORMAT.parse(data.getString(KEY_BONUS_IAP_DATE_STARTED));
        } catch (JSONException e) {
            Log.printStackTrace(e);
        } catch (ParseException e) {
            Log.printStackTrace(e);
        }

        // dateStarted is final and can be assigned only once, so the parsed value is held in a
        // local and the choice between it and the current time is made here.
        if (dateStarted == null) {
            this.dateStarted = new Date();
        } else {
            this.dateStarted = dateStarted;
        }
    }

    @Nullable
    private String createHashKey(@NonNull HashMap<String, String> userInfo) {
        return KaServerUtils.md5(userInfo.toString());
    }

    //Getters
    @NonNull
    public String getHashKey() {
        if (hashKey == null) {
            Log.e("BonusIAP", "Hash key is null. returning an empty string");
            return "";
        } else {
            return hashKey;
        }
    }

    @NonNull
    public String getIAPProductID() {
        if (iapProductId == null) {
            Log.e("BonusIAP", "IAP Product ID is null. returning an empty string");
            return "";
        } else {
            return iapProductId;
        }
    }

    public long getRemainingTime() {
        Date currentTime = new Date();
        long currentTimeInMilliseconds = currentTime.getTime();
        long dateStartedInMilliseconds = this.dateStarted.getTime();
        long timeInBetween = currentTimeInMilliseconds - dateStartedInMilliseconds;
        // The 60L factor widens the hour count to long before multiplying, so large durations do
        // not overflow int. The elapsed time since the start is then subtracted.
        return ((hoursDuration * 60L * 60L * 1000L) - timeInBetween);
    }

    /**
     * Days do not wrap, so an 8-day remainder shows "8d". Example: 79,200,000 ms gives "0d 22h 0m".
     * Negative remainders give negative parts.
     */
    @NonNull
    public String getRemainingTimeString() {
        long milliseconds = this.getRemainingTime();
        // Each part is truncated on its own: 90,061,000 ms gives 1d 1h 1m, and 59,999 ms gives 0m.
        int minutes = (int)(milliseconds / 60000 % 60);
        int hours = (int)(milliseconds / 3600000 % 24);
        int days = (int)(milliseconds / 86400000);
        return days + "d " + hours + "h " + minutes + "m";
    }

    public int getBonusCoins() { return bonusCoins; }

    @NonNull
    public Date getDateStarted() {
        return dateStarted;
    }

    public int getHoursDuration() { return hoursDuration; }

    public boolean hasShown() { return shown; }

    //Setter
    public void setShown(boolean shown) {
        this.shown = shown;
    }

    @NonNull
    public JSONObject serialize() {
        JSONObject data = new JSONObject();

        try {
            data.put(KEY_BONUS_IAP_ID, iapProductId);
            data.put(KEY_BONUS_IAP_BONUS_COINS, bonusCoins);
            data.put(KEY_BONUS_IAP_HOURS_DURATION, hoursDuration);
            data.put(KEY_BONUS_IAP_HASH_KEY, hashKey);
            data.put(KEY_BONUS_IAP_HAS_SHOWN, shown);
            // Uses the same format the JSON constructor parses, so saved start times round-trip.
            data.put(KEY_BONUS_IAP_DATE_STARTED, PlexiConstants.DATE_SAVING_FORMAT.format(dateStarted));
        } catch(JSONException e) {
            Log.e("BonusIAP", "Error serializing");
            Log.printStackTrace(e);
        }

        return data;
    }
}
