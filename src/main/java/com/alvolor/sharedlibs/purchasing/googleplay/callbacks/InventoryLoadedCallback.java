/*
 * Adapts the library's inventory callback to the app's InventoryLoadListener and forwards the
 * loaded products unchanged.
 */
package com.alvolor.sharedlibs.purchasing.googleplay.callbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.purchasing.googleplay.listeners.custom_listeners.InventoryLoadListener;
import com.alvolor.sharedlibs.utils.Log;

import org.solovyev.android.checkout.Inventory;

public class InventoryLoadedCallback implements Inventory.Callback {

    private static final String LOG_TAG = "InventoryLoadedCallback";

    @Nullable
    private final InventoryLoadListener listener;

    /**
     * A null listener is allowed, in which case a load only produces a log line.
     */
    public InventoryLoadedCallback(@Nullable InventoryLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoaded(@NonNull Inventory.Products products) {
        if (listener != null) {
            listener.onInventoryLoaded(products);
        }
        Log.i(LOG_TAG, "inventory loaded");
    }
}
