/*
 * Tests the new-wink form. Ana and Ben are registered before each test. Each test logs in, stores
 * the activity, and opens the form by pressing the wink button. It fills a plate and a face, then
 * presses the same button again to send. Results are checked through toasts, dialogs, the price
 * image and the winks the server returns for a conversation. The shared `activity` field is null
 * until a test calls `login`, and the helpers that use it depend on that.
 */
package com.cydanex.wink;

import static com.cydanex.wink.WinkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.cydanex.wink.fragments.MyWinksFragment;
import com.cydanex.wink.fragments.NewWinkFragment;
import com.cydanex.wink.menu.WinkButton;
import com.cydanex.wink.menu.WinkButtonSendState;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewWinkTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		reset();
		register("1001", "ANA123", "Spain");
		register("1002", "BEN456", "Spain");
	}

	/** The wink button takes touches only. */
	public static void press(View button) {
		// Both events use time 0 and point (0,0), so the pair lands inside the button as one tap
		// with no movement.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static EditText plate() {
		return (EditText) MainActivity.getInstance().findViewById(R.id.newWink_carPlate);
	}

	public static void fill(String plate, int face) {
		MainActivity a = MainActivity.getInstance();
		// A null plate leaves the field as it is, and a face of 0 or less selects no face. This
		// lets one call change only the plate.
		if (plate != null) plate().setText(plate);
		// Finds the face view by name, so face 3 resolves to `R.id.wink3`.
		if (face > 0) a.findViewById(a.getResources().getIdentifier("wink" + face, "id", a.getPackageName())).performClick();
	}

	private WinkButton wink() {
		return (WinkButton) ((ViewGroup) activity.findViewById(R.id.bottomMenu)).getChildAt(2);
	}

	private void form() throws Exception {
		press(wink());
		waitUntil(() -> activity.getCurrentFragment() instanceof NewWinkFragment);
	}

	private AlertDialog sendForDialog() throws Exception {
		press(wink());
		// Skips `Utils.pDialog` and returns the dialog the send raised.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != Utils.pDialog);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void toast(String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private boolean sendState() {
		// The tests read the send state as the form accepting the plate.
		return wink().getState() instanceof WinkButtonSendState;
	}

	private static void send(String uid, String plate) throws Exception {
		// A direct API wink, used to raise the number of winks to a plate without the UI.
		api(uid, "send_wink", "plate_num", plate, "face_type", "4", "datetime", "2024-01-01 10:00:00");
	}

	private static JSONArray winks(String uid, String plate) throws Exception {
		return api(uid, "get_conversation", "plate_num", plate).getJSONArray("_result");
	}

	/** Waiting for its rows leaves no call in flight. */
	private ListView list() {
		return ((ListFragment) activity.getCurrentFragment()).getListView();
	}

	private View firstRow() throws Exception {
		// `getChildAt(0)` is null until a row exists, hence the wait.
		waitUntil(() -> list().getChildCount() > 0);
		return list().getChildAt(0);
	}

	@Test
	public void freeWinkIsSentAndUnregisteredPlateGetsItsDialog() throws Exception {
		activity = login("t-ana");
		form();
		fill("BEN456", 3);
		press(wink());
		toast("Wink sent!");
		// The server stores the chosen face, 3, in Ben's conversation with Ana.
		assertEquals("3", winks("1002", "ANA123").getJSONObject(0).getString("face"));
		form();
		fill("ZZZ999", 1);
		assertEquals("Unregistered car plate", shadowOf(sendForDialog()).getTitle());
		// My winks then shows two rows, one for each plate winked.
		waitUntil(() -> activity.getCurrentFragment() instanceof MyWinksFragment && list().getCount() == 2);
	}

	/** 40 coins: no warning after a free wink; paying 15 after 5 leaves 20 and warns; 100 can't be paid. */
	@Test
	public void priceAsksToPayAndNeedsTheCoins() throws Exception {
		api("1001", "add_coins", "coins", "40");
		activity = login("t-ana");
		form();
		fill("BEN456", 2);
		press(wink());
		toast("Wink sent!");
		// Gives a coins popup time to appear after the free wink before asserting that none did.
		runFor(2500);
		assertNull(shownPopUp(R.drawable.popup_coins));
		// This second wink to BEN456 costs 5, leaving 35. The next one costs 15: 35 − 15 = 20,
		// which the coins popup then warns about.
		send("1001", "BEN456");
		form();
		fill("BEN456", 2);
		AlertDialog pay = sendForDialog();
		assertTrue(shadowOf(pay).getMessage().toString().contains("costs 15 coins"));
		pay.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Waits for `pDialog` to close so the next press raises a new pay dialog.
		waitUntil(() -> !Utils.pDialog.isShowing());
		sendForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shownPopUp(R.drawable.popup_coins) != null);
		assertEquals(20, api("1001", "get_coins").getInt("coins"));
		form();
		fill("BEN456", 2);
		sendForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The fourth wink costs 100, more than the 20 left.
		toast("You don't have enough coins!");
	}

	@Test
	public void rewinkStartsTheFormWithThePlate() throws Exception {
		send("1002", "ANA123");
		activity = login("t-ana");
		firstRow().performClick();
		firstRow().findViewById(R.id.button_rewink).performClick();
		assertEquals("BEN456", plate().getText().toString());
		// The rewinked plate is filled in and locked.
		assertFalse(plate().isEnabled());
		waitUntil(() -> activity.findViewById(R.id.winkPrice).getBackground() != null);
	}

	@Test
	public void plateCheckPassesNoCarRefusesShortAndOwn() throws Exception {
		register("1003", "_anon", "Italy");
		activity = login("t-ana");
		// The plate `_anon1003` of a user without a car shows as "NO CAR", and a wink to it is
		// still sent and stored under that plate.
		activity.onRewink(new User("_anon1003", "Italy", "1003", 1));
		assertEquals("NO CAR", plate().getText().toString());
		fill(null, 5);
		press(wink());
		toast("Wink sent!");
		assertEquals(1, winks("1001", "_anon1003").length());
		form();
		fill("BEN456", 1);
		// Five characters are too short, six pass, and the user's own plate is refused.
		fill("BEN45", 0);
		assertFalse(sendState());
		fill("BEN456", 0);
		assertTrue(sendState());
		fill("ANA123", 0);
		assertFalse(sendState());
	}

	@Test
	public void priceImageFollowsEachStep() throws Exception {
		// 620 coins pay for the first five steps: 0 + 5 + 15 + 100 + 500. Each API send after a
		// check moves the price one step up.
		api("1001", "add_coins", "coins", "620");
		activity = login("t-ana");
		form();
		View price = activity.findViewById(R.id.winkPrice);
		for (int image : new int[] {R.drawable.price_free, R.drawable.price_5, R.drawable.price_15, R.drawable.price_100, R.drawable.price_500, R.drawable.price_1500}) {
			fill("PRC111", 0);
			waitUntil(() -> price.getBackground() != null && shadowOf(price.getBackground()).getCreatedFromResId() == image);
			send("1001", "PRC111");
		}
		// A plate that fails the check clears the price image.
		fill("PRC11", 0);
		assertNull(price.getBackground());
	}
}
