/*
 * Lazily created shared map from SKU id to SKU; setSkus swaps in the caller's map itself, so get
 * and getAll then read that map.
 */
package com.alvolor.sharedlibs.purchasing.amazon;

import java.util.HashMap;
import java.util.Set;

public class MySKU {
	private static MySKU instance;

	private HashMap<String, SKU> skus = null;
	
	public MySKU() {
		skus = new HashMap<>();
	}

	public static MySKU getInstance() {
		if(instance == null) {
			instance = new MySKU();
		}
		
		return instance;
	}
	
	public SKU get(String skuId) {
		return skus.get(skuId);
	}
	
	public Set<String> getAll() {
		return skus.keySet();
	}
	
	public void setSkus(HashMap<String, SKU> skus) {
		this.skus = skus;
	}
}
