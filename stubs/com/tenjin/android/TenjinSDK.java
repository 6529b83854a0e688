/*
 * Stand-in for Tenjin's attribution SDK (com.tenjin.android), which no registry serves; its
 * server is not here either. Only the members the project calls: one instance per API key, and
 * connect, opt-in/out and transactions are logged and sent nowhere.
 */
package com.tenjin.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public final class TenjinSDK {

    private static final String TAG = "TenjinSDK";
    private static final HashMap<String, TenjinSDK> instances = new HashMap<>();

    public enum AppStoreType {
        googleplay
    }

    private TenjinSDK() {
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        TenjinSDK sdk = instances.get(apiKey);
        if (sdk == null) {
            sdk = new TenjinSDK();
            instances.put(apiKey, sdk);
        }
        return sdk;
    }

    public void connect() {
        Log.d(TAG, "connect: no attribution server here");
    }

    public void setAppStore(AppStoreType appStore) {
    }

    public void optIn() {
        Log.d(TAG, "optIn");
    }

    public void optOut() {
        Log.d(TAG, "optOut");
    }

    public void transaction(String productId, String currencyCode, int quantity, double unitPrice,
                            String purchaseData, String dataSignature) {
        Log.d(TAG, "transaction " + productId + " x" + quantity + " " + unitPrice + " " + currencyCode);
    }
}
