/*
 * Lists shop items, each with an icon and text, and gives each a buy button that asks for
 * confirmation before buying. At purchase time the item's callback is set to the CoinsFragment
 * given through setFragment.
 */
package com.cydanex.wink.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydanex.wink.MainActivity;
import com.cydanex.wink.R;
import com.cydanex.wink.Utils;
import com.cydanex.wink.fragments.CoinsFragment;
import com.cydanex.wink.shop.ShopItem;

import java.util.List;

public class ShopAdapter extends WinkAdapter<ShopItem>{
	
	/**
	 * Stays null until setFragment is called. buy receives whatever value it holds at click time.
	 */
	private CoinsFragment fragment;

	public ShopAdapter(Context context, int textViewResourceId,
			List<ShopItem> items) {
		super(context, textViewResourceId, items);
	}
	
	@Override
	protected void setViewListeners(View view,int position){
		// The listener goes on the buy button, not the whole row, so taps elsewhere on the row
		// open no dialog.
		view.findViewById(R.id.buttonBuy).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v){
						Utils.displayDialog(buyDialog(getItem(position)));
					}
				});
	}
	
	public void setFragment(CoinsFragment fragment){
		this.fragment = fragment;
	}
	
	private AlertDialog.Builder buyDialog(final ShopItem item){
		/*
		 * Creating the dialog
		 */
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.getInstance())
			.setTitle("Buy coins")
			.setMessage("Do you want to buy "+item.getAmount()+" coins for US $"+item.getPrice()+"?");
		dialog.setPositiveButton("Buy", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				// The callback is set just before buy, so the item reports to the current
				// fragment.
				item.setCallback(fragment);
				item.buy();
			}
		});
		dialog.setNegativeButton("Cancel", null);
		
		return dialog;
	}

	@Override
	protected View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view;
		// No holder is used here, so findViewById runs on every bind.
		if (convertView == null) {
			view = mInflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}
		
		ShopItem item = getItem(position);
		
		View icon = view.findViewById(R.id.shopItemIcon);
		icon.setBackgroundResource(item.getResource());
		TextView text = (TextView) view.findViewById(R.id.shopItemText);
		text.setText(item.getText());		
		
		
		
		return view;
	}
}
