/*
 * Reads the mediation entry from an ad network info map and returns its last dot-separated
 * segment, logging and returning null when the map or the entry is missing.
 */
package com.alvolor.sharedlibs.kooAds.utils;

import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;

public class AdConstants {
    public static final String KEY_MEDIATION_DATA = "mediation";

    @Nullable
    public static String getMediationAdapter(@Nullable HashMap<String, String> networkInfo)
    {
        Log.d("AdConstants","getMediationAdapter(HashMap<String, String>): executing");

        if( networkInfo == null ) {
            Log.e("AdConstants","getMediationAdapter(HashMap<String, String>): map is null");
            return null;
        }

        String mediation = networkInfo.get(KEY_MEDIATION_DATA);
        if( mediation == null ) {
            Log.e("AdConstants","getMediationAdapter(HashMap<String, String>): mediation is null");
            return null;
        }

        try {
            // Takes everything after the last dot, so "a.b.Adapter" gives "Adapter"; with no dot,
            // lastIndexOf gives -1, the start becomes 0 and the whole string comes back.
            return mediation.substring( mediation.lastIndexOf(".")+1 );
        }
        catch( Exception ex ) {
            Log.e("AdConstants","getMediationAdapter(HashMap<String, String>): "+ex.getMessage());
        }

        return null;
    }
}
