/*
 * Static key-value store over one SharedPreferences file and one shared editor, both opened by
 * init. Getters read the file directly, while put, remove and clear only stage changes on the
 * editor. synchronize() commits those staged changes on the calling thread, and putBundle applies
 * its own write at once, which also applies anything already staged. Bundles are stored as a JSON
 * object string and read back with every value as a string. init must run before any other call,
 * because every method uses the static fields without checks.
 */
package com.alvolor.sharedlibs.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.utils.Log;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserDefaults is a class to set and get data. It also take care of the flushing of the data.
 * It serves the same purpose than the user defaults on iOS.
 */

public final class UserDefaults {

    // *****************************************************************************************************************
    // region Private Members

    private static SharedPreferences _data;
    /**
     * Created once alongside _data and reused, so edits staged by separate calls pile up until the
     * next commit or apply.
     */
    private static SharedPreferences.Editor _editor;

    // endregion

    // *****************************************************************************************************************
    // region Initialization

    public static void init(@NonNull Context context) {
        init(context, "plexiword_pref");
    }

    public static void init(@NonNull Context context, @NonNull String appName) {

        // Only the first call opens a file; later calls keep the existing preferences even when
        // they pass a different name.
        if (_data == null || _editor == null) {
            _data = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
            _editor = _data.edit();
        }
    }

    // endregion

    // *****************************************************************************************************************
    // region Methods

    public static void clear() {
        _editor.clear();
    }

    public static boolean contains(String key) {
        return _data.contains(key);
    }

    public static boolean getBoolean(@NonNull String key) {
        return _data.getBoolean(key, false);
    }

    public static boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return _data.getBoolean(key, defaultValue);
    }

    public static Bundle getBundle(String key) {

        // A missing key yields the empty string, which JSONObject rejects, so an absent bundle
        // returns null rather than an empty Bundle.
        String jsonString = _data.getString(key, "");
        Bundle bundle = new Bundle();
        JSONObject json;

        try {
            json = new JSONObject(jsonString);
            Iterator iter = json.keys();

            while (iter.hasNext()) {
                String keyName = (String) iter.next();
                // getString converts any JSON value to text, so a number 3 saved by putBundle
                // comes back as the string "3".
                String value = json.getString(keyName);
                bundle.putString(keyName, value);
            }
        } catch (JSONException ex) {
            Log.e("UserDefaults", "getMap " + ex.getMessage());
            return null;
        }

        return bundle;
    }

    public static float getFloat(@NonNull String key) {
        return _data.getFloat(key, 0.f);
    }

    public static int getInt(@NonNull String key) {
        return _data.getInt(key, 0);
    }

    public static long getLong(@NonNull String key) {
        return _data.getLong(key, 0);
    }

    @Nullable
    public static String getString(@NonNull String key) {
        return _data.getString(key, null);
    }

    @Nullable
    public static Set<String> getStringSet(@NonNull String key) {
        return _data.getStringSet(key, null);
    }

    public static void putBoolean(@NonNull String key, boolean value) {
        _editor.putBoolean(key, value);
    }

    public static void putBundle(@NonNull String key, Bundle bundle) {

        JSONObject json = new JSONObject();

        try {

            for (String bundleKey : bundle.keySet()) {
                // A JSONException from put, for example for a NaN double, aborts the whole save
                // and leaves the stored key unchanged.
                json.put(bundleKey, bundle.get(bundleKey));
            }

        } catch (JSONException ex) {
            Log.e("UserDefaults", "putMap " + ex.getMessage());
            return;
        }

        String strRepresentation = json.toString();

        _editor.putString(key, strRepresentation);
        // apply writes asynchronously and also flushes any other staged puts, unlike the plain put
        // methods, which wait for synchronize().
        _editor.apply();
    }

    public static void putFloat(@NonNull String key, float value) {
        _editor.putFloat(key, value);
    }

    public static void putInt(@NonNull String key, int value) {
        _editor.putInt(key, value);
    }

    public static void putLong(@NonNull String key, long value) {
        _editor.putLong(key, value);
    }

    public static void putString(@NonNull String key, @NonNull String value) {
        _editor.putString(key, value);
    }

    public static void putStringSet(@NonNull String key, @NonNull Set<String> value) {
        _editor.putStringSet(key, value);
    }

    public static void remove(@NonNull String key) {
        _editor.remove(key);
    }

    public static void synchronize() {
        // commit writes every staged change to disk on the calling thread and blocks until it is
        // done.
        _editor.commit();
    }

    // endregion
}
