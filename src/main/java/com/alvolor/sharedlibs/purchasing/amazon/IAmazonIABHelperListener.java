/*
 * Receives consume and purchase outcomes; AmazonIAPHelper passes the receipt id as the second
 * argument of onPurchaseSucceed.
 */
package com.alvolor.sharedlibs.purchasing.amazon;

public interface IAmazonIABHelperListener {
	void onConsumeFailed(String sku, String errorMessage);
	void onConsumeSuccessful(String sku);
	void onPurchaseFailed(String sku, String errorMessage);
	void onPurchaseSucceed(String sku, String purchaseData);
}
