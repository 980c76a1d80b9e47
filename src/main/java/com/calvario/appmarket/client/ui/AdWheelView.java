/*
 * Shows a horizontally paged ad carousel: each AddlistItem gets a prebuilt page view that
 * WheelPagerAdapter hands to the ViewPager, with an optional row of indicator dots below it.
 * mWheelInfos and mImageViews are parallel lists kept in the same order, and TimeHandler holds the
 * current index and total count that the dots, click callbacks and auto-advance all read.
 * TimeHandler posts a delayed message each interval to step the pager forward, while TouchHandler
 * stops that timer on touch and restarts it after a reach time (3000 ms by default) once the
 * finger lifts. Callers add or remove items, which refreshes the count, the dots and the adapter,
 * then call start to begin auto-advance.
 */
package com.calvario.appmarket.client.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.AddlistItem;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.ChildViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义轮播图控件
 * 
 * 暂时属性：<br>
 * 1. 广告之间轮播时间默认为3秒 <br>
 */
public class AdWheelView extends FrameLayout implements ViewPager.OnPageChangeListener {

	private static final String TAG = "WheelView";

	private Context mContext;
	
	/**
	 * Shared loader instance used for both the banner picture and the icon of every page.
	 */
	public ImageLoader mImageLoader;

	private LayoutInflater mInflater;

	public ViewPager mViewPager;

	private LinearLayout mPointLayout;

	private WheelPagerAdapter mPagerAdapter;

	/** 轮播图切换时间 */
	private int mIntervalTime;

	/** 轮播图数据集合 */
	private List<AddlistItem> mWheelInfos = new ArrayList<AddlistItem>();

	/** 轮播图图片组件集合 */
	private ArrayList<View> mImageViews = new ArrayList<View>();

	/** 是否需要指示点 */
	private boolean isNeedPoint;

	/** 是否自动轮播 */
	private boolean isAutoWheel;

	/** 轮播图片的宽度 */
	private int picWidth;

	/** 轮播图片的高度 */
	private int picHeight;

	/** 指示点资源 */
	private Drawable mPointDrawable;

	/** 当前指示点资源 */
	private Drawable mPointedDrawable;

	/** 临时使用的ImageView */
	private ImageView mTmpImage;

	/** 自动切换图片的处理器 */
	private TimeHandler mTimeHandler;

	/** 触摸处理器 */
	private TouchHandler mTouchHandler;

	/** 点击事件监听 */
	private OnWheelClickListener mListener;
	/**
	 * Receives clicks on the download label of app-type pages (btype "1"), together with that
	 * page's progress bar and label so the listener can update them.
	 */
	private OnButtonClickListener listener;
	/**
	 * Stored by its setter; nothing else in this class reads it.
	 */
	private ChildViewPager.OnSingleTouchListener onSingleTouchListener;

	/**
	 * Progress bars of app-type pages keyed by package name, so download code elsewhere can update
	 * the bar for a package; a later item with the same package replaces the earlier entry.
	 */
	public Map<String, ProgressBar> progressMap = new HashMap<String, ProgressBar>();
	/**
	 * Download labels keyed by package name, filled alongside progressMap in advertisementView.
	 */
	public Map<String, TextView> textViewMap = new HashMap<String, TextView>();

	/** 触摸事件监听 */
	private OnWheelTouchListener mTouchListener;

	/** 变换事件监听 */
	private OnWheelChangedListener mChangedListener;

	/** 最后显示事件监听 */
	private OnWheelLastListener mWheelLastListener;

	/** 第一个显示事件监听 */
	private OnWheelFirstListener mWheelFirstListener;

	/**
	 * Builds the view in a fixed order: inflate the layout, wire the pager and adapter, read the
	 * styled attributes, then create the timer and touch handlers that the pager's touch listener
	 * drives.
	 */
	public AdWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
		
		mImageLoader = ImageLoader.getInstance();

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this FrameLayout makes the inflated children findable by findViewById right
		// below.
		mInflater.inflate(R.layout.wheel_layout, this, true);

		mViewPager = (ViewPager) findViewById(R.id.wheel_container);
		mViewPager.setAdapter(mPagerAdapter = new WheelPagerAdapter());
		mViewPager.setOnPageChangeListener(this);

		mPointLayout = (LinearLayout) findViewById(R.id.wheel_point);

		// 按 R.styleable.WheelView 中的属性下标读取
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.WheelView, defStyle, 0);
		// Attributes are read by position in R.styleable.WheelView; the interval is in seconds and
		// later multiplied by 1000, so the default 3 gives a 3000 ms delay.
		mIntervalTime = t.getInt(0, 3);
		isNeedPoint = t.getBoolean(1, true);
		isAutoWheel = t.getBoolean(4, true);
		// Width and height default to -1 when the attributes are absent.
		picWidth = t.getInt(5, -1);
		picHeight = t.getInt(6, -1);
		// When dots are enabled, both the normal and the highlighted dot drawables must be
		// supplied, otherwise construction fails with IllegalArgumentException.
		if (isNeedPoint) {
			mPointDrawable = t.getDrawable(2);
			mPointedDrawable = t.getDrawable(3);

			if (mPointDrawable == null || mPointedDrawable == null) {
				throw new IllegalArgumentException("adview must be has a pointImage and pointedImage property");
			}
		}
		// The TypedArray must be recycled after all reads; no attribute can be read from it past
		// this point.
		t.recycle();

		// Runs on each timer tick before TimeHandler advances its own index, so mCurrentWheel here
		// still holds the page being left.
		mTimeHandler = new TimeHandler(new ITimeHandlerCallback() {

			@Override
			public void callback() {
				// getNextWheel only computes the following index without storing it; with 3 items
				// and current 2 it returns 0, wrapping to the first page.
				int next = mTimeHandler.getNextWheel();
				if (isNeedPoint) {
					changePoint(mTimeHandler.mCurrentWheel, next);
				}
				// Moving the pager also fires onPageSelected, which recolours the same pair of
				// dots and notifies the change listener.
				mViewPager.setCurrentItem(next);
			}

		});

		// Bridges raw touch events to the timer: any press or drag halts auto-advance, and the
		// delayed release check restarts it.
		mTouchHandler = new TouchHandler(new TouchHandler.ITouch() {

			@Override
			public void onTouchDown() {
				// Stopping first clears any pending tick so the pager does not jump while the user
				// is dragging.
				mTimeHandler.forceStop();
				if (mTouchListener != null && mWheelInfos != null && mWheelInfos.size() > 0) {
					mTouchListener.onWheelTouch(mTimeHandler.mCurrentWheel,
							mWheelInfos.get(mTimeHandler.mCurrentWheel));
				}
			}

			@Override
			public void onReachTime() {
				mTimeHandler.forceStart();
			}

		});

		// Listens on the pager itself so every gesture over the ads pauses the carousel.
		mViewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// ACTION_MOVE also counts as a press, so the pending restart is cancelled for
					// as long as the finger moves and the touch listener is notified on each move
					// event.
					mTouchHandler.onTouchDown();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Release and cancel both schedule the delayed restart rather than restarting
					// at once.
					mTouchHandler.onTouchUp();
					break;
				}
				// Returning false lets the ViewPager still handle the event, so swiping keeps
				// working.
				return false;
			}
		});
	}

	/**
	 * Delegates with defStyle 0 to the three-argument constructor, where all setup happens.
	 */
	public AdWheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdWheelView(Context context) {
		this(context, null);
	}

	/**
	 * Asks the pager to rebuild its pages from mImageViews; because getItemPosition returns
	 * POSITION_NONE, every page is recreated.
	 */
	public void notifyChange() {
		mPagerAdapter.notifyDataSetChanged();
	}

	public void setTitle(String txt) {
	}

	public void setTitleBackground(Drawable drawable) {
	}

	/**
	 * 重新加载所有轮播图片
	 */
	public void reloadImageViews() {
		// Uses IN_SAMPLE_INT scaling here, unlike the EXACTLY_STRETCHED options used when pages
		// are first built; the same placeholder from Util.getPic2 covers loading, empty and failed
		// loads.
		DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(Util.getPic2())
				.showImageForEmptyUri(Util.getPic2())
				.showImageOnFail(Util.getPic2()).build();

		// Relies on mImageViews and mWheelInfos sharing index order, which every add and remove
		// method keeps by changing both lists together.
		for (int i = 0; i < mImageViews.size(); i++) {
			View iv = mImageViews.get(i);
			mImageLoader.displayImage(mWheelInfos.get(i).getPic(),
					(ImageView) iv.findViewById(R.id.iv_image), options, null);
		}
	}

	
	
	/**
	 * 广告轮播添加Item
	 */
	public void addWheel(final List<AddlistItem> lists,DownloadManager mDownloadManager) {
		// Appends each item and its page view in list order; a null or empty list leaves the
		// carousel unchanged.
		if (lists != null && lists.size() > 0) {
			for (AddlistItem info : lists) {
				mWheelInfos.add(info);
				mImageViews.add(advertisementView(info, mDownloadManager));
			}
			
			// The total count must be refreshed before changePoint, which draws one dot per
			// counted item.
			mTimeHandler.notiftyChange();
			
			if (isNeedPoint) {
				changePoint();
			}
			// Notifying last lets the pager pick up the new views after the count and dots are
			// already consistent.
			mPagerAdapter.notifyDataSetChanged();
		}
		// Selecting page 0 highlights the first dot and reports the first item to the change
		// listener, even when nothing was added.
		onPageSelected(0);
		
	}

	
	/**
	 * 广告轮播在最前面添加Item
	 */
	public void addFirstWheel(final ArrayList<AddlistItem> mInfos,DownloadManager mDownloadManager) {
		// Inserts the given items in front of the existing ones while keeping their own order.
		if (mInfos != null && mInfos.size() > 0) {
			int len = mInfos.size();
			AddlistItem info;
			// Walking backwards and inserting at 0 preserves order: adding [A, B] before [C] gives
			// [B, C] and then [A, B, C].
			for (int i = len - 1; i >= 0; i--) {
				info = mInfos.get(i);
				mWheelInfos.add(0, info);
				mImageViews.add(0, advertisementView(info, mDownloadManager));
			}

			mTimeHandler.notiftyChange();

			if (isNeedPoint) {
				changePoint();
			}
			mPagerAdapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * 广告轮播添加Item
	 */
	public void addWheel(AddlistItem info,DownloadManager mDownloadManager) {
		// Unlike the list version, a single item is skipped when its picture URL is empty.
		if (info != null && !TextUtils.isEmpty(info.getPic())) {
			mWheelInfos.add(info);
			mImageViews.add(advertisementView(info, mDownloadManager));

			// Re-applies the handler's stored index to the pager before the count and dots are
			// refreshed.
			mViewPager.setCurrentItem(mTimeHandler.mCurrentWheel);
			mTimeHandler.notiftyChange();

			if (isNeedPoint) {
				changePoint();
			}
			mPagerAdapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * 广告轮播添加第一个Item
	 */
	public void addFirstWheel(AddlistItem info,DownloadManager mDownloadManager) {
		// Same as the single-item addWheel, but inserts at the front, so existing items shift up
		// by one while mCurrentWheel keeps its numeric value.
		if (info != null && !TextUtils.isEmpty(info.getPic())) {
			mWheelInfos.add(0, info);
			mImageViews.add(0, advertisementView(info, mDownloadManager));

			mViewPager.setCurrentItem(mTimeHandler.mCurrentWheel);
			mTimeHandler.notiftyChange();

			if (isNeedPoint) {
				changePoint();
			}
			mPagerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Stores the index in TimeHandler first so the next timer tick advances from this page.
	 */
	public void setCurrentItem(int index) {
		mTimeHandler.mCurrentWheel = index;
		mViewPager.setCurrentItem(mTimeHandler.mCurrentWheel);
		mPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Finds the item's position and delegates to removeWheel(int), so both lists lose the same
	 * entry.
	 */
	public void removeWheel(WheelInfo info) {
		if (info != null && mWheelInfos.contains(info)) {
			int index = mWheelInfos.indexOf(info);
			removeWheel(index);
		}
	}

	/**
	 * Removes the entry at index from both parallel lists, then refreshes the count, the dots and
	 * the pages.
	 */
	public void removeWheel(int index) {
		// The bound uses mTotalWheel, which still holds the count from before this removal.
		if (index >= 0 && index < mTimeHandler.mTotalWheel) {
			mWheelInfos.remove(index);
			mImageViews.remove(index);

			// When the shown page is removed, the index is moved on; an index that ends up past
			// the end is reset to 0 by getCurrent on the next forceStart.
			if (mTimeHandler.mCurrentWheel == index) {
				if (index >= mTimeHandler.mTotalWheel) {
					mTimeHandler.mCurrentWheel = 0;
				} else {
					mTimeHandler.increase();
				}
			}

			// Refreshes mTotalWheel to the new list size, so the dots drawn next match the
			// remaining items.
			mTimeHandler.notiftyChange();

			if (isNeedPoint) {
				changePoint();
			}
			mPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Empties both lists; with a count of 0 changePoint removes every dot and the adapter reports
	 * no pages.
	 */
	public void clear() {
		mWheelInfos.clear();
		mImageViews.clear();
		mTimeHandler.notiftyChange();
		if (isNeedPoint) {
			changePoint();
		}
		mPagerAdapter.notifyDataSetChanged();
	}

	public int getCurrentItem() {
		return mTimeHandler.mCurrentWheel;
	}

	public int getCount() {
		return mTimeHandler.mTotalWheel;
	}

	/**
	 * Has no effect when already running, when auto-wheel is off or when there are no items.
	 */
	public void start() {
		mTimeHandler.forceStart();
	}

	/**
	 * Jumps to the page first, then starts the timer; if the timer is already running it keeps its
	 * current schedule.
	 */
	public void start(int item) {
		setCurrentItem(item);
		mTimeHandler.forceStart();
	}

	/**
	 * Cancels any pending tick; restarting needs start or a finished touch.
	 */
	public void stop() {
		mTimeHandler.forceStop();
	}

	public void reload() {

	}

	public void setOnWheelClickListener(OnWheelClickListener listener) {
		this.mListener = listener;
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		this.listener = listener;
	}
	public void setOnSingleTouchListener(ChildViewPager.OnSingleTouchListener listener){
		this.onSingleTouchListener=listener;
	}
	public void setOnWheelTouchListener(OnWheelTouchListener listener) {
		this.mTouchListener = listener;
	}

	public void setOnWheelChangedListener(OnWheelChangedListener listener) {
		this.mChangedListener = listener;
	}

	public void setOnWheelLastListener(OnWheelLastListener listener) {
		this.mWheelLastListener = listener;
	}

	public void setOnWheelFirstListener(OnWheelFirstListener listener) {
		this.mWheelFirstListener = listener;
	}

	/**
	 * Fires the first and last listeners while the current index sits at an edge and the scroll
	 * offset is zero or negative; with a single item both fire.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mTimeHandler.isFirst() && mWheelFirstListener != null && positionOffsetPixels <= 0) {
			mWheelFirstListener.onWheelFirst();
		}

		if (mTimeHandler.isLast() && mWheelLastListener != null && positionOffsetPixels <= 0) {
			mWheelLastListener.onWheelLast();
		}
	}

	/**
	 * Called by the pager for swipes and programmatic moves alike; the highlighted dot moves from
	 * the stored index to the new position.
	 */
	@Override
	public void onPageSelected(int position) {
		if (isNeedPoint) {
			changePoint(mTimeHandler.mCurrentWheel, position);
		}

		// Only a user swipe writes the position back, since during auto-advance TimeHandler
		// updates mCurrentWheel itself after the tick.
		if (mTouchHandler.isTouching && mTimeHandler.mCurrentWheel != position) {
			mTimeHandler.mCurrentWheel = position;
		}

		if (mChangedListener != null) {
			// Reports the item at the new position from mWheelInfos, which shares its indexing
			// with the pages.
			mChangedListener.onWheelChanged(position, mWheelInfos.get(position));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public interface OnButtonClickListener {
		void onButtonClick(AddlistItem item, ProgressBar progressBar, TextView label);
	}

	public interface OnWheelChangedListener {
		void onWheelChanged(int position, AddlistItem item);
	}

	public interface OnWheelClickListener {
		void onWheelClick(int position, AddlistItem item);
	}

	public interface OnWheelFirstListener {
		void onWheelFirst();
	}

	public interface OnWheelLastListener {
		void onWheelLast();
	}

	public interface OnWheelTouchListener {
		void onWheelTouch(int position, AddlistItem item);
	}

	/**
	 * Plain holder of ad fields; two instances are equal when both have the same non-empty path,
	 * otherwise only identity counts.
	 */
	public static class WheelInfo {

		public String path;
		
		public String pic;

		public String content;
		
		public int intervalTime;

		public String beginTime;
		public String endTime;

        public String type;
        public String gname;
        public String pkg;
        public String gurl;
        public String gscore;
        public String gsize;
        
		public WheelInfo(String path, String content, int intervalTime, String start, String end) {
			this.path = path;
			this.content = content;
			this.intervalTime = intervalTime;

			this.beginTime = start;
			this.endTime = end;
		}

		public WheelInfo(String path, String content, int intervalTime) {
			this.path = path;
			this.content = content;
			this.intervalTime = intervalTime;
		}

		public WheelInfo(String path, int intervalTime) {
			this.path = path;
			this.intervalTime = intervalTime;
		}

		public WheelInfo(String path) {
			this.path = path;
		}

		/**
		 * Casts the argument straight to WheelInfo, then compares paths when this path is
		 * non-empty and falls back to identity when it is empty.
		 */
		@Override
		public boolean equals(Object o) {
			WheelInfo info = (WheelInfo) o;
			return !TextUtils.isEmpty(path) ? path.equals(info.path) : super.equals(o);
		}

		@Override
		public int hashCode() {
			return !TextUtils.isEmpty(path) ? path.hashCode() : super.hashCode();
		}

	}

	/**
	 * Serves the prebuilt views in mImageViews as pages instead of inflating new ones per
	 * position.
	 */
	private class WheelPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count follows mImageViews, so the lists must be updated before
			// notifyDataSetChanged.
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
		}

		/**
		 * Adds the cached view for this position to the pager and returns it as the page key,
		 * which isViewFromObject then matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			View iv = mImageViews.get(position);
			((ViewPager) container).addView(iv);
			return iv;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * POSITION_NONE forces every page to be destroyed and rebuilt on each data change, which
		 * keeps pages correct after inserts at the front shift every index.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Tracks whether a touch is in progress and, after the finger lifts, waits mReachTime before
	 * telling the owner to resume.
	 */
	static class TouchHandler {
		private static final int WHAT_CHECK = 10001;
		private static final int DEFAULT_REACH_TIME = 3000;

		interface ITouch {
			void onTouchDown();

			void onReachTime();
		}

		/**
		 * Delay in milliseconds between release and the restart callback.
		 */
		private int mReachTime = DEFAULT_REACH_TIME;
		/**
		 * A delayed WHAT_CHECK arriving means no new press came within the reach time, so the
		 * touch is over and auto-advance may resume.
		 */
		private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				isTouching = false;
				if (mTouch != null) {
					mTouch.onReachTime();
				}
			}

		};
		ITouch mTouch;
		boolean isTouching = false;

		public TouchHandler(ITouch touch) {
			mTouch = touch;
		}

		/**
		 * Removing the pending check first means a second press within the delay cancels the
		 * earlier restart.
		 */
		public void onTouchDown() {
			mHandler.removeMessages(WHAT_CHECK);
			isTouching = true;
			if (mTouch != null) {
				mTouch.onTouchDown();
			}
		}

		/**
		 * Does not clear isTouching at once; it stays true until the delayed check runs, so swipe
		 * settling still updates the index in onPageSelected.
		 */
		public void onTouchUp() {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_CHECK), mReachTime);
		}

		public void setReachTime(int time) {
			this.mReachTime = time;
		}

	}

	interface ITimeHandlerCallback {
		void callback();
	}

	/**
	 * Owns the auto-advance schedule plus the current index and total count that the rest of the
	 * view reads and writes directly.
	 */
	private class TimeHandler {

		private static final int WHAT_TIME = 1000;

		/**
		 * Handler on the thread that built the view; each tick runs the callback and then, while
		 * running, schedules the next tick.
		 */
		private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT_TIME: {
					if (callback != null) {
						callback.callback();
					}

					if (isRunning) {
						// getNext advances mCurrentWheel only after the callback has moved the
						// pager, wrapping to 0 past the last item.
						mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_TIME), getNext());
					}
				}
					break;
				}
			}

		};

		private ITimeHandlerCallback callback;

		private boolean isRunning;

		public TimeHandler(ITimeHandlerCallback callback) {
			this.callback = callback;
		}

		public synchronized boolean isRunning() {
			return isRunning;
		}

		public synchronized boolean forceStop() {
			isRunning = false;
			mHandler.removeMessages(WHAT_TIME);
			return true;
		}

		/**
		 * Starts only when stopped, auto-wheel is enabled and at least one item exists, so
		 * repeated calls never queue a second tick chain.
		 */
		public synchronized boolean forceStart() {
			if (!isRunning && isAutoWheel && mWheelInfos != null && mWheelInfos.size() > 0) {
				isRunning = true;
				// The first delay comes from getCurrent, which also resets an out-of-range index
				// to 0.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_TIME), getCurrent());
				return true;
			}

			return false;
		}

		/**
		 * Index of the shown page; written here, by onPageSelected during touches, by
		 * setCurrentItem and by removeWheel.
		 */
		private volatile int mCurrentWheel;
		private volatile int mTotalWheel;

		/**
		 * Resets the index to 0 when it is negative or not below the count, then returns the
		 * interval in milliseconds.
		 */
		private synchronized int getCurrent() {
			if (mCurrentWheel >= mTotalWheel || mCurrentWheel < 0) {
				mCurrentWheel = 0;
			}

			return mIntervalTime * 1000;
		}

		/**
		 * Advances and wraps the stored index: with 3 items, 2 becomes 3 and then 0; the return
		 * value is the delay until the next tick.
		 */
		private synchronized int getNext() {
			mCurrentWheel++;
			if (mCurrentWheel >= mTotalWheel) {
				mCurrentWheel = 0;
			}

			return mIntervalTime * 1000;
		}

		/**
		 * Read-only counterpart of getNext, used by the tick callback to know the target page
		 * before the index moves.
		 */
		private synchronized int getNextWheel() {
			int next = mCurrentWheel + 1;
			if (next >= mTotalWheel) {
				next = 0;
			}

			return next;
		}

		public synchronized void increase() {
			mCurrentWheel++;
		}

		/**
		 * Must be called after every change to mWheelInfos, since the count is a cached copy of
		 * its size.
		 */
		public synchronized void notiftyChange() {
			mTotalWheel = mWheelInfos.size();
		}

		/**
		 * With zero items this compares against -1, so it is false for any valid index.
		 */
		public synchronized boolean isLast() {
			return mCurrentWheel == mTotalWheel - 1;
		}

		public synchronized boolean isFirst() {
			return mCurrentWheel == 0;
		}
	}

	/**
	 * Rebuilds the dot row from scratch: one inflated dot per counted item, with the dot at
	 * mCurrentWheel highlighted.
	 */
	private synchronized void changePoint() {
		mPointLayout.removeAllViews();
		for (int i = 0; i < mTimeHandler.mTotalWheel; i++) {
			ImageView iv = (ImageView) mInflater.inflate(R.layout.wheel_point, null);

			iv.setImageDrawable(mTimeHandler.mCurrentWheel == i ? mPointedDrawable : mPointDrawable);

			mPointLayout.addView(iv);
		}
	}

	/**
	 * Swaps the highlight between two existing dots; getChildAt returns null for an index with no
	 * dot, and such a position is skipped.
	 */
	private synchronized void changePoint(int current, int next) {
		mTmpImage = (ImageView) mPointLayout.getChildAt(current);
		if (mTmpImage != null) {
			mTmpImage.setImageDrawable(mPointDrawable);
		}

		mTmpImage = (ImageView) mPointLayout.getChildAt(next);
		if (mTmpImage != null) {
			mTmpImage.setImageDrawable(mPointedDrawable);
		}

	}

	/**
	 * Builds one page: app-type items (btype "1") show title, size, rating and a download-state
	 * button, others show a special title and a plain button.
	 */
	@SuppressLint("NewApi")
	private View advertisementView(final AddlistItem wheel,final DownloadManager mDownloadManager) {
		View mView = mInflater.inflate(R.layout.wheel_calvario_content, null);
		ImageView aiv = (ImageView) mView.findViewById(R.id.iv_image);// 轮播图
		ImageView im_game_icon = (ImageView) mView.findViewById(R.id.im_game_icon);// 图标
		
		TextView tv_ad_title = (TextView) mView.findViewById(R.id.tv_ad_title);
		final TextView tv_downLable = (TextView) mView.findViewById(R.id.tv_downLable);
		final ProgressBar pb_downProgress = (ProgressBar) mView.findViewById(R.id.pb_downProgress);

		TextView tv_game_size = (TextView) mView.findViewById(R.id.tv_game_size);
		TextView tv_ad_special_title = (TextView) mView.findViewById(R.id.tv_ad_special_title);
		RatingBar rb_chili_ratingbar = (RatingBar) mView.findViewById(R.id.rb_chili_ratingbar);
		// Only the exact string "1" selects the app layout; null or any other value falls to the
		// else branch.
		String type = wheel.getBtype();
		if ("1".equals(type)) {
			tv_ad_special_title.setVisibility(View.GONE);
			tv_ad_title.setVisibility(View.VISIBLE);
			tv_game_size.setVisibility(View.VISIBLE);
			rb_chili_ratingbar.setVisibility(View.VISIBLE);
			tv_ad_title.setText(wheel.getName());
			// Registers this page's progress bar and label under the package name so later
			// download updates can find them.
			progressMap.put(wheel.getPakg(), pb_downProgress);
			textViewMap.put(wheel.getPakg(), tv_downLable);
			// The size value is shown with an "M" suffix, e.g. "12.5" becomes "12.5M".
			tv_game_size.setText(wheel.getGsize() + "M");
			rb_chili_ratingbar.setRating(Util.getScore(wheel.getGscore()));
			// Installed apps get the play label and no progress bar; otherwise the label reflects
			// any matching download task.
			if (Util.isAppInstalled(mContext, wheel.getPakg())) {
				tv_downLable.setText(mContext.getResources().getString(R.string.down_play));
				pb_downProgress.setVisibility(View.GONE);
				tv_downLable.setBackgroundResource(R.drawable.button_orange_select);
			} else {//查看下载任务列表
				setItemNotInstalled(wheel, pb_downProgress, tv_downLable,mDownloadManager);
			}

			// Forwards the captured item and this page's own bar and label, so the listener
			// updates the right page.
			tv_downLable.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onButtonClick(wheel,pb_downProgress,tv_downLable);
					}
				}
			});

		} else {
			tv_ad_title.setVisibility(View.GONE);
			tv_ad_special_title.setVisibility(View.VISIBLE);
			tv_ad_special_title.setText(wheel.getName());
			tv_game_size.setVisibility(View.GONE);
			rb_chili_ratingbar.setVisibility(View.GONE);

			// Non-app pages get a fixed label whose click reports the page at the handler's
			// current index.
			tv_downLable.setText("查看");
			tv_downLable.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses mCurrentWheel rather than the captured item, so the reported item is
					// whichever page the handler considers current.
					if (mListener != null && mWheelInfos != null && mWheelInfos.size() > 0) {
						mListener.onWheelClick(mTimeHandler.mCurrentWheel, mWheelInfos.get(mTimeHandler.mCurrentWheel));
					}
				}
			});
		}

		// Banner pictures are stretched to the view and decoded as RGB_565; loading, empty and
		// failed loads all show the Util.getPic2 placeholder.
		DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(Util.getPic2())
				.showImageForEmptyUri(Util.getPic2())
				.showImageOnFail(Util.getPic2()).build();

		mImageLoader.displayImage(wheel.getPic(), aiv, options, null);
		// The icon is requested with null options, so the loader's defaults apply.
		mImageLoader.displayImage(wheel.getIcon(), im_game_icon, null, null);

		aiv.setClickable(true);
		aiv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null && mWheelInfos != null && mWheelInfos.size() > 0) {
					mListener.onWheelClick(mTimeHandler.mCurrentWheel, mWheelInfos.get(mTimeHandler.mCurrentWheel));
				}
			}
		});
		return mView;

	}

	/**
	 * Sets the label and progress bar from the download task whose package matches the item, or to
	 * the plain download state when none matches.
	 */
	@SuppressLint("NewApi")
	private void setItemNotInstalled(final AddlistItem model,
			final ProgressBar pb_downProgress, TextView textView_downlable,DownloadManager mDownloadManager) {
		boolean isIntask = false;
		// Scans every task; if several share the package, the last match decides what is shown.
		for (DownloadManager.DownloadTask task : mDownloadManager.getDownloadTask()) {
			if (task.downloadInfo.pkg.equals(model.getPakg())) {
				isIntask = true;
				
				pb_downProgress.setVisibility(View.VISIBLE);
				// The label background is cleared so the progress bar behind it shows through.
				textView_downlable.setBackground(null);
				
				pb_downProgress.setProgress((int) task.downloadThread
						.getProgress());
				final int status = task.downloadThread.getStatus();
				switch (status) {
				case DownloadThread.PAUSED:
					textView_downlable.setText(mContext.getResources().getString(R.string.down_goon));
					break;
				case DownloadThread.DOWNLOADING:
					final int progress = (int) task.downloadThread
							.getProgress();
					textView_downlable.setText(progress + "%");
					break;
				// The "0%" text is immediately replaced by the retry string, so only the latter is
				// shown.
				case DownloadThread.ERROR:
					textView_downlable.setText("0%");
					textView_downlable.setText(mContext.getResources().getString(R.string.down_try));
					break;
				case DownloadThread.START:
					textView_downlable.setText(mContext.getResources().getString(R.string.down_wait));
					pb_downProgress.setProgress(0);
					break;
				case DownloadThread.FINISHED:
					textView_downlable.setText(mContext.getResources().getString(R.string.down_install));
					textView_downlable.setBackgroundResource(R.drawable.button_orange_select);
					pb_downProgress.setVisibility(View.GONE);
					break;
				case DownloadThread.CANCELLED:
					textView_downlable.setText("0%");
					pb_downProgress.setProgress(0);
					break;
				}
			}
		}
		// No matching task means nothing has started: show the download label, hide the bar and
		// restore the orange button background.
		if (!isIntask) {
			textView_downlable.setText(mContext.getResources().getString(R.string.btn_download_text));
			pb_downProgress.setVisibility(View.GONE);
			textView_downlable.setBackgroundResource(R.drawable.button_orange_select);
		}
	}

}
