package com.alvolor.sharedlibs.sessionlogs;

import android.content.Context;

import com.alvolor.sharedlibs.KaObjectSerializer;

import java.util.HashMap;

/**
 * Writes the cached session log requests to a private file, in the form KaSessionLogsDeserializer
 * reads back.
 */
public class KaSessionLogsSerializer {
    public static boolean serialize(Context context, String filename, HashMap<String, HashMap<String, String>> cachedRequests) {
        return KaObjectSerializer.getSharedInstance().serialize(context, filename, cachedRequests);
    }
}
