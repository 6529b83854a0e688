package com.alvolor.sharedlibs;

import android.content.Context;
import android.os.Environment;

import com.alvolor.sharedlibs.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Storage folders and plain file writes. Private folders belong to the app; Public ones are the
 * shared external storage.
 */
public class KaFileManager {

    private static final String TAG = "KaFileManager";

    public enum FilePermission { Private, Public }

    /**
     * The external storage folder when external storage is mounted (the app's own one for
     * Private), otherwise the app's internal files folder.
     */
    public File getAvailableStorageDir(Context context, FilePermission permission) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = (permission == FilePermission.Private)
                    ? context.getExternalFilesDir(null)
                    : Environment.getExternalStorageDirectory();
            if (dir != null)
                return dir;
        }
        return context.getFilesDir();
    }

    /**
     * Path of the app's internal files folder.
     */
    public String getInternalRootDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Writes data to file, creating its parent folders; false when the write fails.
     */
    public boolean write(byte[] data, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs())
            return false;
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + file.getAbsolutePath(), e);
            return false;
        }
    }

    /**
     * Writes data to dir/fileName on external storage; false when it is not mounted or the write
     * fails. Public files are made readable by all.
     */
    public boolean writeOnExternal(Context context, byte[] data, String dir, FilePermission permission, String fileName) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return false;
        File file = new File(dir, fileName);
        if (!write(data, file))
            return false;
        if (permission == FilePermission.Public)
            file.setReadable(true, false);
        return true;
    }
}
