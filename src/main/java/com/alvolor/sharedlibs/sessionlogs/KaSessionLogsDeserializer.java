/*
 * Reads the KaSessionLogs cache map from an app-private file with Java object deserialization. Any
 * exception, such as a missing file or unreadable data, is logged and turns into a null return,
 * which loadCachedRequests treats as an empty cache.
 */
package com.alvolor.sharedlibs.sessionlogs;

import android.content.Context;

import com.alvolor.sharedlibs.utils.Log;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;

public class KaSessionLogsDeserializer {
    public static HashMap<String, HashMap<String, String>> deserialize(Context context, String filename) {
		try (FileInputStream fis = context.openFileInput(filename)) {
			ObjectInputStream is = new ObjectInputStream(fis);
			@SuppressWarnings("unchecked")
			HashMap<String, HashMap<String, String>> resource = (HashMap<String, HashMap<String, String>>) is.readObject();
			is.close();

			return resource;

		} catch (Exception e) {
			Log.e("KaSsnLogDsrlzr", "KaSessionLogsDeserializer error loading : " + e.getMessage() + e.getStackTrace());
            Log.printStackTrace(e);
		}

		return null;
    }
}
