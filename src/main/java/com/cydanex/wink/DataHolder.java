/*
 * Keeps the last wink list, the last friend list and a wink list per plate in static fields that
 * every screen shares. A screen can draw these cached lists at once and replace them when the
 * server answers.
 */
package com.cydanex.wink;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Keeps the last lists shown, so a screen can draw them while it asks the server again.
 */
public class DataHolder {
	/**
	 * These are null until the first set, which is exactly what the two isInitialized checks test.
	 * MainActivity's logOut sets both back to null.
	 */
	private static LinkedList<Wink> winkList;
	private static LinkedList<User> friendList;
	/**
	 * Keyed by plate. A plate that was never set gives null, and setting the same plate again
	 * replaces its list. logOut does not clear this map.
	 */
	private static HashMap<String, LinkedList<Wink>> userWinks = new HashMap<String, LinkedList<Wink>>();

	public static LinkedList<Wink> getWinkList() { return winkList; }
	public static void setWinkList(LinkedList<Wink> list) { winkList = list; }
	public static boolean isWinksListInitialized() { return winkList != null; }

	public static LinkedList<User> getFriendList() { return friendList; }
	public static void setFriendList(LinkedList<User> list) { friendList = list; }
	public static boolean isFriendsListInitialized() { return friendList != null; }

	public static LinkedList<Wink> getUserWinks(String plate) { return userWinks.get(plate); }
	public static void setUserWinks(String plate, LinkedList<Wink> list) { userWinks.put(plate, list); }
}
