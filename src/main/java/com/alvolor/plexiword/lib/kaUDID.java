package com.alvolor.plexiword.lib;

import android.content.Context;
import android.provider.Settings;

/**
 * Keeps the id in memory and in preferences under USER_UDID. The first value read is reused on
 * later calls.
 */
public class kaUDID {
    private static kaUDID instance = null;
    private Context context = null;
    private String androidId = null;

    /**
     * An instance made this way has no context, so getAndroidId on it always returns null.
     */
    protected kaUDID() {
    }

    public kaUDID(Context context) {
        // Holds the application context, not the caller's, so the singleton does not keep an
        // activity alive.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public String getAndroidId() {
        if (androidId == null) {
            String id;

            if (context != null) {
                //get the user ID from shared prefs
                id = UserDefaults.getString(context, UserDefaults.USER_UDID);

                // an empty id means the user is new; we don't have a usable one yet.
                if (id.equals("")) {
                    //We don't have a good UDID yet, so get it.
                    id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                    // The write is committed in the background, so the in-memory copy is what
                    // later calls rely on.
                    UserDefaults.putString(context, UserDefaults.USER_UDID, id);
                }

                //Store the id so we don't have to hit preferences everytime.
                androidId = id;
            }
        }

        return androidId;
    }

    public static kaUDID getInstance() {
        if (instance == null) {
            instance = new kaUDID();
        }

        return instance;
    }
    
    /**
     * Whichever getInstance runs first decides the instance. A context passed later is ignored.
     */
    public static kaUDID getInstance(Context context) {
        if(instance == null) {
            instance = new kaUDID(context);
        }

        return instance;
    }

    //Static function
    public static String getAndroidId(Context context) {
        String androidId;

        //get the user ID from shared prefs
        androidId = UserDefaults.getString(context, UserDefaults.USER_UDID);

        // an empty id means the user is new; we don't have a usable one yet.
        if (androidId.equals("")) {
            //We don't have a good UDID yet, so get it.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            UserDefaults.putString(context, UserDefaults.USER_UDID, androidId);
        }

        return androidId;
    }
}
