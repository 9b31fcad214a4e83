/*
 * Checks the local SQLite storage under Robolectric. Users and winks are stored through their DB
 * providers, read back with getAll and compared field by field, and then a user is deleted. A
 * second test covers empty tables and bytes that the Serializer can't turn back into an object.
 * Each test opens its providers on a MainActivity built fresh in setUp and closes them at the end.
 */
package com.cydanex.wink;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.cydanex.wink.persistence.Serializer;
import com.cydanex.wink.persistence.UsersDBProvider;
import com.cydanex.wink.persistence.WinkSQLiteHelper;
import com.cydanex.wink.persistence.WinksDBProvider;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Reset comes before the activity is built, so no server answer or cached list from an
		// earlier test reaches this one.
		WinkTestSupport.reset();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void usersAndWinksComeBackWithTheirFieldsAndIds() {
		UsersDBProvider users = new UsersDBProvider(activity);
		WinksDBProvider winks = new WinksDBProvider(activity);
		users.open();
		winks.open();
		User ben = new User("BEN1", "Spain", "1002", 2, 7);
		ben.setFullName("Ben Cole");
		ben.setFirstName("Ben");
		ben.setPicture(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		long userId = users.store(ben);
		// The wink holds ben, and the read-back check below finds his plate through getUser(), so
		// the user is stored inside the wink's own row.
		long winkId = winks.store(new Wink(ben, "w9", "sender", "2024-05-01", 3, false));
		assertNotEquals(-1, userId);

		User u = users.getAll().get(0);
		assertEquals(userId, u.getDbId());
		// The expected string shows where the constructor's arguments land: "BEN1" is the plate,
		// "Spain" the location, "1002" the uid, 2 the access and 7 the winks.
		assertEquals("1002 BEN1 Spain 2 7 Ben Cole Ben", u.getUid() + " " + u.getCarPlate() + " " + u.getLocation()
				+ " " + u.getAccess() + " " + u.getWinks() + " " + u.getFullName() + " " + u.getFirstName());
		List<Wink> all = winks.getAll();
		Wink w = all.get(0);
		assertEquals(1, all.size());
		assertEquals(winkId, w.getDbId());
		assertEquals("w9 sender 2024-05-01 3 false BEN1", w.getId() + " " + w.getRole() + " " + w.getDate() + " "
				+ w.getFace() + " " + w.isRead() + " " + w.getUser().getCarPlate());

		// Deleting the user removes only the users row: the wink stored with him is still read
		// back afterwards.
		users.delete(u);
		assertTrue(users.getAll().isEmpty());
		assertEquals(1, winks.getAll().size());
		users.close();
		winks.close();
	}

	/** An empty table reads as an empty list, and so does one whose row can't be read; what cannot be written or read serializes to null. */
	@Test
	public void emptyTableAndSerializerFailures() {
		WinksDBProvider winks = new WinksDBProvider(activity);
		winks.open();
		assertTrue(winks.getAll().isEmpty());
		ContentValues unreadable = new ContentValues();
		unreadable.put(WinkSQLiteHelper.COLUMN_OBJECT, new byte[] {1, 2, 3});
		// The raw insert goes around store, so the object column gets bytes that Serializer never
		// wrote.
		winks.db().insert(winks.getTableName(), null, unreadable);
		assertTrue(winks.getAll().isEmpty());
		// new Object() does not implement Serializable, and the assertion expects null for it.
		assertNull(Serializer.serializeObject(new Object()));
		assertNull(Serializer.deserializeObject(new byte[] {1, 2, 3}));
		winks.close();
	}
}
