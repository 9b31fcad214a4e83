/*
 * Drives the bottom menu of a MainActivity logged in as user 1001 with plate ANA123. It checks
 * which button shows active art, how lock keeps the active button, and how the wink button opens a
 * single NewWinkFragment and drops its send state when another button is pressed. Buttons are
 * found by their position in bottomMenu. Each test ends by waiting for the coins call's answer.
 */
package com.cydanex.wink.menu;

import static com.cydanex.wink.NewWinkTest.*;
import static com.cydanex.wink.WinkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.cydanex.wink.MainActivity;
import com.cydanex.wink.R;
import com.cydanex.wink.Utils;
import com.cydanex.wink.fragments.NewWinkFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In the menu's package, to reach the menu from its buttons. */
@RunWith(RobolectricTestRunner.class)
public class WinkMenuTest {
	private MainActivity activity;
	private WinkMenu menu;

	@Before
	public void setUp() throws Exception {
		reset();
		register("1001", "ANA123", "Spain");
		activity = login("t-ana");
		// The wink panel is itself the button (i = -1), and the menu field is reachable because
		// this test shares its package.
		menu = button(2, -1).menu;
	}

	/** Panel 1: my winks, friends; 2: wink; 3: coins. */
	private MenuButton button(int panel, int i) {
		View view = ((ViewGroup) activity.findViewById(R.id.bottomMenu)).getChildAt(panel);
		// A negative i takes the panel view itself, as for panel 2; otherwise it takes the i-th
		// child of the panel. For example, button(1, 1) is friends and button(3, 0) is coins.
		return (MenuButton) (i < 0 ? view : ((ViewGroup) view).getChildAt(i));
	}

	private static int art(View view) {
		// Gives the drawable resource the background was created from, so the assertions compare
		// art by resource id.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Leaves no call in flight. */
	private static void coinsShown() throws Exception {
		// reset clears the server's members, so the coins answer for 1001 is 0.
		waitUntil(() -> Utils.getUsersList().getThisUser().getCoins() == 0);
	}

	@Test
	public void activeButtonDeactivatesThePreviousUnlessLocked() throws Exception {
		MenuButton friends = button(1, 1);
		friends.performClick();
		assertEquals(R.drawable.button_friends_active, art(friends));
		assertEquals(R.drawable.button_my_winks, art(button(1, 0)));
		// While locked, a press on coins leaves friends as the active button.
		menu.lock();
		button(3, 0).performClick();
		assertSame(friends, menu.getActiveButton());
		menu.unlock();
		button(3, 0).performClick();
		// After unlock, the same press takes the active state, and friends goes back to its plain
		// art.
		assertEquals(R.drawable.button_friends, art(friends));
		coinsShown();
	}

	@Test
	public void winkButtonOpensOneFormAndItsSendStateGivesWay() throws Exception {
		WinkButton wink = menu.getWinkButton();
		press(wink);
		NewWinkFragment form = (NewWinkFragment) activity.getCurrentFragment();
		// A second press while the form shows keeps the same fragment instead of opening another.
		press(wink);
		assertSame(form, activity.getCurrentFragment());
		activity.onBackPressed();
		// Going back from the form makes my winks the active button again.
		waitUntil(() -> menu.getActiveButton() == button(1, 0));
		press(wink);
		fill("BEN456", 1);
		// A filled form switches the wink button to its send art.
		assertEquals(R.drawable.button_wink_send, art(wink));
		button(3, 0).performClick();
		// Pressing another button returns the wink button to its normal state and leaves my winks
		// inactive.
		assertTrue(wink.getState() instanceof WinkButtonNormalState);
		assertEquals(R.drawable.button_my_winks, art(button(1, 0)));
		coinsShown();
	}
}
