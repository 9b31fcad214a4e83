/*
 * Shows a list of winks, filled first from the copy cached in DataHolder and then from the server.
 * getWinks parses the server reply into Wink objects through getWinkFromJSON and setUser, which
 * share one User per plate in the UsersList from Utils, then hands the list to populateList and
 * setAdapter. setAdapter caches the list again and swaps the fragment's view between the list
 * child and a no-winks view. It keeps the list child in listView so it can be put back. The
 * UiLifecycleHelper must be built in onCreate before any other lifecycle method forwards to it.
 */
package com.cydanex.wink.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.cydanex.wink.DataHolder;
import com.cydanex.wink.MainActivity;
import com.cydanex.wink.PostCallback;
import com.cydanex.wink.R;
import com.cydanex.wink.User;
import com.cydanex.wink.UsersList;
import com.cydanex.wink.Utils;
import com.cydanex.wink.Wink;
import com.cydanex.wink.adapters.MyWinksAdapter;
import com.cydanex.wink.menu.WinkMenu;
import com.cydanex.wink.popups.PopUpManager;
import com.cydanex.wink.serverqueries.ServerCommunicator;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWinksFragment extends ListFragment
{
	private MyWinksAdapter adapter;
	private UiLifecycleHelper uiHelper;
	private View listView;
	/**
	 * Set through firstTime() before the fragment starts; onStart then shows the welcome pop-up
	 * once and clears the flag.
	 */
	private boolean firstTime = false;
	public void firstTime()
	{
		firstTime = true;
	}

	private void setUiHelper()
	{
		// The status callback does nothing here; the helper only lets the Facebook session follow
		// this fragment's lifecycle through the forwarding calls below.
		uiHelper = new UiLifecycleHelper(getActivity(), new Session.StatusCallback() {
			
			@Override
			public void call(Session session, SessionState state, Exception exception)
			{
			}
		});
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
    	// setUiHelper must run first, since uiHelper is null until then and every later lifecycle
    	// method calls into it.
    	setUiHelper();
    	uiHelper.onCreate(savedInstanceState);
    }

	@Override
	public void onStart()
	{
		super.onStart();
		// A cached list is shown at once, so the screen is not empty while the server request
		// runs.
		if (DataHolder.isWinksListInitialized())
		{
			initListView();
			setAdapter(DataHolder.getWinkList());
		}
		// The server fetch starts only while the fragment is visible, and the reply is checked for
		// visibility again before the list is replaced.
		if (isVisible()) getWinks();
		PopUpManager.popUpLogic();
		if (firstTime)
		{
			PopUpManager.welcomePopUp(1000);
			firstTime = false;
		}
	}

	private void getWinks() {
        ServerCommunicator.getWinks(new PostCallback() {
            @Override
            public void onPostResponse(JSONObject json) throws JSONException {
                // Each element of the "_result" array becomes one Wink; a missing key or a
                // non-object element throws JSONException out of the callback.
                JSONArray winksJSON = json.getJSONArray("_result");
                LinkedList<Wink> winksList = new LinkedList<Wink>();

                for (int i = 0; i < winksJSON.length(); i++) {
                    JSONObject jsonWink = winksJSON.getJSONObject(i);
                    winksList.add(getWinkFromJSON(jsonWink));
                }//for i - each wink

                // Names are filled in later on the shared User objects, so the adapter is only
                // asked to redraw when they arrive instead of being rebuilt.
                Utils.getUsersList().setNames(new UsersList.OnNamesSetCallback() {
                    @Override
                    public void onCompleted() {
                        refreshList();
                    }
                });

                if (isVisible()) populateList(winksList);
            }
        });//response
    }
	
	@Override
    public void onPause()
	{
		super.onPause();
		uiHelper.onPause();
		WinkMenu.unsetEditButton();
	}
	
	@Override
    public void onResume()
	{
		super.onResume();
		uiHelper.onResume();
		// The edit button is offered only when at least one friend is loaded.
		if(DataHolder.getFriendList()!=null && DataHolder.getFriendList().size() > 0) WinkMenu.setEditButton(adapter);
	}

	private void setAdapter(LinkedList<Wink> winksList)
	{
		// Each call builds a new adapter over the given list, so the edit button set below is
		// bound to this newest adapter.
		adapter = new MyWinksAdapter(getActivity(), R.layout.winks_list, winksList);
		DataHolder.setWinkList(winksList);
		setListAdapter(adapter);
		// An empty list swaps in the no-winks view; otherwise the list child is restored, but only
		// if setNoWinks kept one earlier.
		if(winksList.size() == 0)
		{
			setNoWinks();
		}
		else 
		{
			if(listView!=null) setWinksList();
			WinkMenu.setEditButton(adapter);
		}
	}
	
	private void setWinksList()
	{
		ViewGroup layout = (ViewGroup) getView();
		// Precondition: listView is the child that setNoWinks removed, and the root view is a
		// ViewGroup.
		layout.removeAllViews();
		layout.addView(listView);
	}

    public void setNoWinks()
    {
        ViewGroup layout = (ViewGroup) getView();
        // Keeps the original list child so setWinksList can restore it later; once kept, the child
        // shown is the no-winks view.
        if(listView == null) listView = layout.getChildAt(0);
        layout.removeAllViews();
        layout.addView(((MainActivity)getActivity()).getViewFromResource(R.layout.nowinks));
        WinkMenu.unsetEditButton();
    }

    @SuppressLint("NewApi")
    private void initListView()
    {
        ListView list = getListView();
        list.setFadingEdgeLength(0);
        list.setCacheColorHint(Color.TRANSPARENT); //avoid black bg on scrolling
        // Build.VERSION_CODES.GINGERBREAD is API level 9, so older devices skip the over-scroll
        // call, which is why the NewApi lint warning is suppressed.
        list.setSelector(R.color.transparent);
        list.setDivider(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            list.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
	
	/** The list view kept by setNoWinks belongs to this view; a new view keeps its own. */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listView = null;
	}

	@Override
    public void onDestroy()
	{
		super.onDestroy();
		uiHelper.onDestroy();
		WinkMenu.unsetEditButton();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	public void populateList(LinkedList<Wink> winksList)
	{
		// initListView runs only on the first fill, when no adapter exists yet.
		if(adapter == null) initListView();
		setAdapter(winksList);
		// The pop-up fires only for an empty server result, not for an empty cached list, which
		// onStart passes straight to setAdapter.
		if(winksList.size() == 0) PopUpManager.dontWinkPopUp(500);
		
	}
	
	public void refreshList()
	{
		// Redraws the rows over the same list, so users whose names were just set show them;
		// before the first setAdapter it does nothing.
		if(adapter!=null) adapter.notifyDataSetChanged();
	}

	public Wink getWinkFromJSON(JSONObject jsonWink) throws JSONException
	{
		String platecode = jsonWink.getString("platecode");
		String location = jsonWink.getString("location");
		String uid = jsonWink.getString("uid");
		String winkid = jsonWink.getString("winkid");
		String role = jsonWink.getString("role");
		String date = jsonWink.getString("date");
		// access and face arrive as strings; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException, which is not a JSONException.
		int access = Integer.parseInt(jsonWink.getString("access"));
		int face = Integer.parseInt(jsonWink.getString("face"));
		// Only the exact string "1" counts as read; "0", "true" or any other value gives false.
		boolean read = jsonWink.getString("read").equals("1");
			
		
		User user = setUser(platecode, location, uid, access);
		
		return new Wink(user, winkid, role, date, face, read);
	}
	
	private User setUser(String plateCode, String location, String uid, int access)
	{
		UsersList uList = Utils.getUsersList();
		// One User is kept per plate: an existing entry only gets its location refreshed, so its
		// uid and access stay as first seen.
		User u = uList.getUser(plateCode);
		
		if(u==null)
		{
			u = new User(plateCode, location, uid, access);
			uList.addUserByPlate(plateCode, u);
		}
		else u.setLocation(location);
		return u;
	}
}
