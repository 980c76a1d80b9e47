package com.yi.lib.db;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yi.lib.activity.LibApplication;

/**
 * The library's database. It holds the "download" table (url, breakpoint, savePath) of broken-off
 * downloads; an app subclass adds its own tables through createTables/deleteTables. Every helper
 * opens the same file, and the one made last (the app's subclass) is the one getInstance hands
 * out and the one whose connection all helpers use.
 */
public class LibDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "lib.db";
	private static final int DB_VERSION = 1;

	/** 断点下载表 */
	private static final String TB_DOWNLOAD = "download";
	private static final String CREATE_DOWNLOAD = "CREATE TABLE IF NOT EXISTS " + TB_DOWNLOAD
			+ " (url TEXT PRIMARY KEY, breakpoint INTEGER, savePath TEXT)";

	private static volatile LibDBHelper sInstance;

	public LibDBHelper(Application application) {
		super(application, DB_NAME, null, DB_VERSION);
		sInstance = this;
	}

	/**
	 * The registered helper. When none was made yet, a plain one is made; a null Application is
	 * replaced with the running one.
	 */
	public static synchronized LibDBHelper getInstance(Application application) {
		if (sInstance == null) {
			new LibDBHelper(application != null ? application : LibApplication.getInstance());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DOWNLOAD);
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TB_DOWNLOAD);
		deleteTables(db);
		onCreate(db);
	}

	/**
	 * Creates the subclass's tables. Nothing here.
	 */
	protected void createTables(SQLiteDatabase db) {
	}

	/**
	 * Drops the subclass's tables. Nothing here.
	 */
	protected void deleteTables(SQLiteDatabase db) {
	}

	/**
	 * The database of the registered helper, so that a helper handed out before the app's
	 * subclass existed writes through the same connection.
	 */
	private SQLiteDatabase getDatabase() {
		return sInstance.getWritableDatabase();
	}

	/**
	 * Deletes the rows whose column equals the value.
	 */
	public void deleteAll(String table, String column, String value) {
		getDatabase().delete(table, column + "=?", new String[] { value });
	}

	/**
	 * Updates the row whose key column matches the values' key, or inserts the values.
	 */
	public synchronized void updateOrInsert(String table, ContentValues values, String keyColumn) {
		SQLiteDatabase db = getDatabase();
		String[] args = new String[] { values.getAsString(keyColumn) };
		if (db.update(table, values, keyColumn + "=?", args) == 0) {
			db.insert(table, null, values);
		}
	}

	/**
	 * All columns of the rows whose column equals the value.
	 */
	public Cursor queryAndAll(String table, String column, String value) {
		return getDatabase().query(table, null, column + "=?", new String[] { value }, null, null,
				null);
	}

	/**
	 * The given columns (all when null) of the rows whose column contains the value.
	 */
	public Cursor queryLike(String table, String[] columns, String column, String value) {
		return getDatabase().query(table, columns, column + " LIKE ?",
				new String[] { "%" + value + "%" }, null, null, null);
	}

	/**
	 * All rows of the table.
	 */
	public Cursor queryAll(String table) {
		return getDatabase().query(table, null, null, null, null, null, null);
	}
}
