/*
 * Builds and sends one wink to a car plate. The user picks one of eight emoticons, may toggle a
 * Facebook flag, and sees the price the server quotes for the plate. onStart fills the plate field
 * from carPlateText, where a value starting with "_anon" is shown as "NO CAR" and any preset value
 * locks the field; it then fetches a price and wires the listeners. Every text change and emoticon
 * click calls checkWinkReady, which switches the menu's active WinkButton between its send and
 * normal states. Sending runs getWinkPriceAndSend, then sendWink(int), which posts at once or asks
 * the user to pay first; on success winkSent pops this fragment and refreshes the coin balance.
 * setMenu must be called before the fragment starts, because the listeners and onDestroy use menu.
 */
package com.cydanex.wink.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.cydanex.wink.PostCallback;
import com.cydanex.wink.R;
import com.cydanex.wink.SoundManager;
import com.cydanex.wink.Utils;
import com.cydanex.wink.menu.WinkButton;
import com.cydanex.wink.menu.WinkMenu;
import com.cydanex.wink.popups.PopUpManager;
import com.cydanex.wink.serverqueries.ServerCommunicator;

import org.json.JSONException;
import org.json.JSONObject;

public class NewWinkFragment extends Fragment
{
	private WinkMenu menu;
	private String carPlateText;
	private EditText carPlate;
	/**
	 * View id of the highlighted emoticon, used to clear its background when another one is
	 * picked.
	 */
	private int selectedEmoticonId;
	private boolean sendFacebook;
	/**
	 * Set after a successful send or by interrupt(); onDestroy then skips restoring the menu's
	 * previous button.
	 */
	private boolean interrupted;
	/**
	 * Position 1 to 8 of the chosen emoticon, sent as face_type; 0 means none has been chosen yet.
	 */
	private int selectedEmoticon;

	public void setMenu(WinkMenu menu) {
		this.menu = menu;
	}
	public void setCarPlate(String str) {
		carPlateText = str;
	}
	
	public NewWinkFragment()
	{
		// An empty preset leaves the field editable and blank when onStart runs.
		carPlateText = "";
		interrupted = false;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        return inflater.inflate(R.layout.new_wink, container, false);
    }
	
	@Override
	public void onStart()
	{
		
		super.onStart();
		carPlate = (EditText) getView().findViewById(R.id.newWink_carPlate);
		
		// The field shows "NO CAR", but getCarPlate still returns the "_anon" value, so server
		// requests carry that value.
		if(carPlateText.startsWith("_anon"))
		{
			carPlate.setText("NO CAR");
			carPlate.setEnabled(false);
		}
		else carPlate.setText(carPlateText);
		
		// Any preset plate, anonymous or not, locks the field so the wink can only go to that
		// plate.
		if(carPlateText.length()>0) carPlate.setEnabled(false);
		
		// With "NO CAR" (6 characters) in the field this still requests a price, and the request
		// is sent for the "_anon" value.
		checkWinkPrice();
		
		setFacebookListeners();
		
		setCarPlateListener();
		setIconListeners();
	}

    private void checkWinkPrice()
    {
        // Below 6 characters no request is made, and setPrice(-1) clears the price image.
        if (carPlate.getText().toString().length() >= 6) getWinkPrice();
        else setPrice(-1);
    }

    private void getWinkPrice()
    {
        ServerCommunicator.getWinkPrice(getPlateNumBundle(), new PostCallback()
        {
            @Override
            public void onPostResponse(JSONObject json) throws JSONException
            {
                int price = Integer.parseInt(json.getString("price"));
                setPrice(price);
            }
        });
    }

    public void getWinkPriceAndSend()
    {
        ServerCommunicator.getWinkPrice(getPlateNumBundle(), new PostCallback()
        {
            @Override
            public void onPostResponse(JSONObject json) throws JSONException
            {
                int price = Integer.parseInt(json.getString("price"));
                // The fresh price decides the path: sendWink(int) posts at once when the wink is
                // free, or shows the pay dialog.
                sendWink(price);
            }
        });
    }

    private Bundle getPlateNumBundle()
    {
        Bundle requestData = new Bundle();
        requestData.putString("plate_num", getCarPlate());
        return requestData;
    }
	
	private void setFacebookListeners()
	{
		View btn = getView().findViewById(R.id.sendFacebook);
		// Reset on each start, so the toggle begins off.
		sendFacebook = false;
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(sendFacebook) v.setBackgroundResource(R.drawable.send_inactive);
				else v.setBackgroundResource(R.drawable.send_active);
				sendFacebook = !sendFacebook;
			}
		});
	}

	public void interrupt() {
		interrupted = true;
	}

	@Override
	public void onDestroy()
	{
		if(!interrupted) {
			// Assumes the menu's active button is a WinkButton; leaving without a send hands the
			// active state back to the button that was active before it.
			menu.setActiveButton(
					((WinkButton)(menu.getActiveButton())).getPreviousButton());
		}
		super.onDestroy();
	}

	public int getSelectedEmoticon() { return selectedEmoticon; }
	
	public void sendWink(int price) {
        // Both 0 and -1 send with no dialog; any other price, such as 15, first shows the pay
        // dialog.
        if(price==0 || price==-1)
            sendWink();
        else
            createDialog(price);
    }

    private void sendWink()
    {
        Bundle parameters = new Bundle();
        parameters.putString("plate_num", getCarPlate());
        // face_type is the emoticon position as text, such as "3"; send_facebook is "1" or "0".
        parameters.putString("face_type", "" + getSelectedEmoticon());
        parameters.putString("send_facebook", isSendingFacebook() ? "1" : "0");
        parameters.putString("datetime", Utils.getDateTime());

        ServerCommunicator.sendWink(parameters, new PostCallback()
        {
            @Override
            public void onPostResponse(JSONObject json) throws JSONException
            {
                String sent = json.getString("sent");

                // The shared progress dialog in Utils.pDialog is closed on every reply, before the
                // outcome is shown.
                Utils.pDialog.dismiss();
      
                // "1" means sent to a registered plate, "-1" means sent to a plate with no owner
                // yet, and any other value is reported as a lack of coins.
                if (sent.equals("1"))
                    winkSent(true);
                else if (sent.equals("-1"))
                    winkSent(false);
                else winkNotSent("You don't have enough coins!");
            }
        });
    }

    private void createDialog(int price)
    {
        AlertDialog.Builder winkPriceAlert = new AlertDialog.Builder(getActivity());
        winkPriceAlert.setTitle("Extra Wink");
        winkPriceAlert.setMessage("This person hasn't responded to your last wink, so sending him/her another one costs "+price+" coins.");
        winkPriceAlert.setPositiveButton("Pay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sendWink();
            }});
        winkPriceAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling only closes the progress dialog; nothing is posted.
                Utils.pDialog.dismiss();
            }});
        winkPriceAlert.show();
    }

    public void winkSent(boolean registered)
	{
		if(registered)
		{
			Toast.makeText(getActivity(), "Wink sent!", Toast.LENGTH_LONG).show();
		}
		else
		{
			AlertDialog.Builder errorDialog = new AlertDialog.Builder(getActivity()).setTitle("Unregistered car plate")
					.setMessage("Your wink was sent to an unregistered car plate. It will be visible when the car's owner registers with Wink.")
					.setNeutralButton("Okay", null);
			Utils.displayDialog(errorDialog);
		}
		
		// interrupted is set before the back stack is popped, so onDestroy keeps the menu state
		// that deactivate just set.
		menu.getActiveButton().deactivate();
		interrupted = true;
		Utils.getFragmentManager().popBackStack();

        // The balance comes from the server, since a paid wink has just lowered it.
        ServerCommunicator.getCoins(new PostCallback()
        {
            @Override
            public void onPostResponse(JSONObject json) throws JSONException
            {
                int thisUserCoins = Integer.parseInt(json.getString("coins"));
                Utils.getUsersList().getThisUser().setCoins(thisUserCoins);
                // Under 30 coins, the user is warned with the no-coins pop-up.
                if(thisUserCoins<30)
                    PopUpManager.noCoinsPopUp(1500);
            }
        });
	}

    public void setPrice(int price)
    {
        // Skipped while the fragment is not visible, such as when a price reply arrives after it
        // has been removed.
        if(this.isVisible()) {
            // A price with no image here, such as -1 or 7, leaves 0, which removes the price
            // background.
            int priceImage = 0;
            switch(price)
            {
                case 0 : priceImage = R.drawable.price_free; break;
                case 5 : priceImage = R.drawable.price_5; break;
                case 15 : priceImage = R.drawable.price_15; break;
                case 100 : priceImage = R.drawable.price_100; break;
                case 500 : priceImage = R.drawable.price_500; break;
                case 1500 : priceImage = R.drawable.price_1500; break;
            }
            getView().findViewById(R.id.winkPrice).setBackgroundResource(priceImage);
        }
    }
	
	public void winkNotSent(String error)
	{
		Utils.pDialog.dismiss();
		Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
	}

	private void setCarPlateListener()
	{

		carPlate.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable pText)
			{
				checkWinkReady();
				checkWinkPrice();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

		});
	}
	
	private void setIconListeners()
	{
        final View fragmentView = getView();
        View winkView;
		Context context = fragmentView.getContext();
		// Looks up the ids "wink1" to "wink8" by name; each must exist in the new_wink layout, and
		// the loop index becomes the emoticon position.
		for(int i=1; i<=8; i++)
		{
			final int id = context.getResources().getIdentifier("wink" + i, "id", context.getPackageName());
			final int pos = i;
			winkView = fragmentView.findViewById(id);
			// The built-in click sound is off because SoundManager plays its own select sound on
			// each click.
			winkView.setSoundEffectsEnabled(false);
			winkView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SoundManager.playSound(getActivity(), R.raw.select);
					winkClicked(id, pos);
				}
			});
		}
	}
	
	private void winkClicked(int btn, int pos)
	{
		// The old highlight is cleared only when something was already chosen, since
		// selectedEmoticonId holds no view while selectedEmoticon is 0.
		if(selectedEmoticon!=0) getView().findViewById(selectedEmoticonId).setBackgroundResource(0);
		getView().findViewById(btn).setBackgroundResource(R.drawable.emoticon_selector);
		selectedEmoticonId = btn;
		selectedEmoticon = pos;
		checkWinkReady();
	}
	
	private void checkWinkReady()
	{
		if(carPlateCorrect() && selectedEmoticon!=0)
			((WinkButton) menu.getActiveButton()).setSendState();
		else ((WinkButton) menu.getActiveButton()).setNormalState();
	}
	
	public boolean isSendingFacebook() { return sendFacebook; }
	
	public String getCarPlate()
	{
		// For an anonymous target the "_anon" value is returned, not the "NO CAR" text in the
		// field.
		if(carPlateText.startsWith("_anon")) return carPlateText;
		else return carPlate.getText().toString();
	}

	private boolean carPlateCorrect()
	{
		// Reads as (at least 6 characters and not the user's own plate) or anonymous: "ABC12"
		// fails, the user's own plate fails, and any "_anon" value passes.
		return (getCarPlate().length() >= 6 && !getCarPlate().equals(Utils.getUsersList().getThisUser().getCarPlate())
				|| carPlateText.startsWith("_anon"));
	}
}
