package com.alvolor.sharedlibs.purchasing.amazon;

/**
 * A product of the Amazon store, known by its SKU id.
 */
public class SKU {
	private String sku;

	public SKU(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
