package com.alvolor.android.lib.savefilehelper;

import android.content.Context;
import android.util.AtomicFile;

import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Save files in the app's private files folder. A file saved with a key is encrypted with it
 * (AES-GCM, the key's SHA-256 cut to 128 bits, a fresh IV in front of the data), so it reads back
 * only under the same key: under any other key the read gives null. Without a key (null or empty)
 * the text is stored as it is.
 */
public class SaveFileHelper {

    private static final String TAG = "SaveFileHelper";
    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public static boolean save(Context context, String fileName, String data) {
        return save(context, fileName, data, null, true);
    }

    /**
     * Writes data under fileName, encrypted with key when one is given. With atomically the file is
     * replaced only once the whole new content is written, so a failed save keeps the old file.
     */
    public static boolean save(Context context, String fileName, String data, String key, boolean atomically) {
        try {
            byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
            if (hasKey(key))
                bytes = encrypt(bytes, key);

            File file = getFile(context, fileName);
            if (atomically) {
                AtomicFile atomicFile = new AtomicFile(file);
                FileOutputStream out = atomicFile.startWrite();
                try {
                    out.write(bytes);
                    atomicFile.finishWrite(out);
                } catch (IOException e) {
                    atomicFile.failWrite(out);
                    throw e;
                }
            } else {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            return true;
        } catch (IOException | GeneralSecurityException e) {
            Log.e(TAG, "Cannot save " + fileName, e);
            return false;
        }
    }

    public static String loadDataAsString(Context context, String fileName) {
        return loadDataAsString(context, fileName, null);
    }

    /**
     * The saved text, or null when the file is missing or was not saved under this key.
     */
    public static String loadDataAsString(Context context, String fileName, String key) {
        File file = getFile(context, fileName);
        if (!file.exists())
            return null;
        try {
            byte[] bytes = new AtomicFile(file).readFully();
            if (hasKey(key))
                bytes = decrypt(bytes, key);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException | GeneralSecurityException e) {
            Log.e(TAG, "Cannot load " + fileName, e);
            return null;
        }
    }

    /**
     * The saved text parsed as JSON, or null when it is missing or not a JSON object.
     */
    public static JSONObject loadDataAsJSONObject(Context context, String fileName) {
        String data = loadDataAsString(context, fileName);
        if (data == null)
            return null;
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    public static boolean deleteFile(Context context, String fileName) {
        AtomicFile atomicFile = new AtomicFile(getFile(context, fileName));
        atomicFile.delete();
        return !getFile(context, fileName).exists();
    }

    private static File getFile(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName);
    }

    private static boolean hasKey(String key) {
        return key != null && !key.isEmpty();
    }

    private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    private static byte[] encrypt(byte[] plain, String key) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(plain);
        return ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
    }

    private static byte[] decrypt(byte[] stored, String key) throws GeneralSecurityException {
        if (stored.length < IV_LENGTH)
            throw new GeneralSecurityException("Not an encrypted save file");
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, stored, 0, IV_LENGTH));
        return cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH);
    }
}
