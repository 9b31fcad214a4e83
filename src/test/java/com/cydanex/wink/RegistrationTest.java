/*
 * Tests registration. Ben's token belongs to no registered user, so `login` lands on the
 * registration form. `submit` fills the plate and country and can toggle no car before pressing
 * start. Results are read back from the server with `validate_user`, the uid-1002 user the tests
 * treat as Ben.
 */
package com.cydanex.wink;

import static com.cydanex.wink.WinkTestSupport.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.Spinner;

import com.cydanex.wink.fragments.MyWinksFragment;
import com.cydanex.wink.fragments.RegistrationFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		reset();
		activity = login("t-ben");
	}

	/** Fills the form after login and presses startWinking. */
	private void submit(String plate, boolean noCar) {
		assertTrue(activity.getCurrentFragment() instanceof RegistrationFragment);
		((EditText) activity.findViewById(R.id.newUser_carPlateText)).setText(plate);
		((Spinner) activity.findViewById(R.id.countryList)).setSelection(4);
		// The no-car box toggles. Clicked once, the typed plate is dropped; clicked twice, the
		// field is enabled again and its plate is sent.
		if (noCar) activity.findViewById(R.id.noCarPlate).performClick();
		activity.findViewById(R.id.startWinking).performClick();
	}

	@Test
	public void registersWithAPlate() throws Exception {
		// Before the menu shows, the screen has the full height.
		assertEquals(0, activity.findViewById(R.id.fragmentContainer).getPaddingBottom());
		submit("BEN777", false);
		waitUntil(() -> activity.getCurrentFragment() instanceof MyWinksFragment);
		JSONObject user = api("1002", "validate_user");
		assertEquals("BEN777", user.getString("platecode"));
		assertEquals("Spain", user.getString("location"));
	}

	@Test
	public void registersWithoutACar() throws Exception {
		submit("IGNORED", true);
		assertFalse(activity.findViewById(R.id.newUser_carPlateText).isEnabled());
		waitUntil(() -> activity.getCurrentFragment() instanceof MyWinksFragment);
		// Without a car, the server stores `_anon` followed by the uid, here `_anon1002`.
		assertEquals("_anon1002", api("1002", "validate_user").getString("platecode"));
	}

	@Test
	public void noCarClickedTwiceSendsTheTypedPlate() throws Exception {
		activity.findViewById(R.id.noCarPlate).performClick();
		submit("BEN888", true);
		assertTrue(activity.findViewById(R.id.newUser_carPlateText).isEnabled());
		waitUntil(() -> activity.getCurrentFragment() instanceof MyWinksFragment);
		assertEquals("BEN888", api("1002", "validate_user").getString("platecode"));
	}

	@Test
	public void takenPlateShowsThePopUpAndRegistersNothing() throws Exception {
		register("1001", "TAKEN1", "Chile");
		submit("TAKEN1", false);
		waitUntil(() -> shownPopUp(R.drawable.popup_wrong_carplate) != null);
		assertTrue(activity.getCurrentFragment() instanceof RegistrationFragment);
		// A taken plate keeps the form open and leaves Ben with `registered` "0".
		assertEquals("0", api("1002", "validate_user").getString("registered"));
	}
}
