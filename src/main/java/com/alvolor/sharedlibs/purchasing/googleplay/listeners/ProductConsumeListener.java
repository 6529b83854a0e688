/*
 * Adapts the library's result for a consume request to the app's ProductConsumptionListener,
 * tagging each outcome with the product id given at construction.
 */
package com.alvolor.sharedlibs.purchasing.googleplay.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.purchasing.googleplay.listeners.custom_listeners.ProductConsumptionListener;
import com.alvolor.sharedlibs.utils.Log;

import org.solovyev.android.checkout.RequestListener;

public class ProductConsumeListener implements RequestListener<Object> {

    private static final String LOG_TAG = "ProductConsumeListener";

    @NonNull
    private final String productId;

    @Nullable
    private final ProductConsumptionListener listener;

    /**
     * The listener may be null, in which case outcomes are only logged.
     */
    public ProductConsumeListener(@NonNull String productId, @Nullable ProductConsumptionListener listener) {
        this.productId = productId;
        this.listener = listener;
    }

    @Override
    public void onError(int response, @NonNull Exception e) {
        // Only the exception and the product id reach the caller; the numeric response code is
        // logged but not passed on.
        if (listener != null) {
            listener.onConsumeFailed(productId, e);
        }
        Log.e(LOG_TAG, "Product consumption failed: " + response, e);
    }

    @Override
    public void onSuccess(@NonNull Object ignored) {
        // The success result is logged by class name only and is not handed to the caller.
        Log.d(LOG_TAG, ignored.getClass().getName());
        if (listener != null) {
            listener.onConsumeSucceed(productId, "");
        }
        Log.i(LOG_TAG, "Product consumption successful");
    }
}
