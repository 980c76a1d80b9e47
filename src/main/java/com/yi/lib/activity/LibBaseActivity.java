package com.yi.lib.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base screen of the library. setContentView(int) sets the layout and then runs
 * initTitleBarView() and initView(), so a subclass finds its views there.
 */
public abstract class LibBaseActivity extends FragmentActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Title bar first: initView may already use its views.
		initTitleBarView();
		initView();
	}

	/**
	 * Looks up the title bar views. Nothing here.
	 */
	protected void initTitleBarView() {
	}

	/**
	 * Looks up and binds the screen's own views.
	 */
	protected abstract void initView();
}
