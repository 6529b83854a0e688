package com.kore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * The shared Gson. Whole numbers read into Object come back as Long (not Double), so values such
 * as at_millis keep their type after a trip through JSON on disk.
 */
public class GsonUtility {
    public static final Gson gson = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();
}
