package com.alvolor.sharedlibs.utils;

import org.json.JSONObject;

/**
 * An object whose state is saved as JSON (getJSON) and restored from it (update). update gets
 * null when there is nothing saved.
 */
public interface JsonIO {
    JSONObject getJSON();

    void update(JSONObject json);
}
