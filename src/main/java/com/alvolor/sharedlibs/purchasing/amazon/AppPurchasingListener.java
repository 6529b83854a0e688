/*
 * Translates the Amazon purchasing service's response objects into calls on one
 * IAppPurchasingListener, splitting each response by its request status and unwrapping the payload
 * the target method needs. It also pages through purchase updates by requesting more while the
 * service reports further results.
 */
package com.alvolor.sharedlibs.purchasing.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Set;

public class AppPurchasingListener implements PurchasingListener {
	
	/**
	 * Must be set through setListener before the service delivers any response, because each
	 * branch calls it directly.
	 */
	private IAppPurchasingListener listener = null;
	
	@Override
	public void onProductDataResponse(ProductDataResponse productDataResponse) {
		switch (productDataResponse.getRequestStatus()) {
		case SUCCESSFUL:
			final Set<String> unavailableSkus = productDataResponse.getUnavailableSkus();
			if(!unavailableSkus.isEmpty())
			{
				// Unavailable SKUs are reported first, and the product map is still delivered for
				// the same response.
				listener.onProductDataResponseSuccessfulWithUnavailableSkus(unavailableSkus);
			}
			listener.onProductDataResponseSuccessful(productDataResponse.getProductData());
			break;
		case FAILED:
		case NOT_SUPPORTED:
			listener.onProductDataResponseFailed(productDataResponse.getRequestId());
			break;
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		switch (purchaseResponse.getRequestStatus()) {
		case SUCCESSFUL:
			listener.onPurchaseResponseSuccess(purchaseResponse);
			break;
		case ALREADY_PURCHASED:
			listener.onPurchaseResponseAlreadyPurchased(purchaseResponse);
			break;
		case INVALID_SKU:
			listener.onPurchaseResponseInvalidSKU(purchaseResponse);
			break;
		case FAILED:
		case NOT_SUPPORTED:
			listener.onPurchaseResponseFailed(purchaseResponse);
			break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
		switch (purchaseUpdatesResponse.getRequestStatus()) {
		case NOT_SUPPORTED:
		case FAILED:
			// Only the string form of the request id is passed, as the errorStatus argument.
			listener.onPurchaseUpdatesResponseFailed(purchaseUpdatesResponse.getRequestId().toString());
			break;
		case SUCCESSFUL:
			listener.onPurchaseUpdatesResponseSuccessful(purchaseUpdatesResponse.getReceipts());
			
			// Each page of receipts is delivered first; when more exist, another request is sent
			// and the next page arrives in a later call to this method.
			if (purchaseUpdatesResponse.hasMore()) {
				PurchasingService.getPurchaseUpdates(false);
			}
			break;
		}
	}

	@Override
	public void onUserDataResponse(UserDataResponse userDataResponse) {
		switch (userDataResponse.getRequestStatus()) {
		case SUCCESSFUL:
			listener.onUserDataResponseSuccessful(userDataResponse.getUserData());
			break;
		case FAILED:
		case NOT_SUPPORTED:
			listener.onUserDataResponseFailed(userDataResponse.getUserData());
			break;
		}
	}
	
	public void setListener(IAppPurchasingListener listener) {
		this.listener = listener;
	}
}
