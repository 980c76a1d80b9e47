/*
 * Declares how a response moves data between a request and the local SQLite store. It can build
 * ContentValues rows from a request or from a bean, and fill its own state from a Cursor. It can
 * also read or write through a DBHelper, where both methods return a boolean.
 */
package com.calvario.appmarket.httpclient.response;

import android.content.ContentValues;
import android.database.Cursor;

import com.calvario.appmarket.db.DBHelper;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.yi.lib.bean.BaseBean;

import java.util.ArrayList;

public interface ISqlite {
	public abstract ContentValues newContentValues(BaseRequest request);

	public abstract ContentValues newContentValues(BaseBean bean, BaseRequest request);

	public abstract ArrayList<ContentValues> newContentValuesList(BaseRequest request);

	public abstract void cursorToBean(Cursor cursor, BaseRequest request);

	public abstract boolean getByDB(DBHelper helper, BaseRequest request);

	public abstract boolean saveToDB(DBHelper helper, BaseRequest request);
}
