/*
 * Tests the invite screen. The signed-in user sees the other users sorted by name, and the list
 * keeps one header after the app returns from the background. A case-insensitive filter narrows
 * the list. Confirming an invitation to a registered user creates a friendship on the server and
 * drops that row, while a user not registered here gets a feed post after two confirmations. The
 * second test drives the adapter's filter directly.
 */
package com.cydanex.wink;

import static com.cydanex.wink.WinkTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cydanex.wink.adapters.InviteFriendsAdapter;
import com.cydanex.wink.fragments.InviteFriendsFragment;
import com.cydanex.wink.server.StandInServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {
	@Before
	public void setUp() throws Exception {
		reset();
	}

	private static List<String> names(ListAdapter adapter, ViewGroup parent) {
		List<String> names = new ArrayList<String>();
		// Builds each row with no recycled view and collects its name texts, reading the adapter
		// rather than the laid-out children.
		for (int i = 0; i < adapter.getCount(); i++) names.addAll(texts(adapter.getView(i, null, parent).findViewById(R.id.friendName)));
		return names;
	}

	/** Clicks Ok of the first dialog shown after shown, and gives it. */
	private static AlertDialog confirm(AlertDialog shown) throws Exception {
		// Passing null waits for any dialog, and passing the last dialog waits for a newer one, so
		// calls can be chained through successive dialogs.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != shown);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	@Test
	public void invitesAFilteredWinkerAndPostsToAnotherFriendsFeed() throws Exception {
		register("1003", "IVC1", "Spain");
		register("1002", "IVB1", "Spain");
		MainActivity activity = login("t-carla");
		activity.menuButtonPressed("invite_friends");
		InviteFriendsFragment fragment = (InviteFriendsFragment) activity.getCurrentFragment();
		waitUntil(() -> fragment.getListAdapter() != null);
		ListView list = fragment.getListView();
		EditText filter = (EditText) activity.findViewById(R.id.friendsFilter);
		// Every user except the signed-in one, sorted alphabetically, before any filter.
		assertEquals(Arrays.asList("Ana Ruiz", "Ben Okafor", "Dan Kowalski"), names(fragment.getListAdapter(), list));
		// Back from the background, the list comes again with its one header.
		ListAdapter first = fragment.getListAdapter();
		leaveAndReturn();
		// A new adapter object shows the list was rebuilt on return. The header count then shows
		// the header was not added twice.
		waitUntil(() -> fragment.getListAdapter() != first);
		assertEquals(1, list.getHeaderViewsCount());

		filter.setText("ben");
		// A count of 2 is the header plus the one matching row, so child 1 is that row.
		waitUntil(() -> list.getCount() == 2);
		FriendsTest.child(list, 1).performClick();
		AlertDialog invite = confirm(null);
		waitUntil(() -> list.getCount() == 1);
		// The invited user's friend list now holds the inviter's uid.
		assertEquals("1003", api("1002", "get_wink_friends").getJSONArray("_result").getJSONObject(0).getString("uid"));

		filter.setText("ana");
		waitUntil(() -> list.getCount() == 2);
		FriendsTest.child(list, 1).performClick();
		// This contact brings two dialogs in a row. The inner confirm waits for one newer than the
		// earlier invite dialog, and the outer confirm waits for the one after it.
		confirm(confirm(invite));
		waitUntil(() -> "Invitation sent!".equals(ShadowToast.getTextOfLatestToast()) && list.getCount() == 1);
		// The server's feed field is read by reflection, and its first entry must be addressed to
		// the invited uid.
		Field feed = StandInServer.class.getDeclaredField("feed");
		feed.setAccessible(true);
		assertEquals("1001", ((Map<?, ?>) ((List<?>) feed.get(server())).get(0)).get("to"));
	}

	/** Case is ignored; an empty filter shows all but the removed. */
	@Test
	public void filterIgnoresCaseAndEmptyShowsAllNotRemoved() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = new ListView(activity);
		User ana = new User("1001", "Ana Ruiz"), dan = new User("1004", "Dan Kowalski");
		InviteFriendsAdapter adapter = new InviteFriendsAdapter(activity, R.layout.friends_toinvite, new LinkedList<User>(Arrays.asList(ana, dan)));
		// The upper-case "KOW" still matches the name's mixed-case part.
		adapter.getFilter().filter("KOW");
		// Filtering runs asynchronously, so the count is polled.
		waitUntil(() -> adapter.getCount() == 1);
		assertEquals(Arrays.asList("Dan Kowalski"), names(adapter, list));
		adapter.remove(dan);
		// An empty filter shows every item still in the adapter. The removed user stays out,
		// leaving a count of 1.
		adapter.getFilter().filter("");
		waitUntil(() -> adapter.getCount() == 1);
		assertEquals(Arrays.asList("Ana Ruiz"), names(adapter, list));
	}
}
