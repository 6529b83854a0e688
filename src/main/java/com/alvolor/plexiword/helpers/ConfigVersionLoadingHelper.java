/*
 * Decides whether the binary config should be used and persists that choice in UserDefaults under
 * shouldUseBinary. The flag is set during construction and cleared by onSuccessCacheConfig.
 */
package com.alvolor.plexiword.helpers;

import android.content.Context;

import com.alvolor.plexiword.lib.UserDefaults;

public class ConfigVersionLoadingHelper {
    private boolean useBinary = false;

    private Context context;

    public ConfigVersionLoadingHelper(Context context) {
        this.context = context;

        loadBinaryFlag();
    }

    private void loadBinaryFlag() {
        // check to see if we should use binary this time, and the following time.
        if (hasVersionMismatch()) {
            // A version mismatch forces true and persists it, so later launches also use binary
            // until a cache succeeds.
            useBinary = true;
            UserDefaults.putBoolean(context, "shouldUseBinary", true);
        } else {
            // With no stored value the default is true.
            useBinary = UserDefaults.getBooleanWithDefault(context, "shouldUseBinary", true);
        }
    }

    public void onSuccessCacheConfig() {
        // Clears both the in-memory flag and the persisted one.
        useBinary = false;
        UserDefaults.putBoolean(context, "shouldUseBinary", false);
    }

    private boolean hasVersionMismatch() {
        return VersionMismatchChecker.checkVersionCode(context, true);
    }

    public boolean shouldUseBinaryConfig() {
        return useBinary;
    }
}
