/*
 * Stores the user's collected games in the game_collected table, looked up and deleted by gid. One
 * instance per process holds the application context and reuses MyDBHelper's writable database,
 * reopening it in open whenever it is null or closed. addRecord, deleteAll, deleteRecord and
 * getAll run under mLock, and addRecord calls the lock-free hasRecord while holding it. getAll
 * returns rows in reverse of query order.
 */
package com.calvario.appmarket.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvario.appmarket.bean.CollectedGame;
import com.calvario.appmarket.util.MLog;
import com.yi.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MyCollectedDBHelper{
    private Context mCtx;
    private static MyCollectedDBHelper instance;
    private SQLiteDatabase mDb;
    private ReentrantLock mLock = new ReentrantLock();
    private final String TAG = "MyCollectedDBHelper";
    
    private MyDBHelper mDbHelper; 

    public static MyCollectedDBHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new MyCollectedDBHelper(ctx.getApplicationContext());
        }
        return instance;
    }

    private MyCollectedDBHelper(Context ctx) {
        mCtx = ctx;
    }

    public void open() {
        try {
            if (mDb == null || !mDb.isOpen()) {
            	mDbHelper = MyDBHelper.getInstance(mCtx);
    		    mDb = mDbHelper.getWriteDatabase();
    		    // Logs the schema version each time the database is opened or reopened.
    		    MLog.e(TAG,"mDb.getVersion()="+mDb.getVersion());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭数据库
     */
    public void closeDatabase() {
        // Closes only when a database is open; the next call to any method reopens it through
        // open.
        if (mDb != null && mDb.isOpen()) {
        	mDbHelper.close();
        }
    }

    /**
     * 查询记录是否存在
     */
    public boolean hasRecord(String gid){
    	LogUtils.i(TAG, "hasRecord");
    	boolean rtn = false;
    	open();
    	if (mDb != null) {
    		//拿到gid查询数据库中是否已存在
            String querySQL = "select  * from game_collected where gid=?";
            try {
                Cursor cursor = mDb.rawQuery(querySQL, new String[]{gid});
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
    
    public void addRecord(String gid,String name,String score,String size,String pic,String gurl,String pakg,String person,String vn,String gtypen){
    	// A null category is stored as an empty string so gtypen is never null in new rows.
    	if(gtypen == null){
    		gtypen = "";
    	}
    	
    	MLog.e(TAG, "addRecord");
    	mLock.lock();
        open();
        // Checking first makes adding twice a no-op: a second addRecord with the same gid finds
        // the row and inserts nothing.
        boolean exist = hasRecord(gid);
        if(!exist && mDb != null){
        	 String sql = "insert into game_collected(gid,name,score,size,pic,gurl,pakg,person,vn,gtypen) values (?,?,?,?,?,?,?,?,?,?)";
             Object[] bindArgs = { gid, name, score, size, pic, gurl, pakg, person, vn, gtypen };
             try {
     			mDb.execSQL(sql, bindArgs);
     		} catch (Exception e) {
     			e.printStackTrace();
     		}
        }
        mLock.unlock();
    }
    
    /**
     * 删除全部数据
     */
    public void deleteAll(){
        LogUtils.i(TAG, "deleteAll");
        mLock.lock();
        open();
        if (mDb != null) {
        	try {
    			mDb.execSQL("delete from game_collected", new Object[] {}) ;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
        mLock.unlock();
    }
    
    /**
     * 删除
     */
    public void deleteRecord(String gid){
        LogUtils.i(TAG, "deleteById");
        mLock.lock();
        open();
        if (mDb != null) {
        	try {
    			mDb.execSQL("delete from game_collected where gid=?",new Object[] { gid });
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
        mLock.unlock();
    }
    
    /**
     * 查询所有收藏游戏
     */
    public List<CollectedGame> getAll() {
    	LogUtils.i(TAG, "getAll");
        mLock.lock();
        open();
        String querySQL =  "select * from game_collected";
        List<CollectedGame> games = new ArrayList<CollectedGame>();
        try{
	        // If open failed and mDb is null, the exception is caught below and an empty list is
	        // returned.
	        Cursor cursor = mDb.rawQuery(querySQL,new String[]{});
	        if (cursor != null && cursor.getCount() > 0) {
	            while (cursor.moveToNext()) {
	            	CollectedGame game = new CollectedGame();
	            	// Reads from index 1, skipping the first column; indexes 1 to 10 must follow
	            	// game_collected's order gid, name, score, size, pic, gurl, pakg, person, vn,
	            	// gtypen, and gid goes into the id field.
	            	game.setId(cursor.getString(1));
	            	game.setName(cursor.getString(2));
	            	game.setScore(cursor.getString(3));
	            	game.setSize(cursor.getString(4));
	            	game.setPic(cursor.getString(5));
	            	game.setGurl(cursor.getString(6));
	            	game.setPakg(cursor.getString(7));
	            	game.setPerson(cursor.getString(8));
	            	game.setVn(cursor.getString(9));
	            	game.setGtypen(cursor.getString(10));
	            	games.add(game);
	            }
	        }
	        cursor.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        mLock.unlock();
        // Reverses after unlocking: rows returned as A, B, C come back as C, B, A.
        Collections.reverse(games);
        return games;
    }
}
