package com.cydanex.wink.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the store's in-app billing client; it answers unpaid.
 * A purchase fails and the inventory is empty, unless a test has called markPaidForTest(sku):
 * then one purchase of that sku succeeds and stays in the inventory until it is consumed.
 * Every listener is posted to the main looper, so it runs on the main thread after the call returns.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Skus a test has marked paid: one purchase each. */
	private static Set<String> paid = new HashSet<String>();

	/** Purchases bought and not yet consumed, by sku. Kept like the store keeps them. */
	private static Map<String, Purchase> owned = new HashMap<String, Purchase>();

	private Handler handler = new Handler(Looper.getMainLooper());

	public IabHelper(Context context, String base64PublicKey) {
	}

	/**
	 * For tests only: the next purchase of sku is paid.
	 * @param sku sku to mark paid
	 */
	public static void markPaidForTest(String sku) {
		paid.add(sku);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(true, "Billing set up"));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory(owned);
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(true, "Inventory loaded"), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		final Purchase purchase = paid.remove(sku) ? new Purchase(sku) : null;
		if (purchase != null)
			owned.put(sku, purchase);
		handler.post(new Runnable() {
			public void run() {
				if (purchase != null)
					listener.onIabPurchaseFinished(new IabResult(true, "Purchased " + sku), purchase);
				else
					listener.onIabPurchaseFinished(new IabResult(false, "Not paid: " + sku), null);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		owned.remove(purchase.getSku());
		handler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(true, "Consumed " + purchase.getSku()));
			}
		});
	}

	/**
	 * @return false: no purchase flow starts an activity here, so no result is a billing result
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
