package com.cydanex.wink;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.cydanex.wink.fragments.CoinsFragment;
import com.cydanex.wink.fragments.FriendsFragment;
import com.cydanex.wink.fragments.InviteFriendsFragment;
import com.cydanex.wink.fragments.MyWinksFragment;
import com.cydanex.wink.fragments.NewWinkFragment;
import com.cydanex.wink.fragments.OptionsFragment;
import com.cydanex.wink.fragments.RegistrationFragment;
import com.cydanex.wink.fragments.UserProfileFragment;
import com.cydanex.wink.fragments.UserWinksFragment;
import com.cydanex.wink.images.BitmapHolder;
import com.cydanex.wink.images.ImageManager;
import com.cydanex.wink.menu.MenuButton;
import com.cydanex.wink.menu.MenuHost;
import com.cydanex.wink.menu.WinkButton;
import com.cydanex.wink.menu.WinkMenu;
import com.cydanex.wink.popups.PopUpManager;
import com.cydanex.wink.serverqueries.FQLQuery;
import com.cydanex.wink.serverqueries.QueryResponseHandler;
import com.cydanex.wink.serverqueries.ServerCommunicator;
import com.cydanex.wink.util.IabHelper;
import com.cydanex.wink.util.IabResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's only activity: builds its parts, signs in through Facebook and shows in
 * fragmentContainer the screens that the menu and the lists ask for.
 */
public class MainActivity extends FragmentActivity implements MenuHost, OnElementSelectedListener {
	
	/** The store's public key goes here; the billing stand-in does not read it. */
	private static final String BILLING_KEY = "";
	
	private static MainActivity instance;
	private WinkMenu menu;
	private UiLifecycleHelper uiHelper;
	/** Set once the session opened, so an open heard twice signs in once. */
	private boolean signedIn = false;
	private String uid;
	/** Plate for the next new wink: the rewinked user's, else "". */
	private String rewinkPlate = "";
	private NewWinkFragment newWink;
	
	/**
	 * Any state change of the session: open signs in, a close after signing in logs out.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				sessionOpened(session);
			} else if (signedIn) {
				logOut();
			}
		}
	};
	
	public static MainActivity getInstance() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Constants.windowWidth = metrics.widthPixels;
		Constants.windowHeight = metrics.heightPixels;
		
		Utils.setUsersList();
		Utils.setFragmentManager(getSupportFragmentManager());
		BitmapHolder bitmapHolder = new BitmapHolder(getResources());
		bitmapHolder.loadWinkBitmaps();
		bitmapHolder.loadBubbleBitmaps();
		ImageManager.setBitmapHolder(bitmapHolder);
		new PopUpManager().initPopUps();
		SoundManager.initSounds(this);
		Utils.setIabHelper(new IabHelper(this, BILLING_KEY));
		Utils.getIabHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isFailure()) Log.d("Wink", "Billing setup failed: " + result);
			}
		});
		
		// Built after the window size is known; hidden until the main screen.
		menu = new WinkMenu(this);
		menu.removeMenu();
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				updateInviteButton();
			}
		});
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			sessionOpened(session);
		} else {
			showLogin();
		}
	}
	
	/**
	 * The login layout goes straight into fragmentContainer; sessionOpened removes it again.
	 */
	private void showLogin() {
		getLayoutInflater().inflate(R.layout.login, (ViewGroup) findViewById(R.id.fragmentContainer));
		findViewById(R.id.facebookLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session.openActiveSession(MainActivity.this, true, callback);
			}
		});
	}
	
	/**
	 * Hands the token to the server calls, learns the user's own uid and checks the registration.
	 */
	private void sessionOpened(Session session) {
		if (signedIn) {
			return;
		}
		signedIn = true;
		((ViewGroup) findViewById(R.id.fragmentContainer)).removeAllViews();
		ServerCommunicator.setAccessToken(session.getAccessToken());
		new FQLQuery().query("SELECT uid FROM user WHERE uid = me()", new QueryResponseHandler() {
			@Override
			public void handle(String response) {
				try {
					uid = new JSONArray(response).getJSONObject(0).getString("uid");
					ServerCommunicator.setUserId(uid);
					checkRegistration(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * A registered user gets the main screen, anyone else the registration form.
	 * @param firstTime whether the main screen greets a newly registered user
	 */
	private void checkRegistration(final boolean firstTime) {
		ServerCommunicator.checkRegistration(new PostCallback() {
			@Override
			public void onPostResponse(JSONObject json) throws JSONException {
				if (json.getString("registered").equals("1")) {
					Utils.getUsersList().setMyUser(uid, json.getString("platecode"));
					Utils.getUsersList().getThisUser().setLocation(json.getString("location"));
					showMainScreen(firstTime);
				} else {
					show(new RegistrationFragment(), false);
				}
			}
		});
	}
	
	/**
	 * Called by RegistrationFragment once the server registered the user.
	 */
	public void userRegistered() {
		checkRegistration(true);
	}
	
	/**
	 * The menu and the user's winks. Runs once per activity, as signing in does, so the menu's
	 * buttons are added once.
	 */
	private void showMainScreen(boolean firstTime) {
		menu.initializeMenu();
		// The content ends where the menu begins, as the popups place themselves above it.
		findViewById(R.id.fragmentContainer).setPadding(0, 0, 0, (int) (Constants.windowWidth * 0.2078125));
		SoundManager.playSound(this, SoundManager.START);
		MyWinksFragment fragment = new MyWinksFragment();
		if (firstTime) {
			fragment.firstTime();
		}
		show(fragment, false);
	}
	
	/**
	 * Puts fragment in fragmentContainer. A screen of its own clears the back stack; an open new
	 * wink is interrupted first, so its onDestroy leaves the menu's new active button alone.
	 * @param back whether the back key returns to the screen below
	 */
	private void show(Fragment fragment, boolean back) {
		FragmentManager fm = getSupportFragmentManager();
		if (!back) {
			if (newWink != null) {
				newWink.interrupt();
				// In send state the wink button's deactivate made its previous button look active.
				MenuButton previous = menu.getWinkButton().getPreviousButton();
				if (previous != menu.getActiveButton()) {
					previous.deactivate();
				}
				newWink = null;
			}
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fragmentContainer, fragment);
		if (back) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
		fm.executePendingTransactions();
		updateInviteButton();
	}
	
	/**
	 * The top bar's invite button belongs to the friends screen.
	 */
	private void updateInviteButton() {
		if (getCurrentFragment() instanceof FriendsFragment) {
			menu.setInviteButton();
		} else {
			menu.unsetInviteButton();
		}
	}
	
	/**
	 * Names come from MenuButton ("button_" + its name), WinkButtonNormalState ("wink_normal")
	 * and the invite buttons ("invite_friends").
	 */
	@Override
	public void menuButtonPressed(String buttonName) {
		if (buttonName.equals("wink_normal")) {
			newWink = new NewWinkFragment();
			newWink.setMenu(menu);
			newWink.setCarPlate(rewinkPlate);
			rewinkPlate = "";
			show(newWink, true);
		} else if (buttonName.equals("invite_friends")) {
			show(new InviteFriendsFragment(), true);
		} else if (buttonName.equals("button_friends")) {
			show(new FriendsFragment(), false);
		} else if (buttonName.equals("button_coins")) {
			show(new CoinsFragment(), false);
		} else if (buttonName.equals("button_options")) {
			show(new OptionsFragment(), false);
		} else {
			show(new MyWinksFragment(), false);
		}
	}
	
	@Override
	public void onWinkSelected(User user) {
		UserWinksFragment fragment = new UserWinksFragment();
		fragment.setUser(user);
		show(fragment, true);
	}
	
	@Override
	public void onProfileSelected(User user) {
		UserProfileFragment fragment = new UserProfileFragment();
		fragment.setUser(user);
		show(fragment, true);
	}
	
	/**
	 * Goes through the wink button as a press does, with the user's plate for the new wink.
	 */
	@Override
	public void onRewink(User user) {
		rewinkPlate = user.getCarPlate();
		WinkButton winkButton = menu.getWinkButton();
		winkButton.setPreviousButton(menu.getActiveButton());
		menu.activateButton(winkButton);
	}
	
	/** The fragment shown in fragmentContainer. */
	public Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}
	
	/** A new view inflated from layout, for a fragment to add. */
	public View getViewFromResource(int layout) {
		return getLayoutInflater().inflate(layout, null);
	}
	
	/**
	 * Back to the login screen in a new activity, keeping nothing of the last user. Runs once,
	 * however many callbacks hear the session close.
	 */
	public void logOut() {
		if (isFinishing()) {
			return;
		}
		if (Utils.pDialog != null) {
			Utils.pDialog.dismiss();
		}
		DataHolder.setWinkList(null);
		DataHolder.setFriendList(null);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
	
	/**
	 * Leaving a new wink by the back key returns the wink button to its normal state, or its next
	 * release would try to send from another screen.
	 */
	@Override
	public void onBackPressed() {
		if (getCurrentFragment() instanceof NewWinkFragment) {
			menu.getWinkButton().setNormalState();
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Utils.getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		// After a logout the new activity already holds the helper.
		if (instance == this) {
			Utils.destroyIabHelper();
		}
	}
}
