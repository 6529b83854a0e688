package com.kore;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/** Saves and loads a named JSON object in the app's private files directory. */
public class SaveFileHelper {

    /** Returns null when nothing is saved under the name or the file is not a JSON object. */
    public static JSONObject loadDataAsJSONObject(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Konsole.e("SaveFileHelper", "load failed: " + fileName, e);
            return null;
        }
    }

    /** Writes the object under the name, replacing what was saved. Returns whether it was written. */
    public static boolean save(Context context, String fileName, JSONObject data) {
        File file = new File(context.getFilesDir(), fileName);
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Konsole.e("SaveFileHelper", "save failed: " + fileName, e);
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file);
    }
}
