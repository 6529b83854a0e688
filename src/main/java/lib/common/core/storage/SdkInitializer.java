/*
 * Every call reaches the preferences through Helpchatter's context. Puts collect in one shared
 * editor until save commits them.
 */
package lib.common.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvolor.helpchatter.Helpchatter;

/**
 * The chat SDK's key-value store (the stored messages, keys hcMsg*), kept in the shared preferences
 * file "helpchatter". Puts are written by save().
 */
public class SdkInitializer {
    /**
     * Created on the first put after a save. Until save runs, getInt and getString read the file
     * and do not see these puts.
     */
    private static SharedPreferences.Editor editor;

    private static SharedPreferences preferences() {
        return Helpchatter.getInstance().getContext().getSharedPreferences("helpchatter", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = preferences().edit();
        }
        return editor;
    }

    public static int getInt(String key) {
        return preferences().getInt(key, 0);
    }

    public static String getString(String key) {
        return preferences().getString(key, null);
    }

    public static void putInt(String key, int value) {
        editor().putInt(key, value);
    }

    public static void putString(String key, String value) {
        editor().putString(key, value);
    }

    public static void save() {
        if (editor != null) {
            // commit writes synchronously on the calling thread. Clearing the field makes the next
            // put start a fresh editor.
            editor.commit();
            editor = null;
        }
    }
}
