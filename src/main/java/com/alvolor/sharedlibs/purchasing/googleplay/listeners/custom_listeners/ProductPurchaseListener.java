/*
 * App-facing outcomes of a purchase flow. PurchaseListener calls both methods and passes the
 * product id as the String parameter.
 */
package com.alvolor.sharedlibs.purchasing.googleplay.listeners.custom_listeners;

import androidx.annotation.NonNull;

import org.solovyev.android.checkout.Purchase;

public interface ProductPurchaseListener {
    void onPurchaseSucceed(@NonNull Purchase purchase, @NonNull String orderId);
    void onPurchaseFailed(@NonNull String requestCode, int response, @NonNull Exception e);
}
