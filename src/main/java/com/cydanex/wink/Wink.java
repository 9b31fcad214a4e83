package com.cydanex.wink;

import com.cydanex.wink.persistence.Persistent;

import java.io.Serializable;

/**
 * Class for winks comparing and providing access to field for easy getting.
 * Class is being used by storing winks and when users want to get descriptive information about wink.
 */
public class Wink implements Serializable, Persistent {

	private static final long serialVersionUID = 1L;

	/** Id of the wink. */
	private String winkId;
	
	/** User associated with a wink. */
	private User user;
	
	/** Role of a wink given to user. */
	private String role;
	
	/** Date of the wink. */
	private String date;
	
	/** Face shown for the wink. */
	private int face;
	
	/** Wink already read (or not). */
	private boolean read;
	
	/** Id in the Database. */
	private long dbId;

	/**
	 * Constructor of a Wink class.
	 * @param user - user associated with a specific wink
	 * @param winkId - Id of the wink
	 * @param role - role of a specific wink
	 * @param date - date of the wink
	 * @param face - face shown for the wink
	 */
	public Wink(User user, String winkId, String role, String date, int face) {
		// Winks built without a read flag count as already read.
		this(user, winkId, role, date, face, true);
	}

	/**
	 * Another constructor with one more parameter.
	 * @param read - shows whether wink was already read or not
	 * @see constructor {@link Wink#Wink(User user, String winkId, String role, String date, int face)}
	 */
	public Wink(User user, String winkId, String role, String date, int face, boolean read) {
		this.user = user;
		this.winkId = winkId;
		this.role = role;
		// Kept as the caller's string and never parsed here.
		this.date = date;
		this.face = face;
		this.read = read;
	}
	
	/**
	 * Method returns the Id of the Wink.
	 * @return Id of the Wink
	 */
	public String getId() {
		return winkId;
	}
	
	/**
	 * Method returns the date of the Wink.
	 * @return date of the Wink
	 */
	public String getDate() {
		return date;
	}
	
	/**
	 * Method returns the user associated with a Wink.
	 * @return user associated with given Wink
	 * @see User
	 */
	public User getUser() {
		return user;
	}
	
	/**
	 * Method returns the role of a Wink object.
	 * @return role of a specific Wink
	 * @see Wink
	 */
	public String getRole() {
		return role;
	}

	/**
	 * Method returns the face shown for the Wink.
	 * @return face shown for the Wink
	 */
	public int getFace() {
		return face;
	}
	
	/**
	 * Method returns whether the Wink was already read.
	 * @return read of Wink was already read or not
	 */
	public boolean isRead() {
		return read;
	}

	/**
	 * Method marks the Wink as read.
	 */
	public void markAsRead() {
		// One-way: nothing here sets a wink back to unread.
		this.read = true;
	}

	/**
	 * Method adopts the Db-Id of the Wink.
	 * @param id the Db-Id to set
	 */
	@Override
	public void setDbId(long id) {
		this.dbId = id;
	}

	/**
	 * Method returns Db-Id of the Wink.
	 * @return Db-Id of the Wink
	 */
	@Override
	public long getDbId() {
		return dbId;
	}
}
