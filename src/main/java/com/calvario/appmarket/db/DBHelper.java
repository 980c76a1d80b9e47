/*
 * Names the app's SQLite tables and builds the schema for download bookkeeping on top of
 * LibDBHelper, shared through one lazily created instance. createTables and deleteTables override
 * the library hooks and create or drop only the downLoadTemp table. The nested classes hold column
 * names and emit the SQL text for the per-download and per-thread tables.
 */
package com.calvario.appmarket.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.yi.lib.db.LibDBHelper;

public class DBHelper extends LibDBHelper {

    public final static String TB_STRATEGY = "strategy";
    /** 收藏 */
    public final static String TB_FAVORITE = "favorite";
    public final static String TB_NOTICE = "notice";

    /** 下载线程临时数据表 */
    public static final String TB_DOWNLOADTHREADTEMP = "downLoadThreadTemp";
    /** 下载应用临时数据表 */
    public static final String TB_DOWNLOADTEMP = "downLoadTemp";
    
    /**
     * Declares the notice table's five columns without types, so SQLite accepts any kind of value
     * in each.
     */
    final String CREATE_NOTICE = "CREATE TABLE IF NOT EXISTS notice (id,title,content,createtime,userid)";
    
    public DBHelper(Application application) {
        super(application);
    }

    public static DBHelper sDB;

    /**
     * Returns the same shared instance as getInstance_2, typed as the base class.
     */
    public static LibDBHelper getInstance(Application application) {
        return getInstance_2(application);
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances; the first
     * Application passed wins and later arguments are ignored.
     */
    public synchronized static DBHelper getInstance_2(Application application) {
        if (sDB == null) {
            sDB = new DBHelper(application);
        }
        return sDB;
    }
    
    @Override
    protected void createTables(SQLiteDatabase db) {
        db.execSQL(DownloadTempTable.newCreateTableString());
    }
    
    @Override
    protected void deleteTables(SQLiteDatabase db) {
        db.execSQL(DownloadTempTable.newDeleteTableString());
    }
    
    public static class DownloadTempTable {
        public static final String DOWNLOAD_ID = "_id";
        public static final String DOWNLOAD_URL = "url";
        public static final String SAVE_PATH = "savePath";
        public static final String FILE_LENGTH = "fileLength";
        public static final String STATE = "state";

        /**
         * Produces "create table IF not EXISTS downLoadTemp (_id text primary key,url
         * text,savePath text,fileLength text,state text)"; every column is text, so lengths and
         * states are stored as strings, and IF NOT EXISTS makes a rerun harmless.
         */
        public static String newCreateTableString() {
            StringBuffer buffer = new StringBuffer(512);
            buffer.append("create table IF not EXISTS ").append(TB_DOWNLOADTEMP).append(" (").append(DOWNLOAD_ID).append(" text primary key,")
                    .append(DOWNLOAD_URL).append(" text,").append(SAVE_PATH).append(" text,")
                    .append(FILE_LENGTH).append(" text,")
                    .append(STATE).append(" text")
                    .append(")");

            return buffer.toString();
        }

        public static String newDeleteTableString() {
            StringBuffer buffer = new StringBuffer(64);
            buffer.append("DROP TABLE IF EXISTS ").append(TB_DOWNLOADTEMP);
            return buffer.toString();
        }
    }

    /**
     * Rows per download thread, tied to a download by downloadId; startIndex, currentIndex and
     * fileLength are kept as text like the other columns.
     */
    public static class DownloadTempThreadIdTable {
        public static final String THREAD_ID = "_id";
        public static final String DOWNLOAD_ID = "downloadId";
        public static final String SAVE_PATH = "savePath";
        public static final String START_INDEX = "startIndex";
        public static final String FILE_LENGTH = "fileLength";
        public static final String CURRENT_INDEX = "currentIndex";

        public static String newCreateTableString() {
            StringBuffer buffer = new StringBuffer(512);
            buffer.append("create table IF not EXISTS ").append(TB_DOWNLOADTHREADTEMP).append(" (").append(THREAD_ID).append(" text primary key,")
                    .append(DOWNLOAD_ID).append(" text,").append(SAVE_PATH).append(" text,")
                    .append(START_INDEX).append(" text,")
                    .append(FILE_LENGTH).append(" text,")
                    .append(CURRENT_INDEX).append(" text")
                    .append(")");

            return buffer.toString();
        }

        public static String newDeleteTableString() {
            StringBuffer buffer = new StringBuffer(64);
            buffer.append("DROP TABLE IF EXISTS ").append(TB_DOWNLOADTHREADTEMP);
            return buffer.toString();
        }
    }

}
