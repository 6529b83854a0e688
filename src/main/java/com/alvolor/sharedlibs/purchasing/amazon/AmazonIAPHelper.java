/*
 * Connects the Amazon in-app purchasing service to an IAmazonIABHelperListener, keeping
 * per-request purchase records, the current user and fulfillment flags in PurchaseDataStorage. The
 * constructor registers an AppPurchasingListener that routes every service response back into the
 * IAppPurchasingListener methods here. purchase() creates a stored record keyed by request id;
 * purchase responses for any other user are dropped, and the rest are saved or looked up, then
 * dispatched by product type, where consumables are fulfilled once per receipt. handleOnResume
 * fetches user data, whose response saves the user and asks for purchase updates. setListener must
 * come before any callback, and setDefaultSkus must come before handleOnStart.
 */
package com.alvolor.sharedlibs.purchasing.amazon;

import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.alvolor.sharedlibs.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AmazonIAPHelper implements IAppPurchasingListener {
	private IAmazonIABHelperListener listener;
	/**
	 * SKUs requested by handleOnStart; null until setDefaultSkus is called.
	 */
	private Set<String> defaultSkus;
	/**
	 * Created on first use and replaced with the keys of each successful product data response.
	 */
	private List<String> validSkus;
	
	private PurchaseDataStorage purchaseStorage = null;
	
	public AmazonIAPHelper(Context context) {
		purchaseStorage = new PurchaseDataStorage(context);
		
		AppPurchasingListener purchasingListener = new AppPurchasingListener();
		purchasingListener.setListener(this);
		// After this, service responses arrive in the AppPurchasingListener callbacks, which
		// forward them to this object.
		PurchasingService.registerListener(context, purchasingListener);
	}
	
	// region : private methods
	
	/**
	 * Fullfill a purchase.
	 * 
	 * Marks the receipt and the request as fulfilled in storage, 
	 * notifies fulfillment with Amazon IAP and lastly dispatches purchaseSucceed.
	 * 
	 * @param purchaseData {@link PurchaseData}
	 */
	private void fulfillPurchase(PurchaseData purchaseData) {
        // Any Throwable from storage, the service or the listener is caught and dropped, so the
        // steps after a failing one do not run.
        try {
        	// make sure this is saved so we do not try fulfill it again
        	// until we get another receipt for the purchase.
        	purchaseStorage.setReceiptFulfilled(purchaseData.getReceiptId());
        	purchaseStorage.setRequestStatusFulfilled(purchaseData.getRequestId());
        	PurchasingService.notifyFulfillment(purchaseData.getReceiptId(), FulfillmentResult.FULFILLED);
        	listener.onPurchaseSucceed(purchaseData.getSKU(), purchaseData.getReceiptId());
        } catch (Throwable e) {}
	}
	
	/**
	 * Dispatch to the correct method given the item type.
	 * @param {@link PurchaseData} instance
	 * @param {@link Receipt} instance
	 */
	private void dispatchByProductType(PurchaseData purchaseData, Receipt receipt) {
		// The CONSUMABLE branch works from the stored PurchaseData, while the other two branches
		// work from the receipt.
		switch(receipt.getProductType()) {
		case ENTITLED:
			handleEntitled(receipt);
			break;
		case CONSUMABLE:
			handleConsumable(purchaseData);
			break;
		case SUBSCRIPTION:
			handleSubscription(receipt);
			break;
		}
	}
	
	private void handleConsumable(PurchaseData purchaseData) {
		// A null purchaseData, which the purchase updates path can pass, throws inside this try
		// and is absorbed, so nothing happens for that receipt.
		try {
			String receiptId;
			boolean isPurchaseFullfilled;
			
			receiptId = purchaseData.getReceiptId();
			
			if (!isReceiptValid(receiptId))
				return;
			
			isPurchaseFullfilled = purchaseStorage.isReceiptFulfilled(receiptId);
			
			// A receipt already marked fulfilled is only confirmed to the service again, so a
			// receipt replayed by purchase updates does not reach the listener twice.
			if (isPurchaseFullfilled) {
				PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
			} else {
				fulfillPurchase(purchaseData);
			}
			
		} catch (Throwable e) {
			
		}
	}
	
	private boolean isSameUser(String userId) {
		// Callers return early when this is false, before they touch storage or the listener.
		return purchaseStorage.isSameAsCurrentUser(userId);
	}
	
	// TAG: for later
	private void handleEntitled(Receipt receipt) {
		
	}
	
	// TAG: for later
	private void handleSubscription(Receipt receipt) {
		
	}
	
	private boolean isReceiptValid(String receiptId) {
		// work in progress

		return true;
	}
	
	// endregion
	
	// region : public methods
	
	public void consume(String sku) {
		// work in progress
		
		SKUData skuData = purchaseStorage.getSKUData(sku);
		// Quantity drops by one only when it is positive, so 2 becomes 1 and is saved; at 0
		// nothing is saved, yet success is still reported on the next line.
		if(skuData.getHaveQuantity() > 0) {
			skuData.consume(1);
			purchaseStorage.saveSKUData(skuData);
		}
		listener.onConsumeSuccessful(sku);
	}
	
	public List<String> getAllValidSkus() {
		if(validSkus == null) {
			validSkus = new ArrayList<>();
		}
		
		// The live list is returned, so a caller's changes alter what later calls see.
		return validSkus;
	}
	
	public void handleOnResume() {
		final String TAG = "KindleStoreManager";
		
		Log.i(TAG, "handleOnResume: call getUserData");
		// User data is requested first; its success handler saves the user and asks for purchase
		// updates again.
		PurchasingService.getUserData();
		PurchasingService.getPurchaseUpdates(false);
	}
	
	public void handleOnStart() {
		final String TAG = "KindleStoreManager";
		
		Log.i(TAG, "handleOnStart: call getProductData for skus: " + defaultSkus);
		// Passes defaultSkus as it is, so setDefaultSkus must have been called first.
		PurchasingService.getProductData(defaultSkus);
	}
	
	@Override
	public void onProductDataResponseSuccessful(Map<String, Product> data) {
		final String TAG = "KindleStoreManager";
		
		Log.i(TAG, "onProductDataResponseSuccessful");
		
		// Clearing before adding makes the list match exactly the product keys of this response.
		getAllValidSkus().clear();
		getAllValidSkus().addAll(data.keySet());
	}

	@Override
	public void onProductDataResponseSuccessfulWithUnavailableSkus(Set<String> unavailableSkus) {
		final String TAG = "KindleStoreManager";
		
		Log.i(TAG, "onProductDataResponseSuccessfulWithUnavailableSkus");
		
		// work in progress
	}
	
	@Override
	public void onPurchaseResponseAlreadyPurchased(PurchaseResponse purchaseResponse) {
		final String TAG = "KindleStoreManager";

		String requestId = purchaseResponse.getRequestId().toString();
		PurchaseData purchaseData;
		
		// Checked before the stored record is read or removed, so another user's response leaves
		// storage untouched.
		if(!isSameUser(purchaseResponse.getUserData().getUserId()))
			return;
        
		Log.i(TAG, "onPurchaseResponseAlreadyPurchased: for userId (" + purchaseResponse.getUserData().getUserId() + ") sku (" + purchaseResponse.getReceipt().getSku() + ")");
		
		// remove the request id from list
		purchaseData = purchaseStorage.getPurchaseData(requestId);
		// The record is read before removal so that dispatch can still use it after the stored
		// copy is gone.
		purchaseStorage.removePurchaseData(requestId);
		
		dispatchByProductType(purchaseData, purchaseResponse.getReceipt());
	}

	@Override
	public void onPurchaseResponseFailed(PurchaseResponse purchaseResponse) {
		String requestId = purchaseResponse.getRequestId().toString();
		
		if(!isSameUser(purchaseResponse.getUserData().getUserId()))
			return;
		
		purchaseStorage.removePurchaseData(requestId);
		
		// FAILED and NOT_SUPPORTED both arrive here and report an empty message, unlike the
		// invalid SKU case.
		listener.onPurchaseFailed(purchaseResponse.getReceipt().getSku(), "");
	}

	@Override
	public void onPurchaseResponseInvalidSKU(PurchaseResponse purchaseResponse) {
		String requestId = purchaseResponse.getRequestId().toString();
		
		if(!isSameUser(purchaseResponse.getUserData().getUserId()))
			return;
		
		purchaseStorage.removePurchaseData(requestId);
		
		listener.onPurchaseFailed(purchaseResponse.getReceipt().getSku(), "Invalid sku.");
	}
			
	@Override
	public void onPurchaseResponseSuccess(PurchaseResponse purchaseResponse) {
		final String TAG = "KindleStoreManager";
		
		// This log line reads the user and receipt before the user check, so it runs for every
		// successful response.
		Log.i(TAG, "onPurchaseResponseSuccess: for userId (" + purchaseResponse.getUserData().getUserId() + ") sku (" + purchaseResponse.getReceipt().getSku() + ")");
		
		PurchaseData purchaseData;
		
		if(!isSameUser(purchaseResponse.getUserData().getUserId()))
			return;
		
		purchaseData = purchaseStorage.savePurchaseResponse(purchaseResponse);
		// A null result ends handling with no dispatch and no listener call.
		if(purchaseData == null)
			return;
		
		
		dispatchByProductType(purchaseData, purchaseResponse.getReceipt());
	}

	// On failure the purchase updates request is sent again.
	@Override
	public void onPurchaseUpdatesResponseFailed(String errorStatus) {
		final String TAG = "KindleStoreManager";

		Log.i(TAG, "onPurchaseUpdatesResponseFailed: for requestId (" + errorStatus + ")");
		PurchasingService.getPurchaseUpdates(false);
	}

	@Override
	public void onPurchaseUpdatesResponseSuccessful(List<Receipt> purchaseUpdatesList) {
		for (Receipt receipt : purchaseUpdatesList) {
			// Looked up by receipt id, because the loop only has the receipt; the record goes to
			// the consumable branch unchanged.
			PurchaseData purchaseData = purchaseStorage.getPurchaseDataByReceiptId(receipt.getReceiptId());
			
			dispatchByProductType(purchaseData, receipt);
		}
	}
	
	@Override
	public void onUserDataResponseFailed(UserData userData) {
		final String TAG = "KindleStoreManager";

		Log.i(TAG, "onUserDataResponseFailed for requestId (" + userData.getUserId() + ")");
	}
	
	@Override
	public void onUserDataResponseSuccessful(UserData userData) {
		final String TAG = "KindleStoreManager";

		// save the current user
		purchaseStorage.saveCurrentUser(userData.getUserId());
		// request the purchase updates
		PurchasingService.getPurchaseUpdates(false);

		Log.i(TAG, "onUserDataResponseSuccessful: update display based on current userId");

		// iterate through all the request ids saved locally
		Set<String> requestIds = purchaseStorage.getAllRequestIds();
		// Each saved request id is checked; missing records and requests still in SENT state are
		// skipped.
		Log.i(TAG, "onUserDataResponseSuccessful: (" + requestIds.size() + ") saved requestIds");
        for(String requestId : requestIds) {
        	PurchaseData purchaseData = purchaseStorage.getPurchaseData(requestId);
        	
        	if(purchaseData == null) {
        		Log.i(TAG, "onUserDataResponseSuccessful: could NOT find purchaseData for requestId (" + requestId + "), skipping");
        		continue;
        	}
        	
        	if(purchaseStorage.isRequestStateSent(requestId)) {
        		Log.i(TAG, "onUserDataResponseSuccessful: have not received purchase response for requestId still in SENT status: requestId (" + requestId + "), skipping");
        		continue;
        	}
        	
        	Log.d(TAG, "onUserDataResponseSuccessful: requestId (" + requestId + ") " + purchaseData.toString());
        	
        	// check if purchase needs to be fulfilled
            if(!purchaseData.isReceiptFulfilled()) {
               	// On this path unfulfilled records are only marked fulfilled in storage; the
               	// service is not notified and the listener is not called.
               	Log.i(TAG, "onUserDataResponseSuccessful: receiptId (" + purchaseData.getReceiptId() + ") was NOT fulfilled, fulfilling purchase now");
               	
               	purchaseStorage.setReceiptFulfilled(purchaseData.getReceiptId());
               	purchaseStorage.setRequestStatusFulfilled(requestId);
               	continue;
            } else {
               	// have we handled the sku already?
               	Log.i(TAG, "onUserDataResponseSuccessful: for receiptId (" + purchaseData.getReceiptId() + ") call fulfillSKU on SKU: " + purchaseData.getSKU());
            }
        }
	}

	public void purchase(String sku) {
		final String TAG = "KindleStoreManager";
		
		// The service starts the purchase and returns a request id; the record saved under its
		// string form is what later purchase responses use.
		RequestId requestId = PurchasingService.purchase(sku);
		PurchaseData purchaseData = purchaseStorage.newPurchaseData(requestId.toString());
		
		Log.i(TAG, "purchase: requestId (" + requestId.toString() + ") requestStatus (" + purchaseData.getRequestStatus() + ")");
	}
	
	public void setDefaultSkus(Set<String> defaultSkus) {
		this.defaultSkus = defaultSkus;
	}
	
	public void setListener (IAmazonIABHelperListener listener) {
		// Used without null checks by the fulfillment, consume and failure paths, so it must be
		// set before any of those run.
		this.listener = listener;
	}
	
	@Override
	public void onProductDataResponseFailed(RequestId requestId) {
		final String TAG = "KindleStoreManager";

		Log.i(TAG, "onProductDataResponseFailed: for requestId (" + requestId + ")");
	}

	// endregion
	
}
