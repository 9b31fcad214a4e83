/*
 * Checks rules below the screens directly. It covers how a `User` is named by its access level,
 * how `UsersList` indexes by plate and by uid, and `TriggerManager` cancel and restart timing. It
 * also covers which answers make `JSONParser` throw `IOException`, the error dialog
 * `ServerCommunicator` shows for an answer it cannot read, and how the two adjusted frames measure
 * their children.
 */
package com.cydanex.wink;

import static com.cydanex.wink.WinkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.cydanex.wink.async.TriggerManager;
import com.cydanex.wink.customviews.HeightAdjustedFrame;
import com.cydanex.wink.customviews.WidthAdjustedFrame;
import com.cydanex.wink.serverqueries.ServerCommunicator;
import com.cydanex.wink.serverqueries.JSONParser;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void namesFollowAccessAndUidZeroIsStranger() {
		// The last constructor argument sets access. At 2 the full name is used when asked for, at
		// 1 only the first name, and uid "0" always reads as Stranger.
		User friend = new User("F1", "", "1002", 2), known = new User("K1", "", "1003", 1), unknown = new User("U1", "", "0", 0);
		for (User u : new User[] {friend, known, unknown}) {
			u.setFullName("Full");
			u.setFirstName("First");
		}
		assertEquals("Full", friend.getIdentifier(true));
		assertEquals("First", friend.getIdentifier(false));
		assertEquals("First", known.getIdentifier(true));
		assertEquals("Stranger", unknown.getIdentifier(true));
	}

	@Test
	public void usersListIndexesByPlateAndByUid() {
		UsersList list = new UsersList();
		User stranger = new User("S1", "", "0", 0), winker = new User("W1", "", "1002", 1), noPlate = new User("1003", "Carla");
		list.addUserByPlate("S1", stranger);
		list.addUserByPlate("W1", winker);
		list.addUserById("1003", noPlate);
		assertSame(stranger, list.getUser("S1"));
		// A user with uid "0" is found by plate but is never indexed by uid.
		assertNull(list.getUserById("0"));
		assertSame(winker, list.getUserById("1002"));
		assertSame(noPlate, list.getUserById("1003"));
		// Adding by uid also indexes the user by plate, so D1 finds uid 1004.
		list.addUserById("1004", new User("D1", "", "1004", 1));
		assertEquals("1004", list.getUser("D1").getUid());
		// Removing by plate drops the uid entry too.
		list.removeUserByPlate("W1");
		assertNull(list.getUser("W1"));
		assertNull(list.getUserById("1002"));
	}

	/** A cancelled trigger never fires; a restarted one fires once. */
	@Test
	public void triggerCancelAndRestart() throws Exception {
		// A thread-safe list, since the triggers may fire off the test thread.
		List<String> fired = new CopyOnWriteArrayList<String>();
		TriggerManager cancelled = new TriggerManager(() -> fired.add("cancelled"), 20);
		TriggerManager restarted = new TriggerManager(() -> fired.add("restarted"), 20);
		CountDownLatch later = new CountDownLatch(1);
		cancelled.start();
		cancelled.cancel();
		restarted.start();
		// Starting twice must give one run, not two.
		restarted.start();
		// The 300 ms trigger serves as a timer. Once it fires, the 20 ms ones have had time to
		// fire or not.
		new TriggerManager(later::countDown, 300).start();
		assertTrue(later.await(5, TimeUnit.SECONDS));
		assertEquals(List.of("restarted"), fired);
	}

	@Test
	public void jsonParserWrapsArraysAndFailsWithIOException() throws Exception {
		String api = System.getProperty("wink.api");
		List<NameValuePair> ben = List.of(new BasicNameValuePair("uid", "1002"));
		api("1002", "send_wink", "plate_num", "XYZ9", "face_type", "4", "send_facebook", "0", "datetime", "d");
		// A call that answers with an array comes back wrapped under "_result".
		JSONArray rows = JSONParser.getJSONArrayFromUrl(api + "get_winks", ben).getJSONArray("_result");
		assertEquals("XYZ9", rows.getJSONObject(0).getString("platecode"));

		// Binding port 0 and closing it leaves a local port with nothing listening, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		// The three cases are an unknown call, a refused connection, and an array answer read as
		// an object. All must end in `IOException`.
		for (String url : new String[] {api + "no_such_call", "http://127.0.0.1:" + socket.getLocalPort() + "/", api + "get_winks"})
			assertThrows(IOException.class, () -> JSONParser.getJSONFromUrl(url, ben));
		// The reverse case: an object answer read as an array.
		assertThrows(IOException.class, () -> JSONParser.getJSONArrayFromUrl(api + "get_coins", ben));
	}

	@Test
	public void anAnswerTheAppCannotReadShowsTheConnectionError() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The callback throws on a missing key, and the app reports it with a "Connection error"
		// dialog.
		ServerCommunicator.getCoins(json -> json.getString("no_such_key"));
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Connection error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** A frame with a picture measures its children to its own size; a picture without a size gives no ratio. */
	@Test
	public void framesMeasureTheirChildren() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int spec = MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY);
		for (FrameLayout frame : new FrameLayout[] {new HeightAdjustedFrame(activity), new WidthAdjustedFrame(activity)}) {
			// This drawable has its own size, which gives the frame a ratio to size its child by.
			frame.setBackgroundResource(R.drawable.button_delete);
			View child = new View(activity);
			frame.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			frame.measure(spec, spec);
			assertEquals(frame.getMeasuredWidth() + "x" + frame.getMeasuredHeight(), child.getMeasuredWidth() + "x" + child.getMeasuredHeight());
			// A `ShapeDrawable` has no intrinsic size, so there is no ratio and the exact 100
			// width is kept.
			frame.setBackground(new ShapeDrawable());
			frame.measure(spec, spec);
			assertEquals(100, frame.getMeasuredWidth());
		}
	}
}
