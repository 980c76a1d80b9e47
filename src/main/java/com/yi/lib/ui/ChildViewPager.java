package com.yi.lib.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager meant to sit inside a scrolling parent (for example a carousel in a list header).
 */
public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Told of a single tap on the pager.
	 */
	public interface OnSingleTouchListener {
		void onSingleTouch();
	}
}
