/*
 * Abstract activity base: onCreate fills mContext, mManager, http and mDownloadManager, onResume
 * registers the activity as the application's download callback, and onDestroy detaches it from
 * mManager as an observer. Observer and download callback methods are empty defaults for
 * subclasses to override.
 */
package com.calvario.appmarket.client.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.httpclient.BaseManager;
import com.calvario.appmarket.httpclient.HttpManager;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.yi.lib.activity.LibBaseActivity;

public abstract class BaseActivity extends LibBaseActivity implements Observer,IDownCallback {
	public BaseManager mManager;
	HttpManager http;

	public Context mContext;
	public DownloadManager mDownloadManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Subclasses must call super.onCreate before touching these fields, since they stay null
		// until here.
		mManager = BaseManager.createManager(this);
		http = HttpManager.getInstance();
		mDownloadManager = DownloadManager.getInstance(getApplication(),mContext);

	}
   /**
    * 隐藏输入法
    * @param v  输入框
    */	
	public void hideIME(View v) {
		// 隐藏软键盘
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Needs a view attached to a window; its token picks which window's keyboard is closed.
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	protected void initTitleBarView() {

	}

	@Override
	protected void onDestroy() {
		// Removes this observer before the activity goes away, so mManager stops delivering update
		// calls to it.
		mManager.deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable 
			observable, BaseResponse response) {
	}

	protected void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles only while an input method is active; unlike hideIME it needs no view.
		if (imm.isActive()) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	

	
	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, so the callback follows the most recently resumed activity; onPause
		// leaves it in place.
		XLJApplication.setIDownCallback(this);
	}

	

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 下载回调
	 */
	@Override
	public void onReflush(DownloadInfo downInfo) {
		
	}

	@Override
	public void onReflush() {
	}

	@Override
	public void updatePackage(boolean isAdded, String packageName) {
	}

}
