/*
 * Each purchase request is kept as a JSON string under its own key, while a string set lists the
 * request ids so getPurchaseDataByReceiptId can walk them. A request goes SENT to RECEIVED to
 * FULFILLED through newPurchaseData, savePurchaseResponse and setRequestStatusFulfilled, the last
 * two reading the stored record and writing it back. Fulfilled receipt ids sit in a separate set
 * that removePurchaseData leaves alone, and SKU quantities are plain ints. Writes use apply, so
 * they are queued to disk rather than waited on.
 */
package com.alvolor.sharedlibs.purchasing.amazon;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.device.iap.model.PurchaseResponse;
import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the Amazon purchase requests, the current store user, the fulfilled receipts and the SKU
 * quantities in shared preferences, so an unfinished purchase survives a restart.
 */
public class PurchaseDataStorage {
	private static final String PREFS_NAME = "AmazonPurchaseDataStorage";
	private static final String KEY_CURRENT_USER = "currentUser";
	private static final String KEY_REQUEST_IDS = "requestIds";
	private static final String KEY_FULFILLED_RECEIPTS = "fulfilledReceipts";
	/**
	 * Per-entry prefixes: request id 42 is stored under purchase.42 and SKU gems under sku.gems,
	 * beside the fixed keys above in the same file.
	 */
	private static final String PREFIX_PURCHASE = "purchase.";
	private static final String PREFIX_SKU = "sku.";

	private SharedPreferences preferences;

	public PurchaseDataStorage(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	// region : user

	public void saveCurrentUser(String userId) {
		preferences.edit().putString(KEY_CURRENT_USER, userId).apply();
	}

	/**
	 * False while no user has been saved.
	 */
	public boolean isSameAsCurrentUser(String userId) {
		String currentUser = preferences.getString(KEY_CURRENT_USER, null);
		return currentUser != null && currentUser.equals(userId);
	}

	// endregion

	// region : purchase requests

	public Set<String> getAllRequestIds() {
		// Copied because a set returned by getStringSet must not be modified, and savePurchaseData
		// and removePurchaseData change this one before writing it back.
		return new HashSet<>(preferences.getStringSet(KEY_REQUEST_IDS, new HashSet<String>()));
	}

	/**
	 * Stores a request just sent to the store, for the current user, in SENT state.
	 */
	public PurchaseData newPurchaseData(String requestId) {
		PurchaseData purchaseData = new PurchaseData(requestId);
		// Tags the request with whatever saveCurrentUser last stored, or null before any call.
		purchaseData.setUserId(preferences.getString(KEY_CURRENT_USER, null));
		purchaseData.setRequestStatus(RequestStatus.SENT);
		savePurchaseData(purchaseData);
		return purchaseData;
	}

	/**
	 * Adds the receipt of a store answer to its stored request.
	 * @return the updated request, null when the request was not stored
	 */
	public PurchaseData savePurchaseResponse(PurchaseResponse purchaseResponse) {
		// A response for a request never recorded here gives null and nothing is saved.
		PurchaseData purchaseData = getPurchaseData(purchaseResponse.getRequestId().toString());
		if (purchaseData == null) {
			return null;
		}

		purchaseData.setReceiptId(purchaseResponse.getReceipt().getReceiptId());
		purchaseData.setSKU(purchaseResponse.getReceipt().getSku());
		purchaseData.setUserId(purchaseResponse.getUserData().getUserId());
		purchaseData.setRequestStatus(RequestStatus.RECEIVED);
		// Also sets the flag from the receipt set, so a receipt fulfilled before this record held
		// it is reported fulfilled here.
		if (isReceiptFulfilled(purchaseData.getReceiptId())) {
			purchaseData.setReceiptFulfilled();
		}
		savePurchaseData(purchaseData);
		return purchaseData;
	}

	public PurchaseData getPurchaseData(String requestId) {
		String json = preferences.getString(PREFIX_PURCHASE + requestId, null);
		if (json == null) {
			return null;
		}

		try {
			JSONObject object = new JSONObject(json);
			PurchaseData purchaseData = new PurchaseData(requestId);
			// Null fields are never written, since JSONObject.put with a null value removes the
			// key, so a missing key reads back as the null fallback.
			purchaseData.setUserId(object.optString("userId", null));
			purchaseData.setReceiptId(object.optString("receiptId", null));
			purchaseData.setSKU(object.optString("sku", null));
			// A missing status makes getString throw and an unknown name makes valueOf throw; both
			// land in the catch, so an unreadable entry returns null like an absent one.
			purchaseData.setRequestStatus(RequestStatus.valueOf(object.getString("requestStatus")));
			if (object.optBoolean("receiptFulfilled")) {
				purchaseData.setReceiptFulfilled();
			}
			return purchaseData;
		} catch (JSONException | IllegalArgumentException e) {
			Log.e(Constants.TAG, "unreadable purchase data for requestId " + requestId, e);
			return null;
		}
	}

	public PurchaseData getPurchaseDataByReceiptId(String receiptId) {
		if (receiptId == null) {
			return null;
		}

		// Parses every stored request in turn; the first with a matching receipt wins and
		// unreadable entries are skipped.
		for (String requestId : getAllRequestIds()) {
			PurchaseData purchaseData = getPurchaseData(requestId);
			if (purchaseData != null && receiptId.equals(purchaseData.getReceiptId())) {
				return purchaseData;
			}
		}
		return null;
	}

	public boolean isRequestStateSent(String requestId) {
		PurchaseData purchaseData = getPurchaseData(requestId);
		return purchaseData != null && purchaseData.getRequestStatus() == RequestStatus.SENT;
	}

	public void setRequestStatusFulfilled(String requestId) {
		PurchaseData purchaseData = getPurchaseData(requestId);
		if (purchaseData != null) {
			purchaseData.setRequestStatus(RequestStatus.FULFILLED);
			savePurchaseData(purchaseData);
		}
	}

	public void removePurchaseData(String requestId) {
		Set<String> requestIds = getAllRequestIds();
		// Removing an id that is not stored leaves the set as it was; fulfilled receipts are kept.
		requestIds.remove(requestId);
		preferences.edit()
				.remove(PREFIX_PURCHASE + requestId)
				.putStringSet(KEY_REQUEST_IDS, requestIds)
				.apply();
	}

	private void savePurchaseData(PurchaseData purchaseData) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", purchaseData.getUserId());
			object.put("receiptId", purchaseData.getReceiptId());
			object.put("sku", purchaseData.getSKU());
			// Stored by enum name for valueOf to read back; getState's number is not stored.
			object.put("requestStatus", purchaseData.getRequestStatus().name());
			object.put("receiptFulfilled", purchaseData.isReceiptFulfilled());
		} catch (JSONException e) {
			Log.e(Constants.TAG, "cannot store purchase data " + purchaseData, e);
			return;
		}

		// The JSON and the id set go in one edit, so an id is listed together with its entry.
		Set<String> requestIds = getAllRequestIds();
		requestIds.add(purchaseData.getRequestId());
		preferences.edit()
				.putString(PREFIX_PURCHASE + purchaseData.getRequestId(), object.toString())
				.putStringSet(KEY_REQUEST_IDS, requestIds)
				.apply();
	}

	// endregion

	// region : receipts

	/**
	 * A fulfilled receipt stays known after its request is removed, so it is not fulfilled twice.
	 */
	public boolean isReceiptFulfilled(String receiptId) {
		return preferences.getStringSet(KEY_FULFILLED_RECEIPTS, new HashSet<String>()).contains(receiptId);
	}

	public void setReceiptFulfilled(String receiptId) {
		// Copied before adding, since the stored set must not be modified in place.
		Set<String> receipts = new HashSet<>(preferences.getStringSet(KEY_FULFILLED_RECEIPTS, new HashSet<String>()));
		receipts.add(receiptId);
		preferences.edit().putStringSet(KEY_FULFILLED_RECEIPTS, receipts).apply();

		// The receipt set is written first and stays even when no stored request holds the
		// receipt.
		PurchaseData purchaseData = getPurchaseDataByReceiptId(receiptId);
		if (purchaseData != null) {
			purchaseData.setReceiptFulfilled();
			savePurchaseData(purchaseData);
		}
	}

	// endregion

	// region : SKUs

	public SKUData getSKUData(String sku) {
		// A SKU never saved reads as 0 units.
		return new SKUData(sku, preferences.getInt(PREFIX_SKU + sku, 0));
	}

	public void saveSKUData(SKUData skuData) {
		// Replaces the stored quantity rather than adding to it.
		preferences.edit().putInt(PREFIX_SKU + skuData.getSKU(), skuData.getHaveQuantity()).apply();
	}

	// endregion
}
