package com.alvolor.sharedlibs.redeemcredits;

import android.content.Context;

import com.alvolor.sharedlibs.KaObjectSerializer;

import java.util.ArrayList;

/**
 * Writes the hashes of the redeemed credits to a private file, read back by
 * KaRedeemCreditsDeserializer.
 */
public class KaRedeemCreditsSerializer {
    public static boolean serialize(Context context, String filename, ArrayList<String> hashedCredits) {
        return KaObjectSerializer.getSharedInstance().serialize(context, filename, hashedCredits);
    }
}
