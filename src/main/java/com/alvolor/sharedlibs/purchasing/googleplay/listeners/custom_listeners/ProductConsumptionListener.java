/*
 * App-facing outcomes of a consume request, called by ProductConsumeListener with the product id
 * concerned.
 */
package com.alvolor.sharedlibs.purchasing.googleplay.listeners.custom_listeners;

import androidx.annotation.NonNull;

public interface ProductConsumptionListener {
    void onConsumeSucceed(@NonNull String productId, @NonNull String consumeId);
    void onConsumeFailed(@NonNull String productId, @NonNull Exception e);
}
