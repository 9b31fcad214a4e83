/*
 * Settings screen with two actions: logging out of the Facebook session and changing the user's
 * car plate. Logging out takes two steps: the button shows a progress dialog and closes the active
 * session, and the session callback in setUiHelper then calls MainActivity.logOut once the state
 * reports closed. Changing the plate opens a dialog, checks the length locally, posts the new
 * plate, and on success re-keys the current user in the shared UsersList. Listeners are attached
 * in onStart, after the view exists.
 */
package com.cydanex.wink.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.cydanex.wink.MainActivity;
import com.cydanex.wink.PostCallback;
import com.cydanex.wink.R;
import com.cydanex.wink.User;
import com.cydanex.wink.Utils;
import com.cydanex.wink.serverqueries.ServerCommunicator;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionsFragment extends Fragment
{
	private UiLifecycleHelper uiHelper;

	private void setUiHelper()
	{
		uiHelper = new UiLifecycleHelper(getActivity(), new Session.StatusCallback()
		{
			@Override
			public void call(Session session, SessionState state, Exception exception)
			{
                // Runs for every state change this helper reports; only a closed session, as the
                // logout button produces, leads to logOut.
                if (state.isClosed())
                {
                    ((MainActivity)getActivity()).logOut();
                }
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); 
    	// uiHelper must exist before onCreate is forwarded, and every later lifecycle method calls
    	// into it.
    	setUiHelper();
    	uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.settings, container, false);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		setListeners();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	public void setListeners()
	{
		setLogoutListener();
		setChangeCarPlateListener();
	}

    private void setChangeCarPlateListener()
    {
        View changeCarplateButton = getView().findViewById(R.id.button_change_carplate);
        changeCarplateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Utils.displayDialog(changeCarPlateDialog());
            }
        });
    }

    private void setLogoutListener() {
		final Activity activity = getActivity();
		View logoutButton = getView().findViewById(R.id.logoutButton);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// The progress dialog is kept in Utils.pDialog so other code can close it; closing
				// the session is what triggers the callback in setUiHelper.
				Utils.pDialog = ProgressDialog.show(activity, "Logging out", "Please wait...", true);
				Session.getActiveSession().closeAndClearTokenInformation();
			}
		});
	}

    private AlertDialog.Builder changeCarPlateDialog()
	{
	    View dialog = ((MainActivity)getActivity()).getViewFromResource(R.layout.change_carplate);
	    final EditText input = (EditText) dialog.findViewById(R.id.newCarPlate);
	    AlertDialog.Builder changeCarPlateAlert = new AlertDialog.Builder(getActivity())
				.setTitle("Change car plate")
	    		.setMessage("Your current license plate is "+Utils.getUsersList().getThisUser().getCarPlate())
	    		.setView(dialog)
	    		.setPositiveButton("Change", new DialogInterface.OnClickListener()
		    	{
	    	        public void onClick(DialogInterface dialog, int id)
	    	        {
	    	        	String carPlate = input.getText().toString();
	    	        	// Plates shorter than 6 characters are rejected here with a toast, and
	    	        	// nothing is sent.
	    	        	if(carPlate.length()>=6)
	    	        		changeCarPlate(carPlate);
	    	        	else Toast.makeText(getActivity(), "License plate is too short!", Toast.LENGTH_LONG).show();
	    	        }
	    		}); 
	    // Cancel has no listener, so that button only closes the dialog.
	    changeCarPlateAlert.setNegativeButton("Cancel", null);
    	return changeCarPlateAlert;
    }

    public void changeCarPlate(final String carPlate)
    {
        final Bundle parameters = new Bundle();
        parameters.putString("plate_num", carPlate);

        ServerCommunicator.changeCarPlate(parameters, new PostCallback()
        {
            @Override
            public void onPostResponse(JSONObject json) throws JSONException
            {
                // "0" means the plate is already taken; any other value counts as success.
                if(json.getString("changed").equals("0"))
                {
                    // The toast uses the activity from MainActivity.getInstance() rather than this
                    // fragment's own.
                    Toast.makeText(MainActivity.getInstance(), "The car plate " + carPlate + " is already taken!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    User thisUser = Utils.getUsersList().getThisUser();
                    // The old plate's entry is removed first, with the plate read from thisUser
                    // before setMyUser is handed the new plate.
                    Utils.getUsersList().removeUserByPlate(thisUser.getCarPlate());
                    Utils.getUsersList().setMyUser(thisUser.getUid(), carPlate);
                    Toast.makeText(MainActivity.getInstance(), "Car plate changed!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
