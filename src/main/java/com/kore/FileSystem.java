package com.kore;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * JSON files on the device. A path without a leading "/" is taken as relative to the app's files
 * directory.
 */
public class FileSystem {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    private static File toFile(String path) {
        if (path.startsWith("/") || context == null) {
            return new File(path);
        }
        return new File(context.getFilesDir(), path);
    }

    /** The files in a folder, oldest name first; an empty array when the folder does not exist. */
    public static File[] getFiles(String dir) {
        File[] files = toFile(dir).listFiles(File::isFile);
        if (files == null) {
            return new File[0];
        }
        java.util.Arrays.sort(files);
        return files;
    }

    /** Writes data as JSON, creating the folders on the way. Returns whether the file was written. */
    public static boolean tryWriteJson(String path, Object data) {
        File file = toFile(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            GsonUtility.gson.toJson(data, writer);
            return true;
        } catch (Exception e) {
            Konsole.e("FileSystem", "write failed: " + path, e);
            file.delete();
            return false;
        }
    }

    /**
     * Reads a JSON file as the given type; with a null type, objects come back as maps and arrays
     * as lists. Returns null when the file is missing or not JSON.
     */
    public static Object tryReadJSON(String path, Type type) {
        File file = toFile(path);
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return GsonUtility.gson.fromJson(reader, type != null ? type : Object.class);
        } catch (Exception e) {
            Konsole.e("FileSystem", "read failed: " + path, e);
            return null;
        }
    }
}
