/*
 * Stores and loads Persistent objects as serialized blobs, one row per object, in the table a
 * subclass names through getTableName. The constructor only builds the SQLite helper, so open must
 * run before store, delete or getAll, because they use the database handle it sets. store writes
 * the serialized bytes and hands the new row id back to the object. getAll rebuilds each row into
 * an object carrying that id, and delete removes the row matching the id the object holds.
 */
package com.cydanex.wink.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class DBProvider<T extends Persistent> {
		
		/**
		 * Order matters: cursorToObj reads index 0 as the row id and index 1 as the blob.
		 */
		protected String[] allColumns = {WinkSQLiteHelper.COLUMN_ID, WinkSQLiteHelper.COLUMN_OBJECT};
		private WinkSQLiteHelper dbHelper;
		private SQLiteDatabase database;
		
		public DBProvider(Context context) {
			dbHelper = new WinkSQLiteHelper(context);
		}
		
		public void open() throws SQLException {
			database = dbHelper.getWritableDatabase();
		}
		
		public void close() {
			dbHelper.close();
		}
		
		public SQLiteDatabase db(){
			return database;
		}
		
		public long store(T obj){
			ContentValues values = new ContentValues();
			values.put(WinkSQLiteHelper.COLUMN_OBJECT, Serializer.serializeObject(obj));
			// SQLiteDatabase.insert returns -1 when the row cannot be inserted, and that value is
			// then set on the object as its id.
			long insertId = db().insert(getTableName(), null, values);
			obj.setDbId(insertId);
			return insertId;
		}
		
		public void delete(T obj){
			long id = obj.getDbId();
			db().delete(getTableName(), WinkSQLiteHelper.COLUMN_ID + " = " + id, null);
		}
		
		public List<T> getAll() {
		    List<T> objs = new ArrayList<T>();

		    Cursor cursor = db().query(getTableName(), allColumns, null, null, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		        T obj = cursorToObj(cursor);
		        // A row that can no longer be read is left out.
		        if (obj != null) objs.add(obj);
		        cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		    return objs;
		}
		
		private T cursorToObj(Cursor cursor) {
			T obj = (T) Serializer.deserializeObject(cursor.getBlob(1));
			if (obj != null) obj.setDbId(cursor.getLong(0));
		    return obj;
		}
		
		public abstract String getTableName();
	}
