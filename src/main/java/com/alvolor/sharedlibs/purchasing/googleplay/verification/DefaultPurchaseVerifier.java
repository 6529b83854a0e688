/*
 * Verifies purchases by handing them to the library's signature-based verifier, which is built
 * once from the app's public key. The only extra behaviour is a log line before and after the
 * call.
 */
package com.alvolor.sharedlibs.purchasing.googleplay.verification;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.utils.Log;

import java.util.List;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.PurchaseVerifier;
import org.solovyev.android.checkout.RequestListener;

public class DefaultPurchaseVerifier implements PurchaseVerifier {

    private static final String LOG_TAG = "DefaultPurchaseVerifier";

    @NonNull
    private final String publicKey;

    @NonNull
    private final PurchaseVerifier signatureVerifier;

    public DefaultPurchaseVerifier(@NonNull String publicKey) {
        this.publicKey = publicKey;
        // The delegate is created once per instance and reused for every verify call.
        this.signatureVerifier = Billing.newPurchaseVerifier(publicKey);
    }

    @Override
    public void verify(@NonNull List<Purchase> purchases, @NonNull RequestListener<List<Purchase>> requestListener) {
        Log.i(LOG_TAG, "verifying purchase");
        // Results come back through requestListener, so the log line after this call only marks
        // that the call returned, not that the purchases passed.
        signatureVerifier.verify(purchases, requestListener);
        Log.i(LOG_TAG, "purchase verified");
    }

}
