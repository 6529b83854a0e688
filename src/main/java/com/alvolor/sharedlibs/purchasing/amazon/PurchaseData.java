/*
 * Mutable record for one purchase request, created with only its request id; the receipt id, SKU,
 * user, status and fulfillment flag are set later, and AmazonIAPHelper reads it when fulfilling.
 */
package com.alvolor.sharedlibs.purchasing.amazon;

public class PurchaseData {
	
	private String receiptId;
	private String requestId;
	private String sku;
	private String userId;
	private RequestStatus requestStatus;
	/**
	 * Starts false and can only be set to true; no method clears it.
	 */
	private boolean receiptFulfilled;
	
	public PurchaseData(String requestId) {
		this.requestId = requestId;
	}
	
	public String getReceiptId() {
		return receiptId;
	}
	
	public String getRequestId() {
		return requestId;
	}
	
	public RequestStatus getRequestStatus() {
		return requestStatus;
	}
	
	public int getRequestStatusAsInt() {
		// Requires setRequestStatus to have been called first, since requestStatus is null until
		// then.
		return requestStatus.getState();
	}
	
	public String getSKU() {
		return sku;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public boolean isReceiptFulfilled() {
		return receiptFulfilled;
	}

	public void setReceiptFulfilled() {
		this.receiptFulfilled = true;
	}
	
	public void setReceiptId(String receiptId) {
		this.receiptId = receiptId;
	}
	
	public void setRequestStatus(RequestStatus requestStatus) {
		this.requestStatus = requestStatus;
	}
	
	public void setSKU(String sku) {
		this.sku = sku;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// Lists every field; AmazonIAPHelper logs this string at debug level.
		return "PurchaseData [requestId=" + requestId + ", userId=" + userId + ", requestStatus=" + requestStatus
				+ ", receiptId=" + receiptId + ", sku=" + sku + ", receiptFulfilled=" + receiptFulfilled + "]";
	}
	
	
}
