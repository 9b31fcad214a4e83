/*
 * Binds the generic provider to the users table, storing User objects there.
 */
package com.cydanex.wink.persistence;

import android.content.Context;

import com.cydanex.wink.User;

public class UsersDBProvider extends DBProvider<User>{
 
	public UsersDBProvider(Context context) {
		super(context);
	}

	@Override
	public String getTableName() {
		return WinkSQLiteHelper.TABLE_USERS;
	}

}
