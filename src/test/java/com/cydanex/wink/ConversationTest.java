/*
 * Robolectric tests of a conversation and a profile. The signed-in user opens the conversation
 * from My winks and sees one sent and one received wink in order of their datetime, along with a
 * mutual-friend count. A long press and a confirm delete one wink, and back returns to My winks.
 * The conversation header opens the other user's profile, showing name, location and a no-car
 * label, and its button starts a view intent. Helpers send winks and read the conversation from
 * the server.
 */
package com.cydanex.wink;

import static com.cydanex.wink.WinkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.wink.fragments.MyWinksFragment;
import com.cydanex.wink.fragments.UserProfileFragment;
import com.cydanex.wink.fragments.UserWinksFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
	@Before
	public void setUp() throws Exception {
		reset();
		register("1001", "CVANA", "Spain");
	}

	private static void wink(String uid, String plate, String date) throws Exception {
		// The fixed datetime text lets the rows be identified and their order checked.
		api(uid, "send_wink", "plate_num", plate, "face_type", "1", "send_facebook", "0", "datetime", date);
	}

	private static ListView list(MainActivity activity) {
		// Casts whatever fragment is current, so the same helper reads both My winks and the
		// conversation.
		return ((ListFragment) activity.getCurrentFragment()).getListView();
	}

	/** Waits for Dan's row on My winks and clicks it; gives the conversation. */
	private static ListView openConversation(MainActivity activity) throws Exception {
		waitUntil(() -> texts(list(activity)).contains("Dan"));
		list(activity).getChildAt(0).performClick();
		// Asserted straight after the click because MainActivity's show executes pending
		// transactions synchronously.
		assertTrue(activity.getCurrentFragment() instanceof UserWinksFragment);
		// Child 0 is the header, so more than one child means at least one wink row is laid out.
		waitUntil(() -> list(activity).getChildCount() > 1);
		return list(activity);
	}

	private static String serverConversation() {
		try {
			// The conversation array sits under "_result". Checked exceptions are rethrown
			// unchecked so the call fits inside the wait conditions below.
			return api("1001", "get_conversation", "plate_num", "CVDAN").getJSONArray("_result").toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void conversationShowsWinksAndMutualFriendsAndLongPressDeletes() throws Exception {
		register("1004", "CVDAN", "Poland");
		wink("1001", "CVDAN", "2024-01-01 10:00");
		// One wink each way, so the conversation holds one sent row and one received row.
		wink("1004", "CVANA", "2024-01-02 11:00");
		MainActivity activity = login("t-ana");
		ListView list = openConversation(activity);
		TextView common = (TextView) list.findViewById(R.id.friendsInCommon);
		// The header's mutual-friend count fills in separately, so it is polled rather than read
		// at once.
		waitUntil(() -> "1".equals(common.getText().toString()));
		assertTrue(texts(list.getChildAt(1)).contains("2024-01-01 10:00"));
		// The earlier wink was sent by the signed-in user and is labelled "Me".
		assertTrue(texts(list.getChildAt(1)).contains("Me"));
		assertTrue(texts(list.getChildAt(2)).contains("2024-01-02 11:00"));

		// Deletes the sent wink. On the server the received wink must remain.
		list.getChildAt(1).performLongClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> !serverConversation().contains("2024-01-01 10:00"));
		assertTrue(serverConversation().contains("2024-01-02 11:00"));
		// Back from the background, the conversation keeps its one header.
		leaveAndReturn();
		// After returning, one header plus the one remaining wink gives a count of 2.
		waitUntil(() -> list.getCount() == 2);
		assertEquals(1, list.getHeaderViewsCount());

		// The other user still appears on My winks because a wink from them remains.
		activity.onBackPressed();
		waitUntil(() -> activity.getCurrentFragment() instanceof MyWinksFragment);
		waitUntil(() -> texts(list(activity)).contains("Dan"));
	}

	@Test
	public void headerOpensProfileWithNoCarAndFacebook() throws Exception {
		// A user registered with this plate is the case the profile shows as NO CAR.
		register("1004", "_anon", "Poland");
		api("1001", "invite_friend", "friend_id", "1004");
		api("1004", "accept_invitation", "inviter_id", "1001");
		wink("1004", "CVANA", "2024-01-03 12:00");
		MainActivity activity = login("t-ana");
		// Child 0 of the conversation is its header, and clicking it opens the profile.
		openConversation(activity).getChildAt(0).performClick();
		assertTrue(activity.getCurrentFragment() instanceof UserProfileFragment);
		assertTrue(texts(activity.getCurrentFragment().getView()).containsAll(
			java.util.Arrays.asList("Dan Kowalski", "Poland", "NO CAR")));

		View facebook = activity.findViewById(R.id.facebookButton);
		facebook.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		facebook.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The button leaves the app through an ACTION_VIEW intent whose address ends with the
		// user's uid.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.facebook.com/1004", intent.getDataString());
	}
}
