/*
 * Binds the generic provider to the winks table, storing Wink objects there.
 */
package com.cydanex.wink.persistence;

import android.content.Context;

import com.cydanex.wink.Wink;

public class WinksDBProvider extends DBProvider<Wink>{
	
	public WinksDBProvider(Context context) {
		super(context);
	}

	@Override
	public String getTableName() {
		return WinkSQLiteHelper.TABLE_WINKS;
	}

}
