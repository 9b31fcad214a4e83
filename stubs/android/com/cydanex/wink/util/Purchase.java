package com.cydanex.wink.util;

/**
 * Stands in for the store's in-app billing client: a paid purchase of one sku.
 * The stand-in answers unpaid unless a test marks a sku paid (see IabHelper).
 */
public class Purchase {
	private String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
