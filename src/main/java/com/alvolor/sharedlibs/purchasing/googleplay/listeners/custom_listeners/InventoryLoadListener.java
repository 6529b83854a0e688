/*
 * Interface through which loaded inventory products reach app code, called by
 * InventoryLoadedCallback.
 */
package com.alvolor.sharedlibs.purchasing.googleplay.listeners.custom_listeners;

import androidx.annotation.NonNull;

import org.solovyev.android.checkout.Inventory;

public interface InventoryLoadListener {
    void onInventoryLoaded(@NonNull Inventory.Products inventoryProducts);
}
