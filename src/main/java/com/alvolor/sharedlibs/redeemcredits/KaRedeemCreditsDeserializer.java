package com.alvolor.sharedlibs.redeemcredits;

import android.content.Context;

import com.alvolor.sharedlibs.KaObjectSerializer;

import java.util.ArrayList;

/**
 * Reads back the hashes that KaRedeemCreditsSerializer wrote. Returns null when the file is
 * missing or holds something else; the callers then start an empty list.
 */
public class KaRedeemCreditsDeserializer {
    @SuppressWarnings("unchecked")
    public static ArrayList<String> deserialize(Context context, String filename) {
        Object object = KaObjectSerializer.getSharedInstance().deserialize(context, filename);
        if (object instanceof ArrayList) {
            return (ArrayList<String>) object;
        }
        return null;
    }
}
