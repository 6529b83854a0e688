/*
 * Gates the one-time start of the Google Mobile Ads SDK behind two prerequisites on the eagerly
 * created singleton: a context from setContext and a true flag from shouldInitializeAdmob.
 * initializeAdmob can be called any number of times and starts the SDK only on the first call that
 * finds both set. setRDP separately writes a gad_rdp value into the activity's private
 * preferences, once per process.
 */
package com.alvolor.plexiword.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdmobInitializeHelper {
    private static final AdmobInitializeHelper instance = new AdmobInitializeHelper();

    private Context context;
    private boolean initialized = false;
    private boolean shouldInitialize = false;
    private boolean rdpSaved = false;

    public void initializeAdmob() {
        if (!initialized && context != null && shouldInitialize) {
            // The flag is set before the SDK call, so later calls are skipped even while
            // initialization is still running.
            initialized = true;
            MobileAds.initialize(this.context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

                }
            });
        }
    }

    public void setRDP(Activity activity, int rdp) {
        // Only the first value is saved; later calls are ignored even when they pass a different
        // rdp.
        if (this.rdpSaved) {
            return;
        }

        rdpSaved = true;
        SharedPreferences preference = activity.getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("gad_rdp", rdp);
        // apply writes to disk asynchronously, so this method does not wait on storage.
        editor.apply();
    }

    // Static Functions
    public static AdmobInitializeHelper getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void shouldInitializeAdmob(boolean shouldInitialize) {
        this.shouldInitialize = shouldInitialize;
    }
}
