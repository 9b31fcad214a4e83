/*
 * Collects a car plate and a country and registers the user with the server, letting the user opt
 * out of giving a plate. A click on the start button opens a progress dialog kept in
 * Utils.pDialog. With no plate it registers at once; otherwise it first asks the server whether
 * the plate is free and registers only if it is. The dialog is dismissed when the plate turns out
 * to be taken or when the registration reply arrives, and a successful reply hands control to
 * MainActivity.userRegistered. Views and the activity reference are bound in onStart, so every
 * handler relies on onStart having run.
 */
package com.cydanex.wink.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.cydanex.wink.MainActivity;
import com.cydanex.wink.PostCallback;
import com.cydanex.wink.R;
import com.cydanex.wink.Utils;
import com.cydanex.wink.popups.PopUpManager;
import com.cydanex.wink.serverqueries.ServerCommunicator;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationFragment extends Fragment{
	/**
	 * Flipped by the no-plate selector; while true the plate field is disabled and "_anon" is sent
	 * in its place.
	 */
	private boolean noCarPlate = false;
	private MainActivity mainActivity;
	private EditText carPlate;
	private Spinner countryList;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
	        return inflater.inflate(R.layout.registration_form,container,false);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Views are looked up here because getView() only returns the layout after onCreateView;
		// this reruns on every start, rebinding the adapter and both listeners.
		carPlate = (EditText) getView().findViewById(R.id.newUser_carPlateText);
		countryList = (Spinner) getView().findViewById(R.id.countryList);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.country_arrays, R.layout.spinner_text);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countryList.setAdapter(adapter);
		mainActivity = (MainActivity) getActivity();
		setSelectorListener();
		setButtonListener();
	}
	
	private void setSelectorListener(){
		View selector = getView().findViewById(R.id.noCarPlate);
		selector.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Each tap flips the flag, so the selector is a toggle: first tap gives the active
				// background, white text and a disabled field, and a second tap restores all
				// three.
				noCarPlate = !noCarPlate;
				if(noCarPlate){
					view.setBackgroundResource(R.drawable.send_active);
					carPlate.setTextColor(getResources().getColor(R.color.white));
					carPlate.setEnabled(false);
				}else{
					view.setBackgroundResource(R.drawable.send_inactive);
					carPlate.setTextColor(getResources().getColor(R.color.wink_gray));
					carPlate.setEnabled(true);
				}
			}
		});
	}
	
	private void setButtonListener(){
		View start = getView().findViewById(R.id.startWinking);
		start.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The dialog sits in a static field so the server callbacks can dismiss it; it is
				// closed in plateUnavailable or in registerUser's reply.
				Utils.pDialog = ProgressDialog.show(getActivity(), "Registering", "Please wait...");
				if(noCarPlate){
					registerUser();
				}else{
					checkPlate();
				}
			}
		});
	}
	
	private void checkPlate(){
		Bundle postData = new Bundle();
		postData.putString("plate_num", getPlateCode());
		postData.putString("location", getLocation());
		ServerCommunicator.checkPlate(postData, new PostCallback(){
			@Override
			public void onPostResponse(JSONObject result) throws JSONException {
				// Only the exact string "1" counts as available; any other value shows the taken
				// pop-up, and a missing key makes getString throw JSONException.
				if(result.getString("plate_available").equals("1")){
					plateAvailable();
				}else{
					plateUnavailable();
				}
			}
		});
	}

	public void plateAvailable(){
		registerUser();
	}
	
	public void plateUnavailable(){
		Utils.pDialog.dismiss();
		PopUpManager.carplateTakenPopUp(1000);
	}
	
	public String getPlateCode(){
		// With the toggle on this yields "_anon" whatever the field holds; otherwise it is the
		// typed text as entered.
		return noCarPlate? "_anon" : carPlate.getText().toString();
	}
	
	public String getLocation(){
		// Sends the spinner's displayed text, filled from country_arrays in onStart, as the
		// location value.
		return countryList.getSelectedItem().toString();
	}
	
	public void registrationSuccess(){
		mainActivity.userRegistered();
	}
	
	public void registrationFailure(){
		// Only logs; the reply callback has already dismissed the dialog and no pop-up is shown.
		Log.i("Error!","Usuario no registrado!");
	}
	
	public void registerUser(){
		Bundle postData = new Bundle();
		postData.putString("plate_num", getPlateCode());
		postData.putString("location", getLocation());
		ServerCommunicator.registerUser(postData, new PostCallback(){
			@Override
			public void onPostResponse(JSONObject result) throws JSONException {
				// Dismissed before the branch so the dialog closes on both success and failure.
				Utils.pDialog.dismiss();
				if(result.getString("registered").equals("1")){
					registrationSuccess();
				}else{
					registrationFailure();
				}
			}
		});
	}
}
