package com.cydanex.wink;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.cydanex.wink.persistence.Persistent;

import java.io.Serializable;

/**
 * User class representation of a user in Wink.
 */
public class User implements Comparable<User>, Serializable, Persistent {
	
	/**
	 * The pictures are transient, so they are not serialized with the user.
	 */
	private static final long serialVersionUID = 1L;
	
	/** Number of coins of the user. */
	private int coins = -1;
	
	/** Car plate of the user. */
	private String carplate;
	
	/** Location of the user. */
	private String location;
	
	/** Id of the user. */
	private String uid;
	
	/** Full name of the user. */
	private String fullName;
	
	/** First name of the user. */
	private String firstName;
	
	/** Small picture of the user. */
	private transient BitmapDrawable picture = null;
	
	/** Big picture of the user. */
	private transient BitmapDrawable bigPicture = null;
	
	/** Shows if the user was added as friend. */
	private boolean acceptedAsFriend = true;
	
	/** Number of winks of the user. */
	private int winks;
	
	/** Access level of the user. */
	private int access;
	
	/** Is the user a winker or not. */
	private boolean isWinker = false;
	
	/** Gender of the user. */
	private boolean isFemale = false;
	
	/** Number of mutual friends of the user and the current user of the application. */
	private int mutualFriends = 0;
	
	/** The Id of User in the Database. */
	private long dbId;
	
	/**
	 * Constructor of User class.
	 * @param uid the Id of user
	 * @param fullName the full name of user
	 */
	public User(String uid, String fullName) {
		// Carplate, location and first name stay null, access is 0 and the user is not a winker.
		this.uid = uid;
		this.fullName = fullName;
	}

	/**
	 * Second constructor of User class.
	 * Send parameters including number of winks.
	 * @param carplate the car plate of User
	 * @param location the location of User
	 * @param uid the Id of User
	 * @param access the access rights of User
	 * @param winks the number of winks of user
	 */
	public User(String carplate, String location, String uid, int access, int winks) {
		// Users built from plate data always start as winkers.
		this.carplate = carplate;
		this.location = location;
		this.access = access;
		this.uid = uid;
		this.winks = winks;
		this.isWinker = true;
	}
	
	/**
	 * Third constructor of User class.
	 * @param carplate the car plate of User
	 * @param location the location of User
	 * @param uid the Id of User
	 * @param access the access rights of User
	 */
	public User(String carplate, String location, String uid, int access) {
		// The winks count starts at 0.
		this(carplate, location, uid, access, 0);
	}
	
	/**
	 * Method adopts number of mutual friends.
	 * @param friends number of mutual friends
	 */
	public void setMutualFriends(int friends) {
		mutualFriends = friends;
	}
	
	/**
	 * Method returns number of mutual friends.
	 * @return number of mutual friends
	 */
	public int getMutualFriends() {
		return mutualFriends;
	}
	
	/**
	 * Method adopts number of coins.
	 * @param coins new number of coins
	 */
	public void setCoins(int coins) {
		this.coins = coins;
	}
	
	/**
	 * Method returns number of coins.
	 * @return coins number of coins
	 */
	public int getCoins() {
		return coins;
	}
	
	/**
	 * Method adopts new number of winks.
	 * @param winks new number of winks
	 */
	public void setWinks(int winks) {
		this.winks = winks;
	}
	
	/**
	 * Method sets friendship status.
	 * @param accepted new friendship status
	 */
	public void setFriendship(boolean accepted) {
		this.acceptedAsFriend = accepted;
	}
	
	/**
	 * Method returns friendship status - true or false.
	 * @return status of friendship
	 */
	public boolean isAcceptedAsFriend() {
		return acceptedAsFriend;
	}
	
	/**
	 * Method tells about the fact if user is a winker.
	 * @return boolean value if is winker
	 */
	public boolean isWinker() {
		return isWinker;
	}
	
	/**
	 * Method tells about the user's female gender.
	 * @return state of female gender of user
	 */
	public boolean isFemale() {
		return isFemale;
	}
	
	/**
	 * Method returns use's access rights.
	 * @return access rights of user
	 */
	public int getAccess() {
		return access;
	}
	
	/**
	 * Method proclaims a user to be winker
	 */
	public void setAsWinker() {
		this.isWinker = true;
	}
	
	/**
	 * Method proclaims a user to be female.
	 */
	public void setAsFemale() {
		this.isFemale = true;
	}
	
	/**
	 * Method sets new location of the user.
	 * @param location the location of the user
	 */
	public void setLocation(String location) {
		this.location = location;
	}
	
	/**
	 * Method returns full name of the user, or the first name if access level is not 2.
	 * @return full name of the user
	 */
	public String getFullName() {
		// Only access level 2 sees the full name; any other level gets the first name, which is
		// null until setFirstName is called.
		return access == 2 ? fullName : firstName;
	}

	/**
	 * Method returns full name of a user.
	 * @return full name of user
	 */
	public String forceFullName() {
		// Ignores the access level, unlike getFullName.
		return fullName;
	}
	/**
	 * Method returns first name of the user.
	 * @return first name of the user
	 */
	public String getFirstName() {
		return firstName;
	}
	
	/**
	 * Method sets new full name of the user.
	 * @param fullName the new full name of the user
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	
	/**
	 * Method sets new first name of the user.
	 * @param firstName the new first name of the user
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	/**
	 * Method sets the picture of the user.
	 * @param image the picture of the user to set
	 */
	public void setPicture(Bitmap image) {
		// Needs MainActivity's instance to exist to get the resources.
		picture = new BitmapDrawable(MainActivity.getInstance().getResources(), image);
	}
	
	/**
	 * Method sets the big picture of the user.
	 * @param image the big picture of the user to set
	 */
	public void setBigPicture(Bitmap image) {
		bigPicture = new BitmapDrawable(MainActivity.getInstance().getResources(), image);
	}
	
	/**
	 * Method returns an identifier by the user. Let's say true = full_name.
	 * @param name - determinant of kind of return
	 * @return the identifier of the user
	 */
	public String getIdentifier(boolean name) {
		// Uid "0" marks an unknown user and always yields "Stranger"; true asks for getFullName,
		// so the access rule still applies. A null uid throws.
		return uid.equals("0") ? "Stranger" : (name ? getFullName() : getFirstName());
	}
	
	/**
	 * Method returns the picture of the user.
	 * @return the picture of the user
	 */
	public BitmapDrawable getPicture() {
		return picture;
	}
	
	/**
	 * Method returns the big picture of the user.
	 * @return the image of the user
	 */
	public BitmapDrawable getBigPicture() {
		return bigPicture;
	}
	
	/**
	 * Method returns the number of winks.
	 * @return the number of winks
	 */
	public int getWinks() {
		return winks;
	}
	
	/**
	 * Method returns the car plate of the user.
	 * @return the car plate of the user
	 */
	public String getCarPlate() {
		return carplate;
	}
	
	/**
	 * Method returns the location of the user.
	 * @return the location of the user
	 */
	public String getLocation() {
		return location;
	}
	
	/**
	 * Method returns the Id of the user.
	 * @return the Id of the user
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * Method defines natural order for class User to be used in the list sort.
	 * @param user the comparing user
	 * @return ascending order by number of winks
	 */
	@Override
	public int compareTo(User user) {
		// Ascending by winks, so fewer winks sort first.
		return winks - user.getWinks();
	}

	/**
	 * Method returns the Id of the user in the Database.
	 * @return the Id of the user in the Database
	 */
	@Override
	public long getDbId() {
		return dbId;
	}

	/**
	 * Method sets the Id of the user in the Database.
	 * @param dbId the Id to set
	 */
	@Override
	public void setDbId(long dbId) {
		this.dbId = dbId;
	}

}
