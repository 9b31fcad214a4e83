package com.cydanex.wink;

import com.cydanex.wink.serverqueries.FQLQuery;
import com.cydanex.wink.serverqueries.QueryResponseHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class-container of Users.
 * UsersList class is a responsible thing for keeping {@link User} objects.
 * Every deleting or adding of new user is controlled by this class.
 */
public class UsersList {
	
	/** User object that holds all the information about the current user. */
	private User thisUser;
	
	/** The container of user objects. */
	private Hashtable<String, User> usersIndexedByCarPlate;
	
	/** The container of users connected to their own Id. */
	private Hashtable<String, User> usersIndexedById;

	/**
	 * Constructor of UsersList class.
	 */
	public UsersList() {
		// The same User object can sit in both tables, so a change made through either lookup is
		// seen by both.
		usersIndexedByCarPlate = new Hashtable<String, User>();
		usersIndexedById = new Hashtable<String, User>();
	}

	/**
	 * Method returns user that is associated with the specific car plate.
	 * @param plateCode car plate of the user
	 * @return see {@link User}
	 */
	public User getUser(String plateCode) {
		return usersIndexedByCarPlate.get(plateCode);
	}

	/**
	 * Method adds unique user object to the container by using its car plate.
	 * @param plateCode the car plate of user
	 * @param user the user to add
	 */
	public void addUserByPlate(String plateCode, User user) {
		// Users with uid "0" are kept only in the plate table, so getUserById never returns them.
		usersIndexedByCarPlate.put(plateCode, user);
		if (!user.getUid().equals("0")) {
			usersIndexedById.put(user.getUid(), user);
		}
	}

	/**
	 * Method adds a new user that is associated with its unique Id.
	 * @param uid Id of user
	 * @param user the user to add
	 */
	public void addUserById(String uid, User user) {
		usersIndexedById.put(uid, user);
		// Hashtable rejects null keys, so a user without a plate is indexed by id only.
		if (user.getCarPlate() != null) {
			usersIndexedByCarPlate.put(user.getCarPlate(), user);
		}
	}
	
	/**
	 * Method returns the user, which Id is equal to the given Id.
	 * @param uid Id of user
	 * @return see {@link User}
	 */
	public User getUserById(String uid) {
		return usersIndexedById.get(uid);
	}
	
	/**
	 * Method works if it's necessary to set names to the container from Facebook.
	 * @param callback see {@link OnNamesSetCallback}
	 */
	public void setNames(OnNamesSetCallback callback) {
		// Only users still missing a name are queried; users with uid "0" are never sent.
		LinkedList<User> newUsers = new LinkedList<User>();
		Enumeration<User> e = usersIndexedByCarPlate.elements();
		while (e.hasMoreElements()) {
			User user = e.nextElement();
			if (!user.getUid().equals("0") && (user.getFullName() == null || user.getFirstName() == null)) {
				newUsers.add(user);
			}
		}
		getNamesFromFacebook(newUsers, callback);
	}
	
	/**
	 * Method gets a proper names of user from Facebook.
	 * @param newUsers list of users
	 * @param callback see {@link OnNamesSetCallback}
	 */
	private void getNamesFromFacebook(final List<User> newUsers, final OnNamesSetCallback callback) {
		// With no user to ask about, there is no query to send and no name to set.
		if (newUsers.isEmpty()) {
			return;
		}
		// Builds a comma-separated uid list, e.g. uids "12" and "34" give "12, 34".
		String list = "";
		for (int i = 0; i < newUsers.size(); i++) {
			list += newUsers.get(i).getUid();
			if (i < newUsers.size() - 1) {
				list += ", ";
			}
	    }
		new FQLQuery().query("SELECT uid, first_name, name FROM user WHERE uid IN ("+ list +")", new QueryResponseHandler() {
			@Override
			public void handle(String result) {
				try {
					JSONArray response = new JSONArray(result);
					// Each row is applied to the user with its uid, whatever the rows' order.
					for (int i = 0; i < response.length(); i++) {
			    		JSONObject jsonObj = response.getJSONObject(i);
			    		for (User user : newUsers) {
			    			if (user.getUid().equals(jsonObj.getString("uid"))) {
			    				user.setFullName(jsonObj.getString("name"));
			    				user.setFirstName(jsonObj.getString("first_name"));
			    			}
			    		}
			    	}
			    } catch (JSONException e) {
					e.printStackTrace();
				}
				// The callback runs after a JSON error too, with the names set so far.
				if (callback != null) {
					callback.onCompleted();
				}
			}
		});
	}
	
	/**
	 * Method sets current user of the application.
	 * @param myUserId user Id
	 * @param myCarPlate car plate of user
	 */
	public void setMyUser(String myUserId, String myCarPlate) {
		// Access 2 makes getFullName return the full name for the current user.
		thisUser = new User(myCarPlate, "", myUserId, 2);
		addUserByPlate(myCarPlate, thisUser);
		setNames(null);
	}
	
	/**
	 * Method removes a user that is associated with a car plate.
	 * @param plateCode car plate of user
	 */
	public void removeUserByPlate(String plateCode) {
		// The plate must be present; otherwise get returns null and getUid throws.
		String uid = usersIndexedByCarPlate.get(plateCode).getUid();
		usersIndexedByCarPlate.remove(plateCode);
		if (!uid.equals("0")) {
			usersIndexedById.remove(uid);
		}
	}
	
	/**
	 * Method returns the user of application. 
	 * @return see {@link User}
	 */
	public User getThisUser() {
		return thisUser;
	}

	/**
	 * Nested interface enables callback implementation for async operations.
	 */
	public interface OnNamesSetCallback {
		public void onCompleted();
	}

}
