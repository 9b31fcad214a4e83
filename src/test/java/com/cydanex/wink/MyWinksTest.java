/*
 * Tests the My winks screen under Robolectric. Each test seeds users and winks through `api` calls
 * and logs in with a token. It then polls with `waitUntil` until the fragment's `ListView` has the
 * expected rows, since loading finishes after `login` returns. The helpers read a row's first-line
 * text and the resource id its background was created from, so names and unread state can be
 * compared with `R` constants. Dates passed to `wink` set the order of rows: newest first in My
 * winks, oldest first inside a conversation.
 */
package com.cydanex.wink;

import static com.cydanex.wink.WinkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.wink.fragments.MyWinksFragment;
import com.cydanex.wink.fragments.UserWinksFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyWinksTest {
	@Before
	public void setUp() throws Exception {
		reset();
	}

	private static void wink(String uid, String plate, String date) throws Exception {
		// Every wink here uses face 2 and no Facebook post. Only the date string varies, and it
		// alone decides where the conversation sorts.
		api(uid, "send_wink", "plate_num", plate, "face_type", "2", "send_facebook", "0", "datetime", date);
	}

	private static ListView list(MainActivity activity) {
		// Casts whatever fragment is current, so call it only while My winks is shown; on any
		// other screen the cast throws.
		return ((MyWinksFragment) activity.getCurrentFragment()).getListView();
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.firstLine)).getText().toString();
	}

	private static int background(View row) {
		// `getCreatedFromResId` gives the drawable resource the background was inflated from,
		// which lets the asserts compare it with `R.drawable` ids.
		return shadowOf(row.getBackground()).getCreatedFromResId();
	}

	@Test
	public void oneRowPerConversationWithNameOrStrangerAndUnreadBackground() throws Exception {
		register("1001", "MW1ANA", "Spain");
		register("1002", "MW1BEN", "Italy");
		register("1004", "MW1DAN", "Poland");
		// 1009 has no Facebook row, and is asked for before Ben and Dan
		register("1009", "MW1FOX", "France");
		wink("1009", "MW1ANA", "2023-12-31 10:00");
		wink("1001", "MW1NONE", "2024-01-01 10:00");
		wink("1004", "MW1ANA", "2024-01-02 10:00");
		// Ana opens her conversation with Dan before logging in, so Dan's row counts as read and
		// gets the plain background further down.
		api("1001", "get_conversation", "plate_num", "MW1DAN");
		wink("1002", "MW1ANA", "2024-01-03 10:00");
		MainActivity activity = login("t-ana");
		ListView list = list(activity);
		// There are four rows, sorted by each conversation's newest wink: Ben 01-03, Dan 01-02,
		// Ana's wink to MW1NONE 01-01, and Fox 2023-12-31 last. Waiting on the first two names,
		// not only the count, keeps the asserts from reading rows still being filled.
		waitUntil(() -> list.getCount() == 4 && name(list.getChildAt(0)).equals("Ben") && name(list.getChildAt(1)).equals("Dan"));
		// Ben (friend) sent unread winks; Dan (registered) sent one that Ana read; Ana winked an unregistered plate
		assertEquals("Ben", name(list.getChildAt(0)));
		assertEquals("Dan", name(list.getChildAt(1)));
		assertEquals("Stranger", name(list.getChildAt(2)));
		// Fox's user is indexed by plate but has no first name, which matches the missing Facebook
		// row.
		assertNull(Utils.getUsersList().getUser("MW1FOX").getFirstName());
		// Only Ben's row is unread. Dan's was read through the API, and the Stranger row holds
		// Ana's own outgoing wink.
		assertEquals(R.drawable.background_mywinks_unread, background(list.getChildAt(0)));
		assertEquals(R.drawable.background_mywinks, background(list.getChildAt(1)));
		assertEquals(R.drawable.background_mywinks, background(list.getChildAt(2)));
	}

	@Test
	public void noWinksShowsTheNoWinksView() throws Exception {
		register("1003", "MW2CAR", "Brazil");
		MainActivity activity = login("t-carla");
		ViewGroup root = (ViewGroup) activity.getCurrentFragment().getView();
		// Takes the wording from a freshly inflated nowinks layout, so the test does not hard-code
		// the text.
		String noWinks = texts(activity.getViewFromResource(R.layout.nowinks)).get(0);
		waitUntil(() -> texts(root).contains(noWinks));
		// With no winks, the list is hidden and the edit button is gone.
		assertFalse(list(activity).isShown());
		assertEquals(View.GONE, activity.findViewById(R.id.editButton).getVisibility());
		// Away to a new wink and back while none came; a wink arrives and the app comes back from the
		// background: the list shows in that view. Twice away again, it comes back in each new view.
		View winkButton = ((ViewGroup) activity.findViewById(R.id.bottomMenu)).getChildAt(2);
		NewWinkTest.press(winkButton);
		activity.onBackPressed();
		ViewGroup view = (ViewGroup) activity.getCurrentFragment().getView();
		// Keeps the first child shown now, then waits until returning from the form replaces it
		// with a newly built view.
		View cached = view.getChildAt(0);
		waitUntil(() -> view.getChildAt(0) != cached);
		register("1002", "MW2BEN", "Italy");
		wink("1002", "MW2CAR", "2024-01-01 10:00");
		leaveAndReturn();
		// Exactly one row is expected, Ben's wink to Carla.
		waitUntil(() -> list(activity).isShown() && list(activity).getChildCount() == 1);
		// Two round trips check that every rebuilt view shows the list, not just the first one.
		for (int i = 0; i < 2; i++) {
			NewWinkTest.press(winkButton);
			activity.onBackPressed();
			waitUntil(() -> activity.getCurrentFragment() instanceof MyWinksFragment && list(activity).isShown()
				&& list(activity).getChildCount() == 1);
		}
	}

	/** The welcome popup shows after registering, and not again on coming back from a conversation. */
	@Test
	public void welcomeShowsOnceAfterRegistering() throws Exception {
		register("1001", "MW4ANA", "Spain");
		// Ana winks Ben's plate before Ben registers, so Ben's list has one row once he is in.
		wink("1001", "MW4BEN", "2024-01-01 10:00");
		MainActivity activity = login("t-ben");
		((EditText) activity.findViewById(R.id.newUser_carPlateText)).setText("MW4BEN");
		activity.findViewById(R.id.startWinking).performClick();
		waitUntil(() -> shownPopUp(R.drawable.popup_welcome) != null);
		shownPopUp(R.drawable.popup_welcome).performClick();
		waitUntil(() -> shownPopUp(R.drawable.popup_welcome) == null);
		ListView list = list(activity);
		waitUntil(() -> list.getChildCount() == 1);
		list.getChildAt(0).performClick();
		activity.onBackPressed();
		waitUntil(() -> activity.getCurrentFragment() instanceof MyWinksFragment);
		// Gives a late welcome popup two seconds to appear before asserting that none did.
		runFor(2000);
		assertNull(shownPopUp(R.drawable.popup_welcome));
	}

	@Test
	public void deletingAConversationInEditModeRemovesItHereAndOnTheServer() throws Exception {
		register("1001", "MW3ANA", "Spain");
		register("1002", "MW3BEN", "Italy");
		wink("1001", "MW3NONE", "2024-01-01 10:00");
		wink("1002", "MW3ANA", "2024-01-02 10:00");
		MainActivity activity = login("t-ana");
		ListView list = list(activity);
		// Ben's wink (01-02) is newer than Ana's wink to MW3NONE (01-01), so Ben's row comes
		// first.
		waitUntil(() -> list.getChildCount() == 2 && name(list.getChildAt(0)).equals("Ben"));
		activity.findViewById(R.id.editButton).performClick();
		// In edit mode each row's `deleteButton` group gets one child, which is the button to
		// press.
		waitUntil(() -> ((ViewGroup) list.getChildAt(0).findViewById(R.id.deleteButton)).getChildCount() == 1);
		((ViewGroup) list.getChildAt(0).findViewById(R.id.deleteButton)).getChildAt(0).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("Stranger", name(list.getChildAt(0)));
		// Checks the server as well: Ana's remaining wink list must hold only the MW3NONE row.
		// Checked exceptions are rethrown unchecked rather than read as false.
		waitUntil(() -> {
			try {
				JSONArray rows = api("1001", "get_winks").getJSONArray("_result");
				return rows.length() == 1 && rows.getJSONObject(0).getString("platecode").equals("MW3NONE");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The last one names the unregistered plate's owner Stranger, and leaves no Done button.
		((ViewGroup) list.getChildAt(0).findViewById(R.id.deleteButton)).getChildAt(0).performClick();
		// `getLatestAlertDialog` keeps returning the first dialog until a new one shows, so the
		// wait compares object identity.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to delete all winks associated with Stranger?", shadowOf(last).getMessage().toString());
		last.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting the last conversation hides the list.
		waitUntil(() -> !list.isShown());
		assertEquals(View.GONE, activity.findViewById(R.id.editButton).getVisibility());
	}

	/** Scrolled to the end, the last row of My winks, and then the newest wink of its conversation, end above the wink button. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void longListsEndAboveTheMenu() throws Exception {
		register("1001", "MW5ANA", "Spain");
		register("1004", "MW5DAN", "Poland");
		// Ten winks alternate between Dan→Ana (even i) and Ana→Dan (odd i) at 10:00 to 10:09, all
		// in one conversation.
		for (int i = 0; i < 10; i++) wink(i % 2 == 0 ? "1004" : "1001", i % 2 == 0 ? "MW5ANA" : "MW5DAN", "2024-01-01 10:0" + i);
		// Nine newer winks to unregistered plates put Dan's conversation last of ten rows.
		for (int i = 0; i < 9; i++) wink("1001", "MW5X" + i, "2024-01-02 10:0" + i);
		MainActivity activity = login("t-ana");
		View winkButton = ((ViewGroup) activity.findViewById(R.id.bottomMenu)).getChildAt(2);
		waitUntil(() -> list(activity).getCount() == 10);
		ListView winks = list(activity);
		// Position 9 is the last row. `getChildAt` sees only visible rows, so the list must be
		// scrolled before `last` can reach it.
		winks.setSelection(9);
		waitUntil(() -> texts(last(winks)).contains("Dan"));
		assertTrue(bottom(last(winks)) <= top(winkButton));
		last(winks).performClick();
		assertTrue(activity.getCurrentFragment() instanceof UserWinksFragment);
		ListView conversation = ((UserWinksFragment) activity.getCurrentFragment()).getListView();
		// For this conversation of ten winks the list reports 11 items, so position 10 is its end.
		waitUntil(() -> conversation.getCount() == 11);
		conversation.setSelection(10);
		// The newest wink, i=9 at 10:09, shows in the last visible row, so the conversation runs
		// oldest first.
		waitUntil(() -> texts(last(conversation)).contains("2024-01-01 10:09"));
		assertTrue(bottom(last(conversation)) <= top(winkButton));
	}

	private static View last(ListView list) {
		// Returns the last visible row, not the last adapter item; it is null on an empty list.
		return list.getChildAt(list.getChildCount() - 1);
	}

	private static int top(View view) {
		int[] xy = new int[2];
		// `getLocationInWindow` fills the array with x and y, and only y is kept.
		view.getLocationInWindow(xy);
		return xy[1];
	}

	private static int bottom(View view) {
		return top(view) + view.getHeight();
	}
}
