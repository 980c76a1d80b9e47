/*
 * Keeps one SQLiteOpenHelper for the app database together with one cached SQLiteDatabase that
 * callers share, and defines the schema for its four tables. getInstance builds the helper once at
 * schema version 3. getWriteDatabase and getReadDatabase reuse the cached connection while it is
 * open, and close drops it so that the next call reopens it. On an upgrade every table is dropped
 * and created again, so stored rows do not survive.
 */
package com.calvario.appmarket.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvario.appmarket.util.MLog;

/**
 * 数据库管理类，已经管理了多线程安全问题，底层使用的是SQLite.可以直接getWriteDatabase() 和getReadDatabase()
 * 获取到对应的SQLiteDatabase进行数据的增删改查 特别注意，使用完了数据库之后，请一定要close
 */
public class MyDBHelper extends SQLiteOpenHelper {

    /**
     * Lazily created single instance; every helper class that calls getInstance shares it.
     */
    private static MyDBHelper mDbHelper;
    private static final String DB_NAME = "com.xlj.appmarket.db";
    /**
     * One cached connection serves both getters, so a read connection and a write connection are
     * the same object while it stays open.
     */
    private SQLiteDatabase mDatabase;

    public MyDBHelper(Context context, String name, int version) {
	super(context, name, null, version);
    }

    /**
     * Only the first call's context is used; later calls return the existing helper and ignore
     * their argument.
     */
    public synchronized static MyDBHelper getInstance(Context context) {
	if (mDbHelper == null) {
	    mDbHelper = new MyDBHelper(context, DB_NAME, 3);
	}
	return mDbHelper;
    }

    public synchronized SQLiteDatabase getWriteDatabase() {
	// A read-only connection left by getReadDatabase is replaced here, so callers always get one
	// they can write to.
	if (mDatabase == null || !mDatabase.isOpen() || mDatabase.isReadOnly()) {
	    mDatabase = mDbHelper.getWritableDatabase();
	}
	return mDatabase;
    }

    public synchronized SQLiteDatabase getReadDatabase() {
	// Any open connection is returned, writable or not, because both can serve reads.
	if (mDatabase == null || !mDatabase.isOpen()) {
	    mDatabase = mDbHelper.getReadableDatabase();
	}
	return mDatabase;
    }

    @Override
    public synchronized void close() {
	if (mDatabase != null && mDatabase.isOpen()) {
	    mDatabase.close();
	    // Clearing the field makes the next getter call open a fresh connection instead of
	    // returning a closed one.
	    mDatabase = null;
	}
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	// game collected table
	db.execSQL("create table game_collected"
		+ "(id integer primary key autoincrement,"
		+ "gid varchar(5)," + "name varchar(20)," + "score varchar(5),"
		+ "size varchar(5)," + "pic varchar(200)," + "gurl varchar(200),"
		+ "pakg varchar(100)," + "person varchar(5),"
		+ "vn varchar(5)," + "gtypen varchar(20))");// 游戏收藏
	// Readers map columns by position, so mesid through createtime are cursor indexes 1 to 9, and
	// index 0 is id; reordering columns here breaks those reads.
	db.execSQL("create table mine_message"
		+ "(id integer primary key autoincrement,"
		+ "mesid varchar(5)," + "title varchar(20),"
		+ "text varchar(200)," + "go_activity varchar(100),"
		+ "url varchar(200)," + "type varchar(5),"
		+ "gid varchar(5)," + "open varchar(5)," + "createtime varchar(20))");
	// 消息数据
	db.execSQL("create table ignore_list (id integer primary key autoincrement,"
		+ "apppakage varchar(100),"
		+ "appignorevarsion varchar(10))");// 忽略更新app列表

	db.execSQL("create table download_history (id integer primary key autoincrement,"
		+ "pkg varchar(100)," + "name varchar(30),"
		+ "url varchar(200)," + "filesize varchar(50),"
		+ "gid varchar(20),"+"pic  varchar(200))");// 下载历史
	MLog.e("onCreate---------", "==================");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// Tables are dropped first so that the onCreate call below does not fail on tables that
	// already exist.
	db.execSQL("DROP TABLE IF EXISTS game_collected");
	db.execSQL("DROP TABLE IF EXISTS mine_message");
	db.execSQL("DROP TABLE IF EXISTS ignore_list");
	db.execSQL("DROP TABLE IF EXISTS download_history");
	MLog.e("onUpgrade---------", "oldVersion=" + oldVersion
		+ " newVersion=" + newVersion);
	onCreate(db);
    }
}
