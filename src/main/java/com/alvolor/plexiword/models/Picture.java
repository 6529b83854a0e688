/*
 * Describes one puzzle picture: its key, host, word with a revealed flag, download url, file name
 * and extension, plus an optional decoded Bitmap held only weakly. An entry can be built from a
 * raw map, in which only four of the fields are read, saved back to a map with hashMapValue, and
 * fully copied to and from JSON with toJSON and updateData. PictureListener is the callback shape
 * for reporting, by picture key, whether loading an image succeeded or failed.
 */
package com.alvolor.plexiword.models;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Picture {

    public static final String KEY_KEY = "key";
    public static final String KEY_HOST = "host";
    public static final String KEY_WORD = "word";
    public static final String KEY_WORD_REVEALED = "wordRevealed";
    public static final String KEY_URL = "url";
    public static final String KEY_FILENAME = "filename";
    public static final String KEY_FILE_EXTENSION = "fileExtension";

    @NonNull
    private String key = "";
    @NonNull
    private String host = "";
    @NonNull
    private String word = "";
    private boolean wordRevealed = false;
    @NonNull
    private String url = "";
    @NonNull
    private String fileName = "";
    @NonNull
    private String fileExtension = "";

    /**
     * A WeakReference lets the garbage collector reclaim the bitmap, so getImage can return null
     * even after setImage was called.
     */
    @Nullable
    private WeakReference<Bitmap> image;

    public Picture() {}

    /**
     * Reads only key, url, filename and fileExtension; a missing or non-String value is logged and
     * the field keeps its empty default, so {"key": 5} leaves key as "". host, word and
     * wordRevealed are never read here.
     */
    public Picture(@NonNull HashMap<String, Object> rawValues) {
        Object value;

        value = rawValues.get(KEY_KEY);
        if (!(value instanceof String)) {
            Log.e("Picture", "key is not a string: " + value);
        } else {
            this.key = (String)value;
        }

        value = rawValues.get(KEY_URL);
        if (!(value instanceof String)) {
            Log.e("Picture", "url is not a string: " + value);
        } else {
            this.url = (String)value;
        }

        value = rawValues.get(KEY_FILENAME);
        if (!(value instanceof String)) {
            Log.e("Picture", "filename is not a string: " + value);
        } else {
            this.fileName = (String)value;
        }

        value = rawValues.get(KEY_FILE_EXTENSION);
        if (!(value instanceof String)) {
            Log.e("Picture", "fileExtension is not a string: " + value);
        } else {
            this.fileExtension = (String)value;
        }
    }

    /**
     * Writes six keys but leaves out wordRevealed, and the HashMap constructor reads back only
     * four of them, so host, word and the revealed flag do not survive that round trip.
     */
    @NonNull
    public HashMap<String, Object> hashMapValue() {
        HashMap<String, Object> returnValue = new HashMap<>();
        returnValue.put(KEY_KEY, key);
        returnValue.put(KEY_HOST, host);
        returnValue.put(KEY_WORD, word);
        returnValue.put(KEY_URL, url);
        returnValue.put(KEY_FILENAME, fileName);
        returnValue.put(KEY_FILE_EXTENSION, fileExtension);
        return returnValue;
    }

    @NonNull
    public JSONObject toJSON() throws JSONException {
        JSONObject root = new JSONObject();

        root.put(KEY_KEY, key);
        root.put(KEY_HOST, host);
        root.put(KEY_WORD, word);
        root.put(KEY_WORD_REVEALED, wordRevealed);
        root.put(KEY_URL, url);
        root.put(KEY_FILENAME, fileName);
        root.put(KEY_FILE_EXTENSION, fileExtension);

        return root;
    }

    /**
     * Unlike the map constructor, all seven keys are required: a missing key throws JSONException,
     * and fields assigned before it keep their new values.
     */
    public void updateData(@NonNull JSONObject source) throws JSONException {
        this.key = source.getString(KEY_KEY);
        this.host = source.getString(KEY_HOST);
        this.word = source.getString(KEY_WORD);
        this.wordRevealed = source.getBoolean(KEY_WORD_REVEALED);
        this.url = source.getString(KEY_URL);
        this.fileName = source.getString(KEY_FILENAME);
        this.fileExtension = source.getString(KEY_FILE_EXTENSION);
    }

    @NonNull
    public String getKey() { return key; }

    @NonNull
    public String getHost() {
        return host;
    }

    @NonNull
    public String getWord() {
        return word;
    }

    public boolean isWordRevealed() {
        return wordRevealed;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public String getFileName() {
        return fileName;
    }

    @NonNull
    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * Joins the two parts with no separator added: "cat" and ".png" give "cat.png", while an
     * extension stored without its dot gives "catpng".
     */
    @NonNull
    public String getFullFileName() {
        return getFileName() + getFileExtension();
    }

    @Nullable
    public Bitmap getImage() { return image == null ? null : image.get(); }

    public void setWordRevealed(boolean wordRevealed) {
        this.wordRevealed = wordRevealed;
    }

    /**
     * Replaces any earlier reference, so only the latest bitmap is held.
     */
    public void setImage(@NonNull Bitmap image) {
        this.image = new WeakReference<>(image);
    }

    /**
     * Both callbacks receive the picture key, so a listener that watches several pictures can tell
     * which one finished.
     */
    public interface PictureListener {
        void didLoadImage(@NonNull String pictureKey);
        void didFailLoadingImage(@NonNull String pictureKey);
    }
}
