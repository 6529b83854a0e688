/*
 * Wraps the Checkout library's Billing and ActivityCheckout behind one process-wide instance,
 * which the app creates once from its Application and public key. A caller binds an Activity with
 * startCheckout, which creates the ActivityCheckout and connects billing. buy, consume and
 * loadInventory then go through that checkout, and the Activity must forward onActivityResult so a
 * purchase flow can finish. stopCheckout disconnects and drops the checkout, after which those
 * calls only log an error and return. Results reach callers through adapter listeners that wrap
 * the app's own listener interfaces.
 */
package com.alvolor.sharedlibs.purchasing.googleplay.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.purchasing.googleplay.callbacks.InventoryLoadedCallback;
import com.alvolor.sharedlibs.purchasing.googleplay.listeners.ProductConsumeListener;
import com.alvolor.sharedlibs.purchasing.googleplay.listeners.PurchaseListener;
import com.alvolor.sharedlibs.purchasing.googleplay.listeners.custom_listeners.InventoryLoadListener;
import com.alvolor.sharedlibs.purchasing.googleplay.listeners.custom_listeners.ProductConsumptionListener;
import com.alvolor.sharedlibs.purchasing.googleplay.listeners.custom_listeners.ProductPurchaseListener;
import com.alvolor.sharedlibs.purchasing.googleplay.verification.DefaultPurchaseVerifier;
import com.alvolor.sharedlibs.utils.Log;

import java.util.List;
import java.util.concurrent.Executor;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Cache;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.PurchaseVerifier;

public final class BillingHandler {

    private static final String LOG_TAG = "BillingHandler";

    /**
     * Set once by initializeSharedInstance and never cleared; it stays null until that call.
     */
    @Nullable
    private static BillingHandler sharedInstance;

    /**
     * Bound to one Activity between startCheckout and stopCheckout and null outside that window,
     * so every public operation checks it first.
     */
    @Nullable
    private ActivityCheckout checkout;

    @NonNull
    private final Billing billing;

    /**
     * Replaced by the Inventory returned from each loadInventory call.
     */
    @Nullable
    private Inventory inventory;

    /**
     * Returns null, after logging a warning, if initializeSharedInstance has not run yet, so
     * callers must handle null.
     */
    public static @Nullable BillingHandler getSharedInstance(){
        if (sharedInstance == null) {
            Log.w(LOG_TAG, "shared instance is not initialized");
        }
        return sharedInstance;
    }

    public static void initializeSharedInstance(@NonNull Application application, @NonNull String publicKey) {
        Log.i(LOG_TAG, "initializing BillingHandler shared instance");
        // A repeat call is ignored, so the first public key stays in effect even if a different
        // one is passed later.
        if (sharedInstance != null) {
            Log.e(LOG_TAG, "shared instance already initialized");
            return;
        }

        sharedInstance = new BillingHandler(application, publicKey);
        Log.i(LOG_TAG, "BillingHandler initialized");
    }

    /**
     * Billing is given the application context rather than the Context passed in, and the
     * configuration reads the key captured from this constructor's argument.
     */
    private BillingHandler(@NonNull Context context, @NonNull final String publicKey) {
        this.billing = new Billing(context.getApplicationContext(), new Billing.Configuration() {
            @NonNull
            @Override
            public String getPublicKey() {
                return publicKey;
            }

            @Override
            public boolean isAutoConnect() {
                // Returning true turns on the library's auto-connect mode, alongside the explicit
                // connect in startCheckout.
                return true;
            }

            @Nullable
            @Override
            public Cache getCache() {
                // No cache is supplied, so purchase and SKU data are not served from a local
                // cache.
                return null;
            }

            @NonNull
            @Override
            public PurchaseVerifier getPurchaseVerifier() {
                // A new verifier is built on each call, from the same key that getPublicKey
                // returns.
                return new DefaultPurchaseVerifier(getPublicKey());
            }

            @Nullable
            @Override
            public Inventory getFallbackInventory(@NonNull Checkout checkout, @NonNull Executor onLoadExecutor) {
                return null;
            }
        });
    }

    /**
     * Starts an in-app (non-subscription) purchase flow. The result arrives later through
     * PurchaseListener, which depends on onActivityResult being forwarded. If startCheckout has
     * not been called, this only logs, and the caller's listener is never invoked.
     */
    public void buy(@NonNull String productId, @NonNull String developerPayload, @NonNull ProductPurchaseListener purchaseListener) {
        Log.i(LOG_TAG, "Buying product with sku: " + productId);

        if (checkout == null) {
            Log.e(LOG_TAG, "Checkout not initialized");
            return;
        }

        checkout.startPurchaseFlow("inapp", productId, developerPayload, new PurchaseListener(productId, purchaseListener));
    }

    public void consume(@NonNull final String token, @NonNull final String productId, @NonNull final ProductConsumptionListener consumptionListener) {
        Log.i(LOG_TAG, "Consuming product with product id: " + productId);

        if (checkout == null) {
            Log.e(LOG_TAG, "Checkout not initialized");
            return;
        }

        // whenReady defers the consume until the billing service is ready. The log inside runs
        // once the request is issued, not when it succeeds; the outcome arrives separately through
        // ProductConsumeListener.
        checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(@NonNull BillingRequests requests) {
                requests.consume(token, new ProductConsumeListener(productId, consumptionListener));
                Log.i(LOG_TAG, "Product " + productId + " consumed");
            }
        });
    }

    /**
     * Requests all purchases plus the SKU details of the given in-app product ids. The result
     * reaches the caller's listener through InventoryLoadedCallback.
     */
    public void loadInventory(@NonNull List<String> productSkuList, @NonNull InventoryLoadListener inventoryLoadedCallback) {
        Log.i(LOG_TAG, "loading inventory");

        if (checkout == null) {
            Log.e(LOG_TAG, "Checkout not initialized");
            return;
        }

        final Inventory.Request request = Inventory.Request.create()
                .loadAllPurchases()
                .loadSkus("inapp", productSkuList);

        inventory = checkout.loadInventory(request, new InventoryLoadedCallback(inventoryLoadedCallback));
    }

    /**
     * Must be called from the host Activity's onActivityResult, so the checkout can route the
     * purchase-flow result back to the PurchaseListener created in buy.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.i(LOG_TAG, "starting onActivityResult");
        if (checkout == null) {
            Log.e(LOG_TAG, "Checkout is not initialized");
            return;
        }
        checkout.onActivityResult(requestCode, resultCode, data);
        Log.i(LOG_TAG, "onActivityResult complete");
    }

    /**
     * Calling this again replaces the checkout. The old one is stopped first, which also
     * disconnects billing, and then a new one is created for the given Activity.
     */
    public void startCheckout(@NonNull Activity activity){
        Log.i(LOG_TAG, "starting checkout");

        if (checkout != null) {
            Log.e(LOG_TAG, "Checkout already initialized");
            stopCheckout();
        }

        checkout = Checkout.forActivity(activity, billing);
        checkout.start(new Checkout.EmptyListener() {
            @Override
            public void onReady(@NonNull BillingRequests requests) {
                Log.i(LOG_TAG, "checkout ready");
            }
        });

        // Connects explicitly after starting the checkout; stopCheckout disconnects again.
        billing.connect();
        Log.i(LOG_TAG, "checkout started");
    }

    /**
     * Disconnects billing, stops the checkout and then clears the field, so later calls fail the
     * null check instead of reaching a stopped checkout.
     */
    public void stopCheckout() {
        Log.i(LOG_TAG, "stopping checkout");

        if (checkout == null) {
            Log.e(LOG_TAG, "Checkout not initialized");
            return;
        }

        billing.disconnect();
        checkout.stop();
        checkout = null;
        Log.i(LOG_TAG, "checkout stopped");
    }
}
