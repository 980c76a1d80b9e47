/*
 * Common base for the response types here. It maps the server keys "errno" and "msg" onto the
 * library's errorCode and errorMessage, and hands parsing to JsonParser with itself as the target.
 * It gives default versions of the database hooks (ISqlite) and file-cache hooks (ICache) that
 * store and load nothing. Subclasses override fetchCacheName, saveToCache and fetchFromCache to
 * get a real cache, and isFromDB records whether a database hook ran.
 */
package com.calvario.appmarket.httpclient.response;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.db.DBHelper;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.yi.lib.bean.BaseBean;
import com.yi.lib.exception.ParseException;
import com.yi.lib.parse.JsonParser;
import com.yi.lib.response.IResponse;
import com.yi.lib.response.LibBaseResponse;

import java.util.ArrayList;

public class BaseResponse extends LibBaseResponse
	implements ISqlite, ICache {

    private static final long serialVersionUID = 6688782956294038971L;

    public int innerErrorCode;

    public BaseResponse() {
	super();
	// DEBUG is the constant false, so debug_data_order is always set to 0 here.
	debug_data_order = DEBUG ? 1 : 0;
    }

    /**
     * Sets errorCode directly, and unlike the no-argument constructor does not touch
     * debug_data_order.
     */
    public BaseResponse(int code) {
	super();
	errorCode = code;
    }

    public String lastTime;
    public String flag = "";
    public static final boolean DEBUG = false;

    /**
     * Transient, so it is left out of Java serialization and reads false after deserialization.
     */
    private transient boolean isFromDB;

    /**
     * 缓存
     */
    @Override
    public boolean getByDB(DBHelper dbhelper, BaseRequest request) {
	// Marks the instance as coming from the database, yet returns false.
	isFromDB = true;
	return false;
    }

    /**
     * @param code
     *            the code to set
     */
    @JSONField(name = "errno")
    public void setResultCode(int code) {
	this.errorCode = code;
    }

    /**
     * @return the code
     */
    public int getCode() {
	return errorCode;
    }

    /**
     * @param msg
     *            the msg to set
     */
    @JSONField(name = "msg")
    public void setResultMsg(String msg) {
	this.errorMessage = msg;
    }

    /**
     * @return the msg
     */
    public String getMsg() {
	return errorMessage;
    }

    public boolean isFromDB() {
	return isFromDB;
    }

    @Override
    public boolean saveToDB(DBHelper dbhelper, BaseRequest request) {
	return false;
    }

    @Override
    public void cursorToBean(Cursor cursor, BaseRequest request) {
	isFromDB = true;
    }

    @Override
    public ContentValues newContentValues(BaseBean bean, BaseRequest request) {
	return null;
    }

    @Override
    public ContentValues newContentValues(BaseRequest request) {
	return null;
    }

    @Override
    public ArrayList<ContentValues> newContentValuesList(BaseRequest request) {
	return null;
    }

    @Override
    public IResponse parse(String data) throws ParseException {
	return JsonParser.parse(data, this);
    }

    @Override
    public String fetchFromCache(BaseRequest request) {
	return null;
    }

    @Override
    public void saveToCache(String cacheData, BaseRequest request) {
    }

    @Override
    public String fetchCacheName(BaseRequest request) {
	return null;
    }

    @Override
    public String toString() {
	// Builds a fresh builder on each call and shows only lastTime.
	mBuilder = new StringBuilder();
	mBuilder.append("lastTime:").append(lastTime);
	return mBuilder.toString();
    }

}
