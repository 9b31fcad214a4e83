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

	/** A touch down and up: the wink button reacts to touches only. */
	public static void press(View button) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Types plate into the form, then picks emoticon face (1 to 8) unless it is 0. */
	public static void fill(String plate, int face) {
		MainActivity a = MainActivity.getInstance();
		if (plate != null) ((EditText) a.findViewById(R.id.newWink_carPlate)).setText(plate);
		if (face > 0) a.findViewById(a.getResources().getIdentifier("wink" + face, "id", a.getPackageName())).performClick();
	}

	private WinkButton wink() {
		ViewGroup menu = (ViewGroup) activity.findViewById(R.id.bottomMenu);
		for (int i = 0; ; i++) if (menu.getChildAt(i) instanceof WinkButton) return (WinkButton) menu.getChildAt(i);
	}

	private void form() throws Exception {
		press(wink());
		waitUntil(() -> activity.getCurrentFragment() instanceof NewWinkFragment);
	}

	/** Sends with the wink button and gives the dialog that follows the progress dialog. */
	private AlertDialog sendForDialog() throws Exception {
		press(wink());
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != Utils.pDialog);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void sendForToast(String toast) throws Exception {
		press(wink());
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private int winks(String uid, String plate) throws Exception {
		return api(uid, "get_conversation", "plate_num", plate).getJSONArray("_result").length();
	}

	/** The first row of the shown list, laid out by hand: the bottom menu leaves it no height. */
	private View firstRow() throws Exception {
		waitUntil(() -> activity.getCurrentFragment() instanceof ListFragment && ((ListFragment) activity.getCurrentFragment()).getListAdapter() != null);
		ListView list = ((ListFragment) activity.getCurrentFragment()).getListView();
		list.layout(0, 0, 720, 1200);
		return list.getChildAt(0);
	}

	@Test
	public void freeWinkIsSent() throws Exception {
		activity = login("t-ana");
		form();
		fill("BEN456", 3);
		assertTrue(wink().getState() instanceof WinkButtonSendState);
		sendForToast("Wink sent!");
		assertTrue(activity.getCurrentFragment() instanceof MyWinksFragment);
		assertEquals("3", api("1002", "get_conversation", "plate_num", "ANA123").getJSONArray("_result").getJSONObject(0).getString("face"));
	}

	@Test
	public void unregisteredPlateGetsItsDialog() throws Exception {
		activity = login("t-ana");
		form();
		fill("ZZZ999", 1);
		assertEquals("Unregistered car plate", shadowOf(sendForDialog()).getTitle());
	}

	@Test
	public void pricedWinkAsksToPayAndNeedsTheCoins() throws Exception {
		api("1001", "send_wink", "plate_num", "BEN456", "face_type", "1", "datetime", "2024-01-01 10:00:00");
		activity = login("t-ana");
		form();
		fill("BEN456", 2);
		AlertDialog pay = sendForDialog();
		assertTrue(shadowOf(pay).getMessage().toString().contains("costs 5 coins"));
		pay.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> !Utils.pDialog.isShowing());
		sendForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "You don't have enough coins!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, winks("1001", "BEN456"));
	}

	@Test
	public void rewinkFromTheConversationStartsTheFormWithThePlate() throws Exception {
		api("1002", "send_wink", "plate_num", "ANA123", "face_type", "4", "datetime", "2024-01-01 10:00:00");
		activity = login("t-ana");
		firstRow().performClick();
		firstRow().findViewById(R.id.button_rewink).performClick();
		EditText plate = (EditText) activity.findViewById(R.id.newWink_carPlate);
		assertEquals("BEN456", plate.getText().toString());
		assertFalse(plate.isEnabled());
	}

	@Test
	public void plateCheckPassesNoCarAndRefusesShortAndOwnPlates() throws Exception {
		register("1003", "_anon", "Italy");
		activity = login("t-ana");
		activity.onRewink(new User("_anon1003", "Italy", "1003", 1));
		assertEquals("NO CAR", ((EditText) activity.findViewById(R.id.newWink_carPlate)).getText().toString());
		fill(null, 5);
		sendForToast("Wink sent!");
		assertEquals(1, winks("1001", "_anon1003"));
		form();
		fill("BEN456", 1);
		assertTrue(wink().getState() instanceof WinkButtonSendState);
		fill("BEN45", 0);
		assertFalse(wink().getState() instanceof WinkButtonSendState);
		fill("BEN456", 0);
		fill("ANA123", 0);
		assertFalse(wink().getState() instanceof WinkButtonSendState);
	}

	@Test
	public void priceImageFollowsEachStep() throws Exception {
		api("1001", "add_coins", "coins", "620");
		activity = login("t-ana");
		form();
		View price = activity.findViewById(R.id.winkPrice);
		int[] images = {R.drawable.price_free, R.drawable.price_5, R.drawable.price_15, R.drawable.price_100, R.drawable.price_500, R.drawable.price_1500};
		for (int i = 0; i < images.length; i++) {
			if (i > 0) api("1001", "send_wink", "plate_num", "PRC111", "face_type", "1", "datetime", "2024-01-01 10:00:00");
			int image = images[i];
			fill("PRC111", 0);
			waitUntil(() -> price.getBackground() != null && shadowOf(price.getBackground()).getCreatedFromResId() == image);
		}
		fill("PRC11", 0);
		assertNull(price.getBackground());
	}
}
