/*
 * Stands in for the app's own server (index.php/api/) and for the Facebook Graph (FQL, pictures,
 * feed), for tests and tries: one port, state in memory, Facebook users and friendships from a
 * graph data file. Keys and rules: CONTRACTS.md.
 */
package com.cydanex.wink.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
	/** Price of my next wink to a plate, by how many of my winks to it are unanswered. */
	private static final int[] PRICES = {0, 5, 15, 100, 500, 1500};
	/**
	 * Each pattern must match the whole query after whitespace is collapsed, so any other wording
	 * of a query falls through to the error answer. NAMES captures the comma-separated uid list,
	 * MUTUAL captures the other user's uid, and GRAPH_PATH captures the id and then picture or
	 * feed.
	 */
	private static final Pattern NAMES = Pattern.compile("SELECT uid, first_name, name FROM user WHERE uid IN \\(([^()]*)\\)"),
		FRIENDS = Pattern.compile("SELECT uid, name, first_name, sex FROM user WHERE uid IN \\(SELECT uid2 FROM friend WHERE uid1=me\\(\\)\\) ORDER BY name ASC"),
		MUTUAL = Pattern.compile("SELECT '' FROM friend WHERE uid1 = '(\\w+)' AND uid2 IN \\(SELECT uid2 FROM friend WHERE uid1=me\\(\\)\\)"),
		ME = Pattern.compile("SELECT uid FROM user WHERE uid = me\\(\\)"),
		GRAPH_PATH = Pattern.compile("/([^/]+)/(picture|feed)");

	/** A user of the app's server; made on the user's first call, registered once it has a plate. */
	static class Member { String plate, location, regid; int coins; }
	/** A wink from a user to a plate; hidden lists the users who deleted it. */
	static class Wink { String id, from, to, face, date; boolean read; Set<String> hidden = new HashSet<String>(); }

	private final HttpServer http;
	/**
	 * fbUsers holds the graph file's users by uid, and tokens maps each access token to its uid.
	 */
	private final Map<String, JSONObject> fbUsers = new HashMap<String, JSONObject>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Set<String>> fbFriends = new HashMap<String, Set<String>>();
	/**
	 * members are keyed by the uid the app sends. winks are only appended and cleared, so the list
	 * stays in send order.
	 */
	private final Map<String, Member> members = new HashMap<String, Member>();
	private final List<Wink> winks = new ArrayList<Wink>();
	/** "inviter invitee" to accepted; an accepted invitation is a friendship both ways. */
	private final Map<String, Boolean> invites = new HashMap<String, Boolean>();
	private final List<Map<String, String>> feed = new ArrayList<Map<String, String>>();

	private StandInServer(int port, File graphFile) throws IOException, JSONException {
		JSONObject graph = new JSONObject(new String(Files.readAllBytes(graphFile.toPath()), UTF_8));
		JSONArray users = graph.getJSONArray("users"), friends = graph.getJSONArray("friends");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			fbUsers.put(u.getString("uid"), u);
			tokens.put(u.getString("token"), u.getString("uid"));
		}
		for (int i = 0; i < friends.length(); i++) {
			String a = friends.getJSONArray(i).getString(0), b = friends.getJSONArray(i).getString(1);
			// Each pair in the file becomes a friendship both ways.
			friendsOf(a).add(b);
			friendsOf(b).add(a);
		}
		// Binds to the loopback address only. Port 0 lets the system pick a free port, which
		// port() then reports.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server on port (0: a free one) with the users and friendships of graphFile. */
	public static StandInServer start(int port, File graphFile) throws IOException, JSONException {
		return new StandInServer(port, graphFile);
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); }

	/** Forgets all that was posted; the graph data stays. */
	public void reset() { members.clear(); winks.clear(); invites.clear(); feed.clear(); }

	/** Arguments: port, graph data file. */
	public static void main(String[] args) throws Exception {
		StandInServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Stand-in server on http://127.0.0.1:" + server.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex.getRequestURI().getRawQuery());
		// Body parameters are put after the query ones, so a key sent in both places keeps its
		// body value.
		p.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
		String path = ex.getRequestURI().getPath();
		Matcher graph = GRAPH_PATH.matcher(path);
		Object answer = null;
		try {
			// Order of dispatch: the app's API, then FQL, then pictures, then posts to a feed. A
			// GET of /x/feed or any other path leaves answer null.
			if (path.startsWith("/index.php/api/"))
				answer = api(path.substring("/index.php/api/".length()), p);
			else if (path.equals("/fql"))
				answer = fql(p.get("q"), tokens.get(p.get("access_token")));
			else if (graph.matches() && graph.group(2).equals("picture"))
				answer = picture(graph.group(1), "large".equals(p.get("type")) ? 200 : 100);
			else if (graph.matches() && ex.getRequestMethod().equals("POST")) {
				feed.add(p);
				// The post id is the target id plus the number of feed posts so far, so the first
				// post to /1002/feed gets "1002_1".
				answer = obj("id", graph.group(1) + "_" + feed.size());
			}
		} catch (Exception e) {
			// The exception text becomes a String answer, which gives status 500 below.
			answer = e.toString();
		}
		// Status by answer: null gives 404 and a String gives 500. A JSONObject with "error", as
		// FQL failures give, gets 400, and anything else gets 200.
		int status = answer == null ? 404 : answer instanceof String ? 500
				: answer instanceof JSONObject && ((JSONObject) answer).has("error") ? 400 : 200;
		// Only a picture answer is bytes; JSON objects and arrays are sent as their text.
		byte[] body = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** One call of the app's API by user me; null for an unknown name. */
	private Object api(String name, Map<String, String> p) throws JSONException {
		String me = p.get("uid"), plate = p.get("plate_num");
		// The caller's member is created before the name is checked, so any call, even an unknown
		// one, creates one.
		Member m = member(me);
		// "_anon" is made unique per caller, for example "_anon1001" for uid 1001, so anonymous
		// plates never clash with each other.
		if ("_anon".equals(plate)) plate = "_anon" + me;
		// friend_id takes precedence; the invitation calls send inviter_id instead.
		String friend = p.containsKey("friend_id") ? p.get("friend_id") : p.get("inviter_id");
		switch (name) {
		case "validate_user":
			return m.plate == null ? obj("registered", "0") : obj("registered", "1", "platecode", m.plate, "location", m.location);
		case "check_plate": return obj("plate_available", free(plate, me) ? "1" : "0");
		case "register_user":
		case "change_platecode":
			String key = name.equals("register_user") ? "registered" : "changed";
			// Taking the plate you already hold succeeds again, and only the location is then
			// updated if one is sent.
			if (!free(plate, me)) return obj(key, "0");
			m.plate = plate;
			if (p.containsKey("location")) m.location = p.get("location");
			return obj(key, "1");
		case "get_coins": return obj("coins", "" + m.coins);
		case "add_coins":
			// A missing or non-numeric coins value throws, and the call answers 500.
			m.coins += Integer.parseInt(p.get("coins"));
			return obj("added", "1");
		case "get_wink_price": return obj("price", "" + price(me, plate));
		case "send_wink":
			// The price is checked and paid before the wink is stored. Too few coins gives sent 0,
			// and nothing is stored or taken.
			int price = price(me, plate);
			if (m.coins < price) return obj("sent", "0");
			m.coins -= price;
			Wink w = new Wink();
			// Ids count from 1 in send order, because the list only grows between resets.
			w.id = "" + (winks.size() + 1);
			w.from = me;
			w.to = plate;
			w.face = p.get("face_type");
			w.date = p.get("datetime");
			winks.add(w);
			// -1 means nobody is registered with that plate yet. The wink is still stored and paid
			// for.
			return obj("sent", owner(plate) == null ? "-1" : "1");
		case "get_winks":
			Map<String, Wink> newest = new LinkedHashMap<String, Wink>();
			// Walking from the newest wink backwards, putIfAbsent keeps only the newest wink per
			// other plate. The LinkedHashMap then lists conversations newest first.
			for (int i = winks.size() - 1; i >= 0; i--) {
				Wink x = winks.get(i);
				if (other(x, me) != null && !x.hidden.contains(me)) newest.putIfAbsent(other(x, me), x);
			}
			JSONArray rows = new JSONArray();
			for (Map.Entry<String, Wink> e : newest.entrySet()) {
				String uid = owner(e.getKey());
				Wink x = e.getValue();
				// access is 0 for a plate nobody owns, 2 for an accepted friend and 1 otherwise.
				// My own winks always read as read.
				rows.put(obj("platecode", e.getKey(), "location", uid == null ? "" : members.get(uid).location,
						"uid", uid == null ? "0" : uid, "winkid", x.id, "role", x.from.equals(me) ? "receiver" : "sender",
						"date", x.date, "access", uid == null ? "0" : friends(me, uid) ? "2" : "1", "face", x.face,
						"read", x.from.equals(me) || x.read ? "1" : "0"));
			}
			return rows;
		case "get_conversation":
			JSONArray conversation = new JSONArray();
			for (Wink x : winks) {
				if (!plate.equals(other(x, me)) || x.hidden.contains(me)) continue;
				// Opening a conversation marks the winks the other side sent as read.
				if (!x.from.equals(me)) x.read = true;
				conversation.put(obj("winkid", x.id, "role", x.from.equals(me) ? "receiver" : "sender", "date", x.date, "face", x.face));
			}
			return conversation;
		case "delete_wink":
		case "delete_conversation":
			for (Wink x : winks)
				if (x.id.equals(p.get("winkid")) || plate != null && plate.equals(other(x, me))) x.hidden.add(me);
			return obj("deleted", "1");
		case "get_wink_friends":
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map.Entry<String, Boolean> e : invites.entrySet()) {
				String[] pair = e.getKey().split(" ");
				boolean mine = pair[0].equals(me);
				String f = mine ? pair[1] : pair[0];
				// my own unanswered invitations are not listed
				if (!mine && !pair[1].equals(me) || mine && !e.getValue()) continue;
				int sent = 0;
				// The count covers every wink the friend has sent, to anyone.
				for (Wink x : winks) if (x.from.equals(f)) sent++;
				list.add(obj("uid", f, "location", member(f).location, "platecode", member(f).plate, "winks", "" + sent, "accepted", e.getValue() ? "1" : "0"));
			}
			// the accepted friends first, most winks first, then the invitations to me
			list.sort(Comparator.comparing((JSONObject r) -> !r.optString("accepted").equals("1")).thenComparingInt(r -> -r.optInt("winks")));
			// The sort key puts false before true, so accepted rows come first, then rows with
			// more winks.
			return new JSONArray(list);
		case "get_friends_to_invite":
			JSONArray in = new JSONArray(p.get("friends")), out = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				JSONObject f = in.getJSONObject(i);
				String uid = f.getString("uid");
				// Friends already invited in either direction, accepted or not, are left out.
				if (invites.containsKey(me + " " + uid) || invites.containsKey(uid + " " + me)) continue;
				out.put(obj("uid", uid, "name", f.getString("name"), "first_name", f.getString("first_name"), "sex", f.getString("sex"),
						"winker", members.containsKey(uid) && members.get(uid).plate != null ? "1" : "0"));
			}
			return out;
		case "invite_friend":
			// No self-invitation, and no second invitation while one exists in either direction.
			boolean invite = !friend.equals(me) && !invites.containsKey(me + " " + friend) && !invites.containsKey(friend + " " + me);
			if (invite) invites.put(me + " " + friend, false);
			return obj("friend_invited", invite ? "1" : "0");
		// replace succeeds only for a pending invitation from friend to me, which then becomes a
		// friendship.
		case "accept_invitation": return obj("friend_added", invites.replace(friend + " " + me, false, true) ? "1" : "0");
		// Only a pending invitation to me can be declined; an accepted one stays.
		case "decline_invitation": return obj("invitation_declined", invites.remove(friend + " " + me, false) ? "1" : "0");
		case "delete_friend":
			// An accepted friendship is removed whichever side sent the invitation.
			return obj("friend_deleted", invites.remove(me + " " + friend, true) || invites.remove(friend + " " + me, true) ? "1" : "0");
		case "set_gcm_regid":
		case "unset_gcm_regid":
			// set stores the given regid and unset stores null, which obj answers as "".
			m.regid = name.equals("set_gcm_regid") ? p.get("regid") : null;
			return obj("regid", m.regid);
		}
		// An unknown name gives null, so handle answers 404.
		return null;
	}

	/** An FQL query by the user me (null: unknown token); only the app's four shapes. */
	private JSONObject fql(String q, String me) throws JSONException {
		// An unknown token answers with an error object, so handle sends 400.
		if (me == null) return obj("error", obj("message", "Invalid OAuth access token", "type", "OAuthException"));
		// Collapsing whitespace lets the app send the query over several lines.
		q = q.trim().replaceAll("\\s+", " ");
		JSONArray rows = new JSONArray();
		Matcher m;
		if ((m = NAMES.matcher(q)).matches()) {
			// Unknown uids are skipped. The JSONObject copy keeps only the three named keys.
			for (String uid : m.group(1).split(","))
				if (fbUsers.containsKey(uid.trim())) rows.put(new JSONObject(fbUsers.get(uid.trim()), new String[] {"uid", "first_name", "name"}));
		} else if (FRIENDS.matcher(q).matches()) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			// Friends come from the graph file, not from accepted invitations, and are sorted by
			// name.
			for (String f : friendsOf(me)) list.add(new JSONObject(fbUsers.get(f), new String[] {"uid", "name", "first_name", "sex"}));
			list.sort(Comparator.comparing(r -> r.optString("name")));
			rows = new JSONArray(list);
		} else if ((m = MUTUAL.matcher(q)).matches()) {
			// One row per mutual friend, with the same throwaway content in each; only the number
			// of rows carries meaning.
			for (String f : friendsOf(m.group(1))) if (friendsOf(me).contains(f)) rows.put(obj("anon", ""));
		} else if (ME.matcher(q).matches()) {
			rows.put(obj("uid", me));
		} else return obj("error", obj("message", "Unknown FQL query: " + q, "type", "OAuthException"));
		return obj("data", rows);
	}

	/** A PNG in one colour chosen from uid, width x 3/4 width. */
	private static byte[] picture(String uid, int width) throws IOException {
		// A width of 100 gives a 100 x 75 image, and "large" gives 200 x 150.
		BufferedImage image = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// The hue depends only on the uid, so each user always gets the same colour.
		g.setColor(Color.getHSBColor(Math.floorMod(uid.hashCode() * 137, 360) / 360f, 0.5f, 0.8f));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/**
	 * Creates the member on first use, so it never gives null.
	 */
	private Member member(String uid) { return members.computeIfAbsent(uid, k -> new Member()); }

	private Set<String> friendsOf(String uid) { return fbFriends.computeIfAbsent(uid, k -> new TreeSet<String>()); }

	/**
	 * App friendship comes only from accepted invitations, in either direction; Facebook
	 * friendships play no part here.
	 */
	private boolean friends(String a, String b) {
		return Boolean.TRUE.equals(invites.get(a + " " + b)) || Boolean.TRUE.equals(invites.get(b + " " + a));
	}

	/** The uid of the user registered with plate, or null. */
	private String owner(String plate) {
		// The first member found holding the plate is returned; free keeps plates unique, so there
		// is at most one.
		for (Map.Entry<String, Member> e : members.entrySet()) if (e.getValue().plate != null && e.getValue().plate.equals(plate)) return e.getKey();
		return null;
	}

	/** A plate that me may take: not empty and nobody else's. */
	private boolean free(String plate, String me) {
		return plate != null && !plate.isEmpty() && (owner(plate) == null || owner(plate).equals(me));
	}

	/** The plate on the other side of w for me, or null when w is neither to nor from me. */
	private String other(Wink w, String me) {
		if (w.from.equals(me)) return w.to;
		return members.get(me).plate != null && members.get(me).plate.equals(w.to) ? members.get(w.from).plate : null;
	}

	/** The price of me's next wink to plate: by my winks to it since its owner last winked me. */
	private int price(String me, String plate) {
		String owner = owner(plate);
		int unanswered = 0;
		for (Wink w : winks)
			if (w.from.equals(me) && w.to.equals(plate)) unanswered++;
			else if (w.from.equals(owner) && w.to.equals(members.get(me).plate)) unanswered = 0;
		// Six or more unanswered winks all cost the last price.
		return PRICES[Math.min(unanswered, PRICES.length - 1)];
	}

	/** A JSON object of key, value pairs; a null value is written as "". */
	private static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		// Keys sit at even positions and values at odd positions. A null value becomes "", so a
		// field is present even when empty.
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return o;
	}

	private static Map<String, String> form(String s) {
		Map<String, String> p = new HashMap<String, String>();
		if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			// A pair without '=' gets the value "". When a key repeats, the later value replaces
			// the earlier one.
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
		return p;
	}
}
