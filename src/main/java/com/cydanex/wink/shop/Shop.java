/*
 * Holds one lazily built, shared catalog of four coin packs, each pairing a store SKU with a coin
 * amount, a price and a picture.
 */
package com.cydanex.wink.shop;

import com.cydanex.wink.R;

import java.util.LinkedList;

public class Shop {
	public static LinkedList<ShopItem> catalog;
	
	public static LinkedList<ShopItem> getCatalog() {
		if (catalog == null)
			initializeCatalog();
		return catalog;
	}
	
	/**
	 * Replaces any existing list with a new one; the last two packs share a picture.
	 */
	public static void initializeCatalog()
	{
		catalog = new LinkedList<ShopItem>();
		catalog.add(new ShopItem("coins20", 20, 0.99, R.drawable.coins1));
		catalog.add(new ShopItem("coins50", 50, 1.99, R.drawable.coins2));
		catalog.add(new ShopItem("coins150", 150, 4.99, R.drawable.coins3));
		catalog.add(new ShopItem("coins500", 500, 9.99, R.drawable.coins3));
	}
}
