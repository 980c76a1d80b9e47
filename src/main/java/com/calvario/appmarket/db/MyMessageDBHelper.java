/*
 * Keeps a local inbox in mine_message through the connection shared by MyDBHelper, using the same
 * lock, reopen, run and release pattern as the ignore list helper. A message is stored unread with
 * open set to "0", TipisOpen marks it read by setting open to 1, and getNoReadMessage returns only
 * the rows still at 0. getAllMessage returns every row, reversed. SQL errors are printed and
 * swallowed, and the read methods then return whatever rows they had collected.
 */
package com.calvario.appmarket.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvario.appmarket.bean.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MyMessageDBHelper {
	private static final String TAG = "MyMessageDBHelper";
	private static MyMessageDBHelper instance;

	private SQLiteDatabase mDb;
	private Context mCtx;
	private MyDBHelper mDBHelper;

	/**
	 * Serializes this helper's calls only; the ignore list helper locks separately on the same
	 * connection.
	 */
	private ReentrantLock mLock = new ReentrantLock();

	private MyMessageDBHelper(Context ctx) {
		mCtx = ctx;
	}

	public static MyMessageDBHelper getInstance(Context ctx) {
		if (instance == null) {
			instance = new MyMessageDBHelper(ctx.getApplicationContext());
		}
		return instance;
	}

	public void open() {
		try {
			// Reopens only when no connection is held or it was closed, for example by
			// closeDatabase on any helper.
			if ((mDb == null) || (!mDb.isOpen())) {
				mDBHelper = MyDBHelper.getInstance(mCtx);
				mDb = mDBHelper.getWriteDatabase();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void closeDatabase() {
		if ((mDb != null) && (mDb.isOpen()))
			mDBHelper.close();
	}

	public void AddMessage(String mesid, String title, String text,
			String go_activity, String url, String type, String gid,
			String createtime) {
		mLock.lock();
		open();
		if (mDb != null) {
			// open is always bound as "0", so every new message starts unread; a repeated mesid
			// adds a second row.
			String sql = "insert into mine_message(mesid,title,text,go_activity,url,type,gid,open,createtime) values (?,?,?,?,?,?,?,?,?)";
			Object[] bindArgs = new Object[] { mesid, title, text, go_activity,
					url, type, gid, "0", createtime };
			try {
				mDb.execSQL(sql, bindArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mLock.unlock();
	}

	public void deleteAllMessage() {
		mLock.lock();
		open();
		if (mDb != null) {
			try {
				// Removes every message, read or not; the empty argument array binds nothing.
				mDb.execSQL("delete from mine_message", new Object[] {});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mLock.unlock();
	}

	public void deleteMessage(String mesid) {
		mLock.lock();
		open();
		if (mDb != null) {
			try {
				// Deletes every row with this mesid, so duplicates inserted by AddMessage all go.
				mDb.execSQL("delete from mine_message where mesid=?",
						new Object[] { mesid });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mLock.unlock();
	}

	public void TipisOpen(String mesid) {
		mLock.lock();
		open();
		if (mDb != null) {
			try {
				// The column is varchar, so SQLite stores the 1 as the text "1", and the row then
				// drops out of the open = 0 filter.
				mDb.execSQL("update mine_message set open = 1 where mesid=? ",
						new Object[] { mesid });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mLock.unlock();
	}

	public List<Message> getNoReadMessage() {
		mLock.lock();
		open();
		// Rows inserted with "0" match, because the column's text affinity turns the literal 0
		// into "0" before comparing.
		String querySql = "select * from mine_message where open = 0";
		List<Message> messages = new ArrayList<>();
		try {
			Cursor cursor = mDb.rawQuery(querySql, new String[] {});
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					Message message = new Message();
					// Indexes 1 to 9 follow the declared column order; index 0, the autoincrement
					// id, is not read.
					message.setMesid(cursor.getString(1));
					message.setTitle(cursor.getString(2));
					message.setText(cursor.getString(3));
					message.setGo_activity(cursor.getString(4));
					message.setUrl(cursor.getString(5));
					message.setType(cursor.getString(6));
					message.setGid(cursor.getString(7));
					message.setIsopen(cursor.getString(8));
					message.setCreatetime(cursor.getString(9));
					messages.add(message);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLock.unlock();
		return messages;
	}

	public List<Message> getAllMessage() {
		mLock.lock();
		open();
		String querySQL = "select * from mine_message";
		List<Message> messages = new ArrayList<>();
		try {
			Cursor cursor = mDb.rawQuery(querySQL, new String[] {});
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					Message message = new Message();
					message.setMesid(cursor.getString(1));
					message.setTitle(cursor.getString(2));
					message.setText(cursor.getString(3));
					message.setGo_activity(cursor.getString(4));
					message.setUrl(cursor.getString(5));
					message.setType(cursor.getString(6));
					message.setGid(cursor.getString(7));
					message.setIsopen(cursor.getString(8));
					message.setCreatetime(cursor.getString(9));
					messages.add(message);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLock.unlock();
		// The query has no ORDER BY, so this reverses whatever order SQLite returned; rows A, B, C
		// come back as C, B, A. The list is local, so this runs outside the lock.
		Collections.reverse(messages);
		return messages;
	}
}
