package com.yi.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list that refreshes when pulled. At the top of the list a drag down past a threshold asks the
 * listener for a refresh from the head, at the end a drag up asks for one from the foot. The tip
 * texts are views of this layout above and below the list, not rows of the list, so the list's
 * positions stay those of its adapter. Call onRefreshComplete() when the data has arrived.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private static final int PULL_NONE = 0;
	private static final int PULL_HEAD = 1;
	private static final int PULL_FOOT = 2;

	/** Drag distance, in dp, that arms the refresh */
	private static final int THRESHOLD_DP = 60;

	public T refreshableView;

	private TextView headerView;
	private TextView footerView;
	private OnRefreshListener onRefreshListener;

	private final int touchSlop;
	private final int threshold;
	private float downY;
	private int pullFrom = PULL_NONE;
	private boolean armed;
	private boolean refreshing;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (THRESHOLD_DP * getResources().getDisplayMetrics().density);

		headerView = createTipView(context);
		footerView = createTipView(context);
		// The list takes the XML attributes (divider, columns...), but not the id of this view.
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(View.NO_ID);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Makes the list this view wraps.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * Ends the refresh: hides the tips and allows the next pull.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		pullFrom = PULL_NONE;
		armed = false;
		headerView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullFrom = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Takes the gesture from the list once a pull starts.
			return startPull(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullFrom = PULL_NONE;
			// Keeps the gesture when no row took it (an empty list).
			return onRefreshListener != null;
		case MotionEvent.ACTION_MOVE:
			if (pullFrom == PULL_NONE) {
				return startPull(dy);
			}
			updatePull(dy);
			return true;
		case MotionEvent.ACTION_UP:
			if (pullFrom == PULL_NONE) {
				return false;
			}
			updatePull(dy);
			releasePull();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (pullFrom != PULL_NONE) {
				armed = false;
				releasePull();
			}
			return true;
		}
		return false;
	}

	/**
	 * Starts a pull when the drag goes past the touch slop toward an edge the list has reached.
	 */
	private boolean startPull(float dy) {
		if (onRefreshListener == null || refreshing) {
			return false;
		}
		if (dy > touchSlop && isReadyForPullFromHead()) {
			pullFrom = PULL_HEAD;
		} else if (-dy > touchSlop && isReadyForPullFromFoot()) {
			pullFrom = PULL_FOOT;
		} else {
			return false;
		}
		updatePull(dy);
		return true;
	}

	private void updatePull(float dy) {
		if (pullFrom == PULL_HEAD) {
			armed = dy >= threshold;
			headerView.setText(armed ? "松开刷新" : "下拉刷新");
			headerView.setVisibility(View.VISIBLE);
		} else {
			armed = -dy >= threshold;
			footerView.setText(armed ? "松开加载更多" : "上拉加载更多");
			footerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The finger is up: refreshes when armed, otherwise hides the tip.
	 */
	private void releasePull() {
		int from = pullFrom;
		pullFrom = PULL_NONE;
		if (!armed) {
			onRefreshComplete();
			return;
		}
		armed = false;
		refreshing = true;
		if (from == PULL_HEAD) {
			headerView.setText("正在刷新…");
			onRefreshListener.onRefreshFromHead();
		} else {
			footerView.setText("正在加载…");
			onRefreshListener.onRefreshFromFoot();
		}
	}

	/**
	 * The list shows its first row from the top, or has no rows.
	 */
	private boolean isReadyForPullFromHead() {
		AbsListView list = (AbsListView) refreshableView;
		if (list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	/**
	 * The list shows its last row whole.
	 */
	private boolean isReadyForPullFromFoot() {
		AbsListView list = (AbsListView) refreshableView;
		Adapter adapter = list.getAdapter();
		int last = list.getChildCount() - 1;
		if (adapter == null || adapter.isEmpty() || last < 0) {
			return false;
		}
		return list.getLastVisiblePosition() == adapter.getCount() - 1
				&& list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	private TextView createTipView(Context context) {
		TextView tip = new TextView(context);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		tip.setPadding(padding, padding, padding, padding);
		tip.setGravity(Gravity.CENTER);
		tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tip.setTextColor(Color.GRAY);
		tip.setVisibility(View.GONE);
		return tip;
	}

	/**
	 * Told when a pull from the head or the foot was released past the threshold.
	 */
	public interface OnRefreshListener {
		void onRefreshFromHead();

		void onRefreshFromFoot();
	}
}
