/*
 * Adds a shared title bar to activities: after BaseActivity's own setup it looks up the menu,
 * title and icon views, hides the right menu and makes the left menu finish the activity.
 */
package com.calvario.appmarket.client.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvario.appmarket.R;

public abstract class TitleBarActivity extends BaseActivity implements
		View.OnClickListener {
	protected LinearLayout layoutRightMenu;
	protected LinearLayout layoutLeftMenu;
	protected TextView tvRightMenu;
	protected TextView tvTitle;
	protected ImageView ivLeft;

	/**
	 * Calls super first; the lookups below need the title bar views to exist already.
	 */
	@Override
	protected void initTitleBarView() {
		super.initTitleBarView();
		layoutRightMenu = (LinearLayout) findViewById(R.id.layout_right_menu);
		layoutLeftMenu = (LinearLayout) findViewById(R.id.layout_left_menu);
		tvRightMenu = (TextView) findViewById(R.id.tv_right_menu);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivLeft = (ImageView) findViewById(R.id.iv_left);
		layoutLeftMenu.setOnClickListener(this);
		layoutRightMenu.setVisibility(View.GONE);
	}

	/**
	 * Both menu ids simply finish the activity; subclasses can override this to handle their own
	 * views.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		case R.id.layout_right_menu:
			finish();
			break;
		}
	}
}
