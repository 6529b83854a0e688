package com.alvolor.sharedlibs.purchasing.amazon;

/**
 * Where a purchase request stands: sent to the store, answered with a receipt, or fulfilled.
 */
public enum RequestStatus {
	SENT(0),
	RECEIVED(1),
	FULFILLED(2);

	private final int state;

	RequestStatus(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
