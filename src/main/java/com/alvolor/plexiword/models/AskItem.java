/*
 * Holds one configurable ask option read from a JSON object. The constructor hands the object to
 * update, which can be called again later to refresh the same instance in place. The string
 * getters log an error and return an empty string when a value was never read.
 */
package com.alvolor.plexiword.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AskItem {
    private boolean enabled;
    @Nullable private String image;
    @Nullable private String key;
    @Nullable private String name;
    private int orderInUI;

    public AskItem(@NonNull JSONObject data) {
        update(data);
    }

    @NonNull
    public String getImage() {
        if (image == null) {
            Log.e("AskItem", "Image is null... returning an empty string");
            return "";
        } else {
            return image;
        }
    }

    @NonNull
    public String getKey() {
        if (key == null) {
            Log.e("AskItem", "Key is null... returning an empty string");
            return "";
        } else {
            return key;
        }
    }

    @NonNull
    public String getName() {
        if (name == null) {
            Log.e("AskItem", "Name is null... returning an empty string");
            return "";
        } else {
            return name;
        }
    }

    public void update(@NonNull JSONObject data) {
        try {
            // Keys are read in this order. If one is absent or of the wrong type, the exception
            // skips the rest, so earlier fields take the new values while later ones keep what
            // they had (null, 0 or false on first construction).
            key = data.getString("key");
            name = data.getString("name");
            image = data.getString("image");
            orderInUI = data.getInt("orderInUI");
            // Only the exact string "1" enables the item; "0", "true" or any other text leaves it
            // disabled.
            enabled = "1".equals(data.getString("enable"));
        } catch (JSONException e) {
            Log.e("AskItem", e.getMessage());
        }
    }

    public int getOrderInUI() {
        return orderInUI;
    }

    public boolean isEnabled() { return enabled; }
}
