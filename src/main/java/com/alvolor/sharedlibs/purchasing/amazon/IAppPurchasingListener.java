/*
 * Callbacks for Amazon purchasing service results, one for each request type and status, fired by
 * AppPurchasingListener and implemented by AmazonIAPHelper.
 */
package com.alvolor.sharedlibs.purchasing.amazon;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IAppPurchasingListener {
	public void onProductDataResponseFailed(RequestId requestId);
	/**
	 * The map's keys are the SKUs the service returned product data for.
	 */
	public void onProductDataResponseSuccessful(Map<String, Product> productDatas);
	public void onProductDataResponseSuccessfulWithUnavailableSkus(Set<String> unavailableSkus);
	public void onPurchaseResponseAlreadyPurchased(PurchaseResponse purchaseResponse);
	public void onPurchaseResponseFailed(PurchaseResponse purchaseResponse);
	public void onPurchaseResponseInvalidSKU(PurchaseResponse purchaseResponse);
	public void onPurchaseResponseSuccess(PurchaseResponse purchaseResponse);
	/**
	 * Despite the parameter name, AppPurchasingListener passes the request id string here.
	 */
	public void onPurchaseUpdatesResponseFailed(String errorStatus);
	public void onPurchaseUpdatesResponseSuccessful(List<Receipt> purchaseUpdatesList);
	/**
	 * Gets the user data from a FAILED or NOT_SUPPORTED response.
	 */
	public void onUserDataResponseFailed(UserData userData);
	public void onUserDataResponseSuccessful(UserData userData);
}
