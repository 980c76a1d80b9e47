/*
 * Stores package and version pairs in ignore_list through the connection shared by MyDBHelper.
 * Each public operation takes mLock, calls open to get a writable connection again if needed, runs
 * one statement and releases the lock. SQL errors are printed and swallowed, so callers get no
 * signal of failure. getAllIgnore turns the rows into InstallGameinfo objects.
 */
package com.calvario.appmarket.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvario.appmarket.bean.InstallGameinfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MyIgnoreDBhelper {
    private static final String TAG = "MyIgnoreDBhelper";
    private static MyIgnoreDBhelper instance;

    private SQLiteDatabase mDb;
    private Context mCtx;
    private MyDBHelper mDBHelper;

    /**
     * Serializes calls on this helper only; other helpers using the same connection hold their own
     * locks.
     */
    private ReentrantLock mLock = new ReentrantLock();

    private MyIgnoreDBhelper(Context ctx) {
	mCtx = ctx;
    }

    public static MyIgnoreDBhelper getInstance(Context ctx) {
	if (instance == null) {
	    // The application context is kept, so the singleton does not hold on to an Activity.
	    instance = new MyIgnoreDBhelper(ctx.getApplicationContext());
	}
	return instance;
    }

    public void open() {
	try {
	    // A connection is fetched again only when none is held or the held one was closed, for
	    // example after closeDatabase.
	    if ((mDb == null) || (!mDb.isOpen())) {
		mDBHelper = MyDBHelper.getInstance(mCtx);
		mDb = mDBHelper.getWriteDatabase();
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    public void closeDatabase() {
	// This closes the connection shared through MyDBHelper, so other helpers find theirs closed
	// and reopen it on their next call.
	if ((mDb != null) && (mDb.isOpen()))
	    mDBHelper.close();
    }

    public void AddIgnoreapp(String apppakage, String appignorevarsion) {
	mLock.lock();
	open();
	if (mDb != null) {
	    // The table has no uniqueness rule, so adding the same package twice stores two rows;
	    // deleteIgnoreApp removes all of them.
	    String sql = "insert into ignore_list(apppakage,appignorevarsion) values (?,?)";
	    Object[] bindArgs = new Object[] { apppakage, appignorevarsion };
	    try {
		mDb.execSQL(sql, bindArgs);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	mLock.unlock();
    }

    public void deleteIgnoreApp(String apppakage) {
	mLock.lock();
	open();
	if (mDb != null) {
	    try {
		mDb.execSQL("delete from ignore_list where apppakage=?",
			new Object[] { apppakage });
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	mLock.unlock();
    }

    public List<InstallGameinfo> getAllIgnore() {
	mLock.lock();
	open();
	String querySQL = "select * from ignore_list";
	List<InstallGameinfo> installGameinfos = new ArrayList<InstallGameinfo>();
	try {
	    // Index 1 is apppakage and 2 is appignorevarsion, following the table's column order;
	    // index 0 is the id.
	    Cursor cursor = mDb.rawQuery(querySQL, new String[0]);
	    if ((cursor != null) && (cursor.getCount() > 0))
		while (cursor.moveToNext()) {
		    InstallGameinfo installGameinfo = new InstallGameinfo();
		    installGameinfo.setPakg(cursor.getString(1));
		    installGameinfo.setGversion(cursor.getString(2));
		    installGameinfos.add(installGameinfo);
		}
	    cursor.close();

	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	mLock.unlock();
	// Empty when the table has no rows or the query threw.
	return installGameinfos;
    }
}
