package com.alvolor.sharedlibs;

import android.content.Context;

/**
 * Stores an object in a named file of the app's private files and reads it back. serialize
 * returns false and deserialize null when that fails.
 */
public interface ObjectSerializer {
    Object deserialize(Context context, String fileName);

    boolean serialize(Context context, String fileName, Object object);
}
