package com.alvolor.plexiword.imagemanager;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Knows the pictures that ship with the app: the files in the app's assets, the same place
 * PlexiwordImageHandler loads them from by file name.
 */
public class BinaryManager {
    private Context context;

    public BinaryManager(Context context) {
        this.context = context;
    }

    /**
     * True when a file of that name is among the app's assets.
     */
    public boolean isImageAvailable(String fileName) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            inputStream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
