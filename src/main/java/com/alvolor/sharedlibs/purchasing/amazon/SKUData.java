package com.alvolor.sharedlibs.purchasing.amazon;

/**
 * How many units of a consumable SKU the user holds.
 */
public class SKUData {
	private String sku;
	private int haveQuantity;

	public SKUData(String sku, int haveQuantity) {
		this.sku = sku;
		this.haveQuantity = haveQuantity;
	}

	public String getSKU() {
		return sku;
	}

	public int getHaveQuantity() {
		return haveQuantity;
	}

	/**
	 * Never goes below zero.
	 */
	public void consume(int quantity) {
		haveQuantity = Math.max(0, haveQuantity - quantity);
	}
}
