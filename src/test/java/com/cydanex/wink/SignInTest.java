/*
 * Checks where sign-in leads. A token without a registered user opens the registration form with
 * the menu hidden. A registered user opens My winks with the menu shown and their plate loaded as
 * this user.
 */
package com.cydanex.wink;

import static com.cydanex.wink.WinkTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import com.cydanex.wink.fragments.MyWinksFragment;
import com.cydanex.wink.fragments.RegistrationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void newUserSeesTheRegistrationForm() throws Exception {
		MainActivity activity = login("t-ben");
		assertTrue(activity.getCurrentFragment() instanceof RegistrationFragment);
		assertNotNull(activity.findViewById(R.id.newUser_carPlateText));
		assertEquals(View.GONE, activity.findViewById(R.id.bottomMenu).getVisibility());
	}

	@Test
	public void registeredUserSeesMyWinksAndTheMenu() throws Exception {
		register("1001", "ANA123", "Spain");
		MainActivity activity = login("t-ana");
		assertTrue(activity.getCurrentFragment() instanceof MyWinksFragment);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomMenu).getVisibility());
		assertEquals("ANA123", Utils.getUsersList().getThisUser().getCarPlate());
	}
}
