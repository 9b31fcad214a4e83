/*
 * Describes one purchasable coin pack and runs its in-app purchase. buy() hides the list header on
 * the CoinsFragment given to setCallback and starts the purchase flow with the pack's SKU. The
 * listener then shows an error toast on failure, or credits the pack's coin value through that
 * fragment when the returned SKU matches. setCallback must be called before buy().
 */
package com.cydanex.wink.shop;

import android.util.Log;
import android.widget.Toast;

import com.cydanex.wink.MainActivity;
import com.cydanex.wink.Utils;
import com.cydanex.wink.fragments.CoinsFragment;
import com.cydanex.wink.util.IabHelper;
import com.cydanex.wink.util.IabResult;
import com.cydanex.wink.util.Purchase;

public class ShopItem {
	private int value;
	private double price;
	private String description;
	private String sku; 
	private int pictureResource;
	private CoinsFragment callback;
	
	public ShopItem(String sku, int amount, double price, int pictureResource) {
		this.value = amount;
		this.sku = sku;
		this.price = price;
		// Example: amount 20 and price 0.99 give "20 coins US 0.99".
		this.description = amount + " coins US " + price;
		this.pictureResource = pictureResource;
	}
	
	public int getResource() {
		return pictureResource;
	}
	
	public String getText() {
		return description;
	}
	
	public int getAmount() {
		return value;
	}
	
	public double getPrice() {
		return price;
	}
	
	public void setCallback(CoinsFragment cb) {
		this.callback = cb;
	}
	
	public void buy() {
		callback.dontAddListHeader();
		// 10001 is passed as the request code for this purchase flow.
		Utils.getIabHelper().launchPurchaseFlow(MainActivity.getInstance(), sku, 10001, mPurchaseFinishedListener, "");
	}
	
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
    	= new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, 
	                                      Purchase purchase)
	    {
	    	
	    	if (result.isFailure()) {
	            Toast.makeText(MainActivity.getInstance(), "Error purchasing: " + result.toString(), Toast.LENGTH_LONG).show();
	            return;
	        }      
	        else if (purchase.getSku().equals(sku)) {
	            callback.addCoins(purchase, value);
	        }
	        else 
	        	Log.e("Wink", "Waddafuck happened?");
	      }
	    };
	

}
