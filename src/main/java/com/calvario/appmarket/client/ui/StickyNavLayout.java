package com.calvario.appmarket.client.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.calvario.appmarket.R;

/**
 * A vertical LinearLayout of a top view (id_stickynavlayout_topview), an indicator
 * (id_stickynavlayout_indicator) and a ViewPager (id_stickynavlayout_viewpager). Scrolling up first
 * moves the top view away until the indicator sticks at the top; then the page's inner scroll view
 * (id_stickynavlayout_innerscrollview) scrolls. Scrolling down brings the top view back once the
 * inner scroll view is at its start.
 */
public class StickyNavLayout extends LinearLayout {

	private View mTop;
	private View mNav;
	private ViewPager mViewPager;

	private OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private float mLastY;
	private boolean mDragging;

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTop = findViewById(R.id.id_stickynavlayout_topview);
		mNav = findViewById(R.id.id_stickynavlayout_indicator);
		mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The pager fills what is left under the indicator once the top view has gone, so the
		// children are taller than this layout by the top view's height.
		int pagerHeight = getMeasuredHeight() - mNav.getMeasuredHeight();
		ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
		if (pagerHeight > 0 && params.height != pagerHeight) {
			params.height = pagerHeight;
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			if (Math.abs(dy) > mTouchSlop) {
				boolean topShown = getScrollY() < mTop.getMeasuredHeight();
				View inner = getInnerScrollView();
				boolean innerAtStart = inner == null || !inner.canScrollVertically(-1);
				// Up: the top view goes first. Down: it comes back once the inner view is at its
				// start.
				if ((dy < 0 && topShown) || (dy > 0 && getScrollY() > 0 && innerAtStart)) {
					mDragging = true;
					mLastY = y;
					return true;
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastY = y;
			// Taken, so the rest of a drag that starts on a plain child comes here.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			if (!mDragging && Math.abs(dy) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				scrollBy(0, (int) -dy);
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityY = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocityY) > mMinimumVelocity) {
					mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, mTop.getMeasuredHeight());
					invalidate();
				}
			}
			// Falls through to end the drag.
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Only the top view's height can be scrolled away.
		int max = mTop.getMeasuredHeight();
		if (y < 0) {
			y = 0;
		}
		if (y > max) {
			y = max;
		}
		if (y != getScrollY()) {
			super.scrollTo(x, y);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			invalidate();
		}
	}

	/**
	 * The scrolling view of the page on screen: the one with id id_stickynavlayout_innerscrollview,
	 * else the first list or scroll view of the page.
	 */
	private View getInnerScrollView() {
		for (int i = 0; i < mViewPager.getChildCount(); i++) {
			View page = mViewPager.getChildAt(i);
			if (page.getLeft() == mViewPager.getScrollX()) {
				View inner = page.findViewById(R.id.id_stickynavlayout_innerscrollview);
				return inner != null ? inner : findScrollable(page);
			}
		}
		return null;
	}

	private View findScrollable(View view) {
		if (view instanceof AbsListView || view instanceof ScrollView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findScrollable(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
