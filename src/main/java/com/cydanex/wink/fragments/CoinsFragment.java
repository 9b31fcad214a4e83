/*
 * Shop screen that shows the user's name, picture and coin balance above a catalog of coin packs,
 * and credits packs that have been bought. Each start rebuilds the list, refreshes the balance
 * from the server, and asks the billing helper for owned coin purchases. Each owned purchase is
 * reported to the server and consumed once the server answers with added "1". A successful consume
 * reloads the balance, and that reply updates the user object and the header text.
 */
package com.cydanex.wink.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.wink.MainActivity;
import com.cydanex.wink.PostCallback;
import com.cydanex.wink.R;
import com.cydanex.wink.User;
import com.cydanex.wink.Utils;
import com.cydanex.wink.adapters.ShopAdapter;
import com.cydanex.wink.images.ImageManager;
import com.cydanex.wink.serverqueries.ServerCommunicator;
import com.cydanex.wink.shop.Shop;
import com.cydanex.wink.util.IabHelper;
import com.cydanex.wink.util.IabResult;
import com.cydanex.wink.util.Inventory;
import com.cydanex.wink.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinsFragment extends ListFragment {
	
	private TextView coinsText;
	/**
	 * Cleared by dontAddListHeader so that the next start skips adding the header; onStart then
	 * sets it back to true.
	 */
	private boolean addListHeader = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onStart() {
		super.onStart();
		// Clears the previous adapter; a new one is set after the header and the user data.
		setListAdapter(null);
		
		ListView list = getListView();
		
		list.setFadingEdgeLength(0);
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setDivider(null);
		
		// A list kept from the last start already has its header.
		if (addListHeader && list.getHeaderViewsCount() == 0)
			setListHeader(list);
		else
			addListHeader = true;

		// The header must exist first, because the name and coin fields are looked up inside the
		// list.
		setUserData(list);
		setAdapter();
		list.setSelector(R.color.transparent);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
		
		// Credits any coin packs still owned from earlier purchases, with each product id mapped
		// to its coin amount.
		finishPendingTransactions();

	}
	
	private void finishPendingTransactions() {
		Utils.getIabHelper().queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                    Inventory inv) {

                // A failed inventory query credits nothing; the four product ids are checked
                // independently, so several owned packs are each credited.
                if (result.isSuccess()) {
                	Purchase coins20 = inv.getPurchase("coins20");
                    if (coins20 != null) {
                    	addCoins(coins20, 20);
                    }
                    Purchase coins50 = inv.getPurchase("coins50");
                    if (coins50 != null) {
                    	addCoins(coins50, 50);
                    }
                    Purchase coins150 = inv.getPurchase("coins150");
                    if (coins150 != null) {
                    	addCoins(coins150, 150);
                    }
                    Purchase coins500 = inv.getPurchase("coins500");
                    if (coins500 != null) {
                    	addCoins(coins500, 500);
                    }                
                }
            }
        });
	}
	
	/**
	 * Posts the coin amount as text, e.g. 50 becomes "50". Only an added value of "1" in the reply
	 * goes on to consume the purchase, so a refused credit leaves it owned for the next start.
	 */
	public void addCoins(final Purchase purchase, final Integer coins) {
		Bundle postData = new Bundle();
		postData.putString("coins", coins.toString());
		postData.putString("pass", "YOUR_SERVER_PASS");
		ServerCommunicator.addCoins(postData, new PostCallback() {
			public void onPostResponse(JSONObject response) throws JSONException {
				if (response.getString("added").equals("1")) {
					coinsAdded(purchase);
				}
			}
		});
	}
	
	public void dontAddListHeader() {
		addListHeader = false;
	}
	
	@Override
	public void onDestroyView () {
		super.onDestroyView();
		setListAdapter(null);
	}
	
	private void setAdapter() {
		
		ShopAdapter adapter = new ShopAdapter(getActivity(),R.layout.shop_item, Shop.getCatalog());
		adapter.setFragment(this);
		setListAdapter(adapter);
	}
	
	private void setUserData(View list) {

		User me = Utils.getUsersList().getThisUser();
		View profilePicContainer = getView().findViewById(R.id.profilePic);
		// Starts an asynchronous balance refresh; meanwhile the cached count is shown unless it is
		// -1.
		getCoins();
		coinsText = (TextView) list.findViewById(R.id.coinsText);
		((TextView) list.findViewById(R.id.userName)).setText(me.getFullName());
		if (me.getCoins() != -1)
			coinsText.setText(me.getCoins()+"");
		
		ImageManager.setProfilePicture(profilePicContainer, me, false);
	}
	
	private void setListHeader(ListView list) {
		LinearLayout listHeaderView = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.user_coins, null);
		list.addHeaderView(listHeaderView);
		
		
	}
	
	/**
	 * Applies only while the fragment is visible; the string must parse as an int or parseInt
	 * throws NumberFormatException.
	 */
	public void setCoins(String cns) {
		if (isVisible()) {
			Utils.getUsersList().getThisUser().setCoins(Integer.parseInt(cns));
			((TextView) getView().findViewById(R.id.coinsText)).setText(cns);
		}
	}

	public void coinsAdded(final Purchase purchase) {
        Utils.getIabHelper().consumeAsync(purchase, mConsumeFinishedListener);		
	}
	
    /**
     * A successful consume reloads the balance from the server and shows a toast; a failure is
     * only logged.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {                        
        	if (result.isSuccess()) {
				getCoins();
				Toast.makeText(MainActivity.getInstance(), "Coins added!", Toast.LENGTH_LONG).show();
            }
        	else {
            	Log.d("Wink", "error: "+result.toString());
            }
        }
    };
			
	public void getCoins() {
    	ServerCommunicator.getCoins(new PostCallback() {
			public void onPostResponse(JSONObject response) throws JSONException {
				String cns = response.getString("coins");
				setCoins(cns);
			}
		});
	}
}
