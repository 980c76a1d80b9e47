/*
 * Keeps a list of downloaded apps in the download_history table through one process-wide instance
 * that uses MyDBHelper's writable database. Every public method calls open first, which reopens
 * the database when it is missing or closed, so closeDatabase can be called between uses. Inserts,
 * deletes and the full read hold mLock so they run one at a time on this instance.
 */
package com.calvario.appmarket.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvario.appmarket.bean.DownLoadHistory;
import com.calvario.appmarket.util.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadHistoryDBhelper {
	private static DownloadHistoryDBhelper instance;

	private static final String TAG = "DownloadHistoryDBhelper";
	private MyDBHelper mDBHelper;
	private Context mCtx;
	private SQLiteDatabase mDb;

	private ReentrantLock mLock = new ReentrantLock();

	public static DownloadHistoryDBhelper getInstance(Context ctx) {
		if (instance == null) {
			instance = new DownloadHistoryDBhelper(ctx);
		}
		return instance;
	}

	private DownloadHistoryDBhelper(Context ctx) {
		// Holding the application context keeps the singleton from pinning the caller's activity.
		mCtx = ctx.getApplicationContext();
	}

	/**
	 * If getting the database throws, the error is printed and mDb stays null or closed; the
	 * insert and delete methods check mDb for null before using it.
	 */
	public void open() {
		try {
			if (mDb == null || !mDb.isOpen()) {
				mDBHelper = MyDBHelper.getInstance(mCtx);
				mDb = mDBHelper.getWriteDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeDatabase() {
		if (mDb != null && mDb.isOpen()) {
			mDBHelper.close();
		}
	}

	/**
	 * Inserts one row without looking for an existing pkg; callers can use hasRecord first.
	 * Arguments bind in column order pkg, name, url, filesize, gid, pic.
	 */
	public void AddDownLoadHistory(String pakg, String name, String url,
			String size, String gid, String img) {
		MLog.e("test", "DownloadHistoryAddDownLoadHistory");
		mLock.lock();
		open();
		if (mDb != null) {
			String sql = "insert into download_history(pkg,name,url,filesize,gid,pic) values (?,?,?,?,?,?)";
			Object[] bindArgs = { pakg, name, url, size, gid, img };
			try {
				mDb.execSQL(sql, bindArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mLock.unlock();
	}

	public List<DownLoadHistory> getAllDownLoadHistory() {
		MLog.e(TAG, "getAllDownLoadHistory");
		mLock.lock();
		open();
		String querySQL = "select * from download_history";
		List<DownLoadHistory> downLoadHistories = new ArrayList<DownLoadHistory>();
		try {
			Cursor cursor = mDb.rawQuery(querySQL, new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					DownLoadHistory History = new DownLoadHistory();
					// Indexes start at 1, skipping the first column, and must follow
					// download_history's order pkg, name, url, filesize, gid, pic.
					History.setPkg(cursor.getString(1));
					History.setName(cursor.getString(2));
					History.setUrl(cursor.getString(3));
					History.setFilesize(cursor.getString(4));
					History.setGid(cursor.getString(5));
					History.setPic(cursor.getString(6));

					downLoadHistories.add(History);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLock.unlock();
		return downLoadHistories;
	}

	/**
	 * Takes no lock. It opens the database first, so a receiver in a cold process sees the rows.
	 */
	public boolean hasRecord(String pakg) {
		MLog.e("DownloadHistoryDBhelper" + "hasRecord");
		boolean rtn = false;
		open();
		if (mDb != null) {
			// 拿到pkg查询数据库中是否已存在
			String querySQL = "select  * from download_history where pkg=?";
			try {
				Cursor cursor = mDb.rawQuery(querySQL, new String[] { pakg });
				if (cursor != null && cursor.getCount() > 0) {
					rtn = true;
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtn;
	}

	/**
	 * Removes every row with this pkg, so repeated inserts of the same package all go at once.
	 */
	public void deleteRecode(String pakg) {
		MLog.e("DownloadHistoryDBhelper" + "deleteByPKG");
		mLock.lock();
		open();
		if (mDb != null) {
			try {
				mDb.execSQL("delete from download_history where pkg=?",
						new Object[] { pakg });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mLock.unlock();
	}
}
