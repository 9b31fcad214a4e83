/*
 * Defines the on-device database: two tables of identical shape, each holding an autoincrement id
 * and a non-null blob of serialized object data. SQLiteOpenHelper calls onCreate when the database
 * file is first made, and onUpgrade when DATABASE_VERSION is higher than the stored version.
 */
package com.cydanex.wink.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class WinkSQLiteHelper extends SQLiteOpenHelper {
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_OBJECT = "object";
	public static final String TABLE_USERS = "users";
	public static final String TABLE_WINKS = "winks";

	private static final String DATABASE_NAME = "wink.db";
	/**
	 * Raising this number runs onUpgrade, which drops both tables and recreates them empty.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * For TABLE_USERS this yields: create table users(_id integer primary key autoincrement,
	 * object blob not null);
	 */
	private static String createTableString(String table) {
		return "create table "
				+ table + "(" 
				+ COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_OBJECT + " blob not null);";
	}

	public WinkSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(createTableString(TABLE_USERS));
		database.execSQL(createTableString(TABLE_WINKS));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(WinkSQLiteHelper.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WINKS);
		onCreate(db);
	}
}
