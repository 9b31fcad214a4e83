package com.cydanex.wink;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydanex.wink.server.StandInServer;
import com.cydanex.wink.serverqueries.JSONParser;
import com.facebook.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared by the tests: one stand-in server for each Robolectric sandbox, the settings that point the
 * app at it, a login through MainActivity and bounded waits on the main looper.
 * Users of stubs/server/graph.json: 1001 Ana (t-ana), 1002 Ben (t-ben), 1003 Carla (t-carla),
 * 1004 Dan (t-dan); friends 1001-1002, 1001-1003, 1002-1003, 1003-1004.
 */
public class WinkTestSupport {
	private static StandInServer server;
	private static ActivityController<MainActivity> controller;

	/** Starts the server once and points wink.api and facebook.graph at it. */
	public static StandInServer server() throws Exception {
		if (server == null) server = StandInServer.start(0, new File("stubs/server/graph.json"));
		// Each sandbox has its own server: the settings follow the sandbox that runs now.
		System.setProperty("facebook.graph", "http://127.0.0.1:" + server.port());
		System.setProperty("wink.api", "http://127.0.0.1:" + server.port() + "/index.php/api/");
		return server;
	}

	/** A fresh server state and app caches, and no open Facebook session: call it in @Before. */
	public static void reset() throws Exception {
		// The last test's server calls end first, so their answers can't reach this test's screens.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(10, TimeUnit.SECONDS);
		// So do the popups that it scheduled, each on a thread of its own.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("TriggerOnTimeout")) t.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		server().reset();
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) session.closeAndClearTokenInformation();
		DataHolder.setWinkList(null);
		DataHolder.setFriendList(null);
	}

	/** Posts an API call as uid, as the app does, and gives the answer. */
	public static JSONObject api(String uid, String name, String... fields) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		for (int i = 0; i < fields.length; i += 2) params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		String url = System.getProperty("wink.api") + name;
		return name.startsWith("get_") && !name.equals("get_coins") && !name.equals("get_wink_price")
			? JSONParser.getJSONArrayFromUrl(url, params) : JSONParser.getJSONFromUrl(url, params);
	}

	public static void register(String uid, String plate, String location) throws Exception {
		api(uid, "register_user", "plate_num", plate, "location", location);
	}

	/** Starts MainActivity and logs in with token; gives the activity once its first screen shows. */
	public static MainActivity login(String token) throws Exception {
		server();
		System.setProperty("facebook.token", token);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.findViewById(R.id.facebookLogin).performClick();
		waitUntil(() -> MainActivity.getInstance().getCurrentFragment() != null);
		return MainActivity.getInstance();
	}

	/** The logged-in app goes to the background and comes back: it stops and starts, and keeps its views. */
	public static void leaveAndReturn() {
		controller.pause().stop().restart().resume();
	}

	/** Runs the main looper until condition holds, for ten seconds at most. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}

	/** Runs the main looper for ms milliseconds. */
	public static void runFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		waitUntil(() -> System.currentTimeMillis() >= end);
	}

	/** The popup with that image that the app added to MainLayout, while it shows; else null. */
	public static View shownPopUp(int image) {
		ViewGroup main = (ViewGroup) MainActivity.getInstance().findViewById(R.id.MainLayout);
		for (int i = 0; i < main.getChildCount(); i++) {
			View v = main.getChildAt(i);
			if (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == image && v.isShown()) return v;
		}
		return null;
	}

	/** The texts of the shown TextViews (buttons too) below view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) return texts;
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
