/*
 * Wraps one private SharedPreferences file with static typed getters and setters. Reads go
 * straight to the preferences. Every setter stages its change on a single cached editor and hands
 * the commit to a background handler thread, so callers never block on disk. A Bundle is stored as
 * a JSON string of its entries, and every value reads back as a string.
 */
package com.alvolor.plexiword.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.utils.KaHandlerThread;
import com.alvolor.sharedlibs.utils.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDefaults {
    public static final String LOG_COMPLETE_LEVEL_DATA = "logCompleteLevelData";
    public static final String ONETIMEOFFER_SHOWN = "oneTimeOfferShown";
    public static final String IS_FIRST_TAP = "FIRST_TAP_FINISHED";
    public static final String INTERSTITIAL_ENABLED = "isInterstitialEnabled";
    public static final String LAST_ASK_DATE_FOR_NOTIFICATION_PROMPT = "LAST_ASK_DATE_FOR_NOTIFICATION_PROMPT";
    public static final String USER_UDID = "userUdid";
    public static final String ALERT_ENABLED = "isAlertEnabled";
    public static final String SOUND_ENABLED = "isSoundEnabled";

    /**
     * Built once, from the first context that reaches a setter, then shared by all setters.
     * Changes staged by several calls sit in this one editor until a queued commit writes them.
     */
    private static SharedPreferences.Editor cachedEditor = null;

    /**
     * Each queued commit runs through this thread's doRunnable, so writes leave the caller's
     * thread.
     */
    private static final KaHandlerThread handlerThread = new KaHandlerThread("UserDefaults");

    public static String LOG_ID = "logId";

    public static final String LAUNCH_COUNT = "launchCount";
    public static final String SCREENSHOT_COUNT = "screenshotCount";
    public static final String SAVED_SCREENSHOT_COUNT = "savedScreenshotCount";
    public static final String RATE_ME_NOTIFICATION_TIP_PRESSED = "rateMeNotificationTipPressed";
    public static final String GET_CONTACTS_PERMISSION = "getContactsPermission";
    public static final String GET_CONTACTS_PERMISSION_FIRSTASK = "getdContactsPermissionFirstAsk";
    public static final String STORAGE_PERMISSION = "storagePermission";
    public static final String STORAGE_PERMISSION_FIRSTASK = "storagePermissionFirstAsk";

    public static final String STARTERPACK_PURCHASED = "startPackPurchased";
    public static final String STARTERPACK_PROMO_START = "starterPackPromoStart";

    public static final String LOCALYTICS_PUSH_NOTIFICATION_DATA = "localyticsPushNotiData";

    private static SharedPreferences.Editor getEditor(Context context) {
        if (cachedEditor == null) {
            SharedPreferences preferences = getPreferences(context);
            cachedEditor = preferences.edit();
        }
        return cachedEditor;
    }

    @Nullable
    private static SharedPreferences getPreferences(@NonNull final Context context) {
        // Every read and write in this class goes to the same "plexiword_pref" file.
        return context.getSharedPreferences("plexiword_pref", Context.MODE_PRIVATE);
    }

    //Gets a stored bundle
    public static Bundle getBundle(Context context, String key) {
        // A missing key yields an empty string, which JSONObject cannot parse, so an absent bundle
        // comes back as null, not as an empty Bundle.
        String json = getPreferences(context).getString(key, "");
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iter = jsonObject.keys();
            while(iter.hasNext()) {
                String localKey = iter.next();
                // Values are read with getString, so a stored number such as 5 returns as the
                // string "5".
                bundle.putString(localKey, jsonObject.getString(localKey));
            }
        } catch (JSONException e) {
            bundle = null;
            Log.e("UserDefaults", "getMap " + e.getMessage());
        }
        return bundle;
    }

    //Sets a boolean value
    public static void putBoolean(Context context, String key, boolean value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        commitInBackground(editor);
    }

    //Stores a Bundle
    public static void putBundle(Context context, String key, Bundle bundle) {
        final SharedPreferences.Editor editor = getEditor(context);

        JSONObject jsonObject = new JSONObject();
        // Values go into the JSON as they are. If put throws for any one of them, the method
        // returns and nothing is staged for this key.
        for(String local : bundle.keySet()) {
            try {
                jsonObject.put(local, bundle.get(local));
            } catch (JSONException e) {
                Log.e("UserDefaults", "putMap " + e.getMessage());
                return;
            }
        }

        String json = jsonObject.toString();
        editor.putString(key, json);
        commitInBackground(editor);
    }

    //Sets a float value
    public static void putFloat(Context context, String key, float value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putFloat(key, value);
        commitInBackground(editor);
    }

    //Sets an int value
    public static void putInt(Context context, String key, int value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        commitInBackground(editor);
    }

    //Sets a long value
    public static void putLong(Context context, String key, long value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        commitInBackground(editor);
    }

    //Sets a string value
    public static void putString(Context context, String key, String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        commitInBackground(editor);
    }

    /**
     * The commit runs later on the handler thread. Until then SharedPreferences reads still return
     * the old value, so a get straight after a put may not see it.
     */
    private static void commitInBackground(final SharedPreferences.Editor editor) {
        handlerThread.doRunnable(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    //Check for key
    public static boolean contains(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    //Gets a boolean value, defaulting to false
    public static boolean getBoolean(Context context, String key) {
        // An absent key reads as false here; the int and long getters below return 0 and the
        // string getter the empty string.
        return getPreferences(context).getBoolean(key, false);
    }

    /**
     * Lets callers tell an absent key apart from a stored false, as the ALERT_ENABLED check in
     * LocalNotificationManager does with a default of true.
     */
    public static boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    //Gets an int value
    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    //Gets a long value
    public static long getLong(Context context, String key) {
        return getPreferences(context).getLong(key, 0);
    }

    //Gets a string value
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    @SuppressLint("CommitPrefEdits")
    public static void remove(Context context, String key) {
        // Removal uses a fresh editor, not the cached one, so this commit carries only the removal
        // and none of the changes staged by the setters.
        SharedPreferences.Editor editor = getPreferences(context).edit().remove(key);
        commitInBackground(editor);
    }
}
