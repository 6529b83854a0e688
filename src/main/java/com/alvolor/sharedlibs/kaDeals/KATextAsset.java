package com.alvolor.sharedlibs.kaDeals;

import com.alvolor.sharedlibs.utils.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * A JSON file of a deal's assets; jsonAsset is null when the file cannot be read as a JSON object.
 */
public class KATextAsset {
    public JSONObject jsonAsset;

    public KATextAsset(File file) {
        try {
            jsonAsset = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }
}
