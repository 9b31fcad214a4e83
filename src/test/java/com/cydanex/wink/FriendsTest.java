package com.cydanex.wink;

import static com.cydanex.wink.WinkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cydanex.wink.fragments.FriendsFragment;
import com.cydanex.wink.fragments.InviteFriendsFragment;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		reset();
	}

	/** All registered; friends[k], for 100(2+k): winks it sent, "+" if Ana's friend, else inviting her. Ana sees friends. */
	private void users(String tag, String... friends) throws Exception {
		for (int u = 1; u <= 4; u++) register("100" + u, "FR" + u + tag, "Spain");
		for (int k = 0; k < friends.length; k++) {
			String uid = "100" + (k + 2);
			for (int i = 0; i < friends[k].charAt(0) - '0'; i++)
				api(uid, "send_wink", "plate_num", "X" + i + tag, "face_type", "1", "send_facebook", "0", "datetime", "2024-01-01 10:00");
			api(uid, "invite_friend", "friend_id", "1001");
			if (friends[k].endsWith("+")) api("1001", "accept_invitation", "inviter_id", uid);
		}
		activity = login("t-ana");
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottomMenu)).getChildAt(1)).getChildAt(1).performClick();
	}

	/** Row i of list, laid out. */
	static View child(ListView list, int i) {
		int size = View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY);
		list.measure(size, size);
		list.layout(0, 0, 1200, 1200);
		return list.getChildAt(i);
	}

	private ListView list() {
		return ((FriendsFragment) activity.getCurrentFragment()).getListView();
	}

	private View row(int i) {
		return child(list(), i);
	}

	private int medal(int i) {
		return shadowOf(row(i).findViewById(R.id.medal).getBackground()).getCreatedFromResId();
	}

	/** Edit, the delete button of row i, then Remove in the dialog. */
	private void deleteInEditMode(int i) throws Exception {
		activity.findViewById(R.id.editButton).performClick();
		((ViewGroup) row(i).findViewById(R.id.number)).getChildAt(0).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Names come without any further action; friends rank before an invitation with more winks. */
	@Test
	public void rankedFriendsAnswerInvitationsAndDeleteInEditMode() throws Exception {
		users("a", "1+", "0", "2");
		// as the window lays the rows out
		waitUntil(() -> list().getChildCount() == 3 && texts(list().getChildAt(1)).contains("Dan has invited you"));
		assertEquals(Arrays.asList("Ben", "x1"), texts(row(0)));
		assertEquals(R.drawable.medal_gold, medal(0));

		row(1).findViewById(R.id.acceptButton).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(R.drawable.medal_plate, medal(1));
		assertEquals("1", api("1004", "get_wink_friends").getJSONArray("_result").getJSONObject(0).getString("accepted"));

		row(2).findViewById(R.id.declineButton).performClick();
		waitUntil(() -> list().getCount() == 2);
		assertEquals(2, api("1001", "get_wink_friends").getJSONArray("_result").length());

		deleteInEditMode(1);
		waitUntil(() -> list().getCount() == 1);
		assertEquals(0, api("1002", "get_wink_friends").getJSONArray("_result").length());
	}

	/** The only invitation accepted ranks first; once that friend is deleted, the no-friends view works. */
	@Test
	public void noFriendsInviteButtonsOpenTheInviteScreen() throws Exception {
		users("b", "1");
		waitUntil(() -> list().getCount() == 1);
		row(0).findViewById(R.id.acceptButton).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertTrue(list().isShown());
		assertEquals(R.drawable.medal_gold, medal(0));

		deleteInEditMode(0);
		waitUntil(() -> activity.findViewById(R.id.buttonNoFriends) != null);
		assertEquals(View.GONE, activity.findViewById(R.id.editButton).getVisibility());
		activity.findViewById(R.id.buttonNoFriends).performClick();
		assertTrue(activity.getCurrentFragment() instanceof InviteFriendsFragment);
		activity.onBackPressed();
		assertTrue(activity.getCurrentFragment() instanceof FriendsFragment);
		// Still none after the server's answer; a friend comes, and the app back from the background shows the list.
		ViewGroup view = (ViewGroup) activity.getCurrentFragment().getView();
		View cached = view.getChildAt(0);
		waitUntil(() -> view.getChildAt(0) != cached);
		api("1003", "invite_friend", "friend_id", "1001");
		api("1001", "accept_invitation", "inviter_id", "1003");
		leaveAndReturn();
		waitUntil(() -> list().isShown() && list().getCount() == 1);
		activity.findViewById(R.id.inviteButton).performClick();
		assertTrue(activity.getCurrentFragment() instanceof InviteFriendsFragment);
	}

	/** An accepted friend goes before the first with fewer winks: after equals, last if none has fewer. */
	@Test
	public void acceptedFriendIsPlacedAfterThoseWithAsManyWinks() throws Exception {
		users("c", "1+", "0", "0+");
		waitUntil(() -> list().getCount() == 3);
		for (int i = 0; i < 3; i++)
			if (row(i).findViewById(R.id.acceptButton) != null) row(i).findViewById(R.id.acceptButton).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(Arrays.asList(R.drawable.medal_gold, R.drawable.medal_plate, R.drawable.medal_bronce), Arrays.asList(medal(0), medal(1), medal(2)));
		assertEquals("1003", DataHolder.getFriendList().get(2).getUid());
	}
}
