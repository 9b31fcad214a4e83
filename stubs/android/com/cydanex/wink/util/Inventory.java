package com.cydanex.wink.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the store's in-app billing client: the purchases owned and not yet consumed.
 * The stand-in answers unpaid, so it is empty unless a test marked a sku paid and bought it.
 */
public class Inventory {
	private Map<String, Purchase> purchases;

	public Inventory(Map<String, Purchase> purchases) {
		this.purchases = new HashMap<String, Purchase>(purchases);
	}

	/**
	 * @return the owned purchase of sku, or null
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
