package com.kore;

import android.content.Context;

import org.json.JSONObject;

/**
 * Saves and loads a named JSON object in the app's private files directory; hands on to the app's
 * own save-file helper (unkeyed, written atomically).
 */
public class SaveFileHelper {

    /** Returns null when nothing is saved under the name or the file is not a JSON object. */
    public static JSONObject loadDataAsJSONObject(Context context, String fileName) {
        return com.alvolor.android.lib.savefilehelper.SaveFileHelper.loadDataAsJSONObject(context, fileName);
    }

    /** Writes the object under the name, replacing what was saved. Returns whether it was written. */
    public static boolean save(Context context, String fileName, JSONObject data) {
        return com.alvolor.android.lib.savefilehelper.SaveFileHelper.save(context, fileName, data.toString());
    }
}
