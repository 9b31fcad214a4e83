package com.cydanex.wink.menu;

import static com.cydanex.wink.NewWinkTest.*;
import static com.cydanex.wink.WinkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.cydanex.wink.MainActivity;
import com.cydanex.wink.R;
import com.cydanex.wink.fragments.CoinsFragment;
import com.cydanex.wink.fragments.FriendsFragment;
import com.cydanex.wink.fragments.NewWinkFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In the menu's package: the tests reach the menu through its buttons. */
@RunWith(RobolectricTestRunner.class)
public class WinkMenuTest {
	private MainActivity activity;
	private MenuButton myWinks, coins;
	private WinkMenu menu;

	@Before
	public void setUp() throws Exception {
		reset();
		register("1001", "ANA123", "Spain");
		activity = login("t-ana");
		myWinks = button("button_my_winks", activity.findViewById(R.id.bottomMenu));
		coins = button("button_coins", activity.findViewById(R.id.bottomMenu));
		menu = coins.menu;
	}

	private static MenuButton button(String name, View view) {
		if (view instanceof MenuButton && ((MenuButton) view).name.equals(name)) return (MenuButton) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			MenuButton found = button(name, ((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	private static int art(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void activeButtonDeactivatesThePreviousAndLockKeepsIt() throws Exception {
		MenuButton friends = button("button_friends", activity.findViewById(R.id.bottomMenu));
		friends.performClick();
		assertTrue(activity.getCurrentFragment() instanceof FriendsFragment);
		assertEquals(R.drawable.button_friends_active, art(friends));
		assertEquals(R.drawable.button_my_winks, art(myWinks));
		menu.lock();
		coins.performClick();
		assertSame(friends, menu.getActiveButton());
		assertEquals(R.drawable.button_coins, art(coins));
		assertTrue(activity.getCurrentFragment() instanceof FriendsFragment);
		menu.unlock();
		coins.performClick();
		assertTrue(activity.getCurrentFragment() instanceof CoinsFragment);
		assertEquals(R.drawable.button_friends, art(friends));
	}

	@Test
	public void winkButtonOpensTheFormOnceAndItsSendStateGivesWayToOtherButtons() throws Exception {
		WinkButton wink = menu.getWinkButton();
		press(wink);
		NewWinkFragment form = (NewWinkFragment) activity.getCurrentFragment();
		press(wink);
		assertSame(form, activity.getCurrentFragment());
		activity.onBackPressed();
		waitUntil(() -> menu.getActiveButton() == myWinks);
		assertEquals(R.drawable.button_my_winks_active, art(myWinks));
		press(wink);
		fill("BEN456", 1);
		assertEquals(R.drawable.button_wink_send, art(wink));
		coins.performClick();
		assertTrue(activity.getCurrentFragment() instanceof CoinsFragment);
		assertTrue(wink.getState() instanceof WinkButtonNormalState);
		assertEquals(R.drawable.button_my_winks, art(myWinks));
		assertEquals(R.drawable.button_coins_active, art(coins));
	}
}
