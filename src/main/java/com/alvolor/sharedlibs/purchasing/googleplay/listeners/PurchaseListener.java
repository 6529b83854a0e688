/*
 * Adapts the library's result for a purchase request to the app's ProductPurchaseListener, adding
 * the product id the flow was started for.
 */
package com.alvolor.sharedlibs.purchasing.googleplay.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.purchasing.googleplay.listeners.custom_listeners.ProductPurchaseListener;
import com.alvolor.sharedlibs.utils.Log;

import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Purchase;

public final class PurchaseListener extends EmptyRequestListener<Purchase> {

    private static final String LOG_TAG = "PurchaseListener";

    @NonNull
    private final String productId;

    @Nullable
    private final ProductPurchaseListener listener;

    public PurchaseListener(@NonNull String productId, @Nullable ProductPurchaseListener listener) {
        this.productId = productId;
        this.listener = listener;
    }

    @Override
    public void onError(int response, @NonNull Exception e) {
        // The base class handler runs first, then the caller's listener, and the log comes last.
        super.onError(response, e);
        if (listener != null) {
            // The product id goes into the parameter that ProductPurchaseListener names
            // requestCode.
            listener.onPurchaseFailed(productId, response, e);
        }
        Log.e(LOG_TAG, "Purchase error " + e);
    }

    @Override
    public void onSuccess(@NonNull Purchase purchase) {
        super.onSuccess(purchase);
        if (listener != null) {
            // The second argument is the product id this listener was created with, not a value
            // read from the purchase.
            listener.onPurchaseSucceed(purchase, productId);
        }
        Log.i(LOG_TAG, "Purchase success " + purchase);
    }
}
