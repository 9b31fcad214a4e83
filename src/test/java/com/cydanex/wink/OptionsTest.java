/*
 * Tests the options screen. Before each test, Ana and Ben are registered and Ana is logged in with
 * the options screen opened from the bottom menu. `changePlate` drives the change dialog and
 * returns the toast text. The tests compare that text with the plate the server returns from
 * `validate_user` and with Ana's entry in `Utils.getUsersList()`. Logout is checked by starting a
 * new `MainActivity` from the intent the old one launched.
 */
package com.cydanex.wink;

import static com.cydanex.wink.WinkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cydanex.wink.fragments.OptionsFragment;
import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		reset();
		register("1001", "ANA123", "Spain");
		register("1002", "BEN123", "Chile");
		activity = login("t-ana");
		// The options button: the right panel's second, the panel added last to the menu.
		ViewGroup menu = (ViewGroup) activity.findViewById(R.id.bottomMenu);
		((ViewGroup) menu.getChildAt(menu.getChildCount() - 1)).getChildAt(1).performClick();
		assertTrue(activity.getCurrentFragment() instanceof OptionsFragment);
	}

	private String changePlate(String plate) throws Exception {
		return changePlate(plate, false);
	}

	/** Opens the change dialog, types plate, presses Change, leaves for Friends if asked and waits for the toast. */
	private String changePlate(String plate, boolean leave) throws Exception {
		// Clears old toasts so the wait below sees only this change's answer.
		ShadowToast.reset();
		activity.findViewById(R.id.button_change_carplate).performClick();
		// Waits for the dialog that contains the plate field, not just any dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.newCarPlate) != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.newCarPlate)).setText(plate);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		if (leave) activity.menuButtonPressed("button_friends");
		// Forgets this dialog so the next call waits for a new one.
		ShadowAlertDialog.reset();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changesThePlate() throws Exception {
		assertEquals("License plate is too short!", changePlate("ANA12"));
		assertEquals("The car plate BEN123 is already taken!", changePlate("BEN123"));
		// Both refusals leave the server's plate at ANA123.
		assertEquals("ANA123", api("1001", "validate_user").getString("platecode"));
		assertEquals("Car plate changed!", changePlate("ANA999"));
		assertEquals("ANA999", api("1001", "validate_user").getString("platecode"));
		assertEquals("ANA999", Utils.getUsersList().getThisUser().getCarPlate());
		// After a change, the old plate no longer finds anyone in the local users list.
		assertNull(Utils.getUsersList().getUser("ANA123"));
		// Left for another screen before the answer came
		assertEquals("Car plate changed!", changePlate("ANA777", true));
		assertEquals("ANA777", Utils.getUsersList().getThisUser().getCarPlate());
	}

	@Test
	public void logsOutToTheLoginScreen() throws Exception {
		activity.findViewById(R.id.logoutButton).performClick();
		waitUntil(activity::isFinishing);
		// Logout closes the active Facebook SDK session.
		assertFalse(Session.getActiveSession().isOpened());
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Builds the activity the logout started, to check that the login screen shows without the
		// menu.
		MainActivity login = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.facebookLogin).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.bottomMenu).getVisibility());
	}
}
