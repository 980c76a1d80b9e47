/*
 * Shows a row of advertisement images in a ViewPager, with an optional dot indicator, and advances
 * through them on a timer. mWheelInfos and mImageViews are parallel lists: entry i of each is the
 * same item. TimeHandler holds the current index and a copy of the item count. It posts itself
 * delayed messages that move the pager. TouchHandler stops that chain while the user touches the
 * pager and restarts it a few seconds after the finger lifts. Every method that changes the lists
 * must refresh the count with notiftyChange before the dots are redrawn and the adapter is
 * notified; start() only runs once items exist.
 */
package com.calvario.appmarket.client.ui;

import android.content.Context;
import android.content.res.TypedArray;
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
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvario.appmarket.R;
import com.yi.lib.ui.ChildViewPager;

import java.util.ArrayList;

public class NetGameAdWheelView extends FrameLayout implements ViewPager.OnPageChangeListener {

	private static final String TAG = "WheelView";
    public ImageLoader mImageLoader;// 图片加载工具类
	private Context mContext;// 上下文引用
	private WheelPagerAdapter mPagerAdapter;// 轮播图适配器
	private OnWheelClickListener mListener;// WheelView点击Listener
	private ChildViewPager.OnSingleTouchListener onSingleTouchListener;// WheelView即时触摸Listener
	private OnWheelTouchListener mTouchListener;// WheelView触摸时背部分暂停后的Listener
	private OnWheelChangedListener mChangedListener;// WheelView变化的Listener
	private OnWheelLastListener mWheelLastListener;//轮播图滑动到最后一张后的Listener
	private OnWheelFirstListener mWheelFirstListener;//轮播图滑动到第一张后的Listener
	private LayoutInflater mInflater;// 布局填充器
 	private ArrayList<WheelInfo> mWheelInfos = new ArrayList<WheelInfo>();// 轮播图数据信息
	/**
	 * Kept index-aligned with mWheelInfos. Entry i is the page view built for item i, and the
	 * adapter reuses it rather than inflating a new one.
	 */
	private ArrayList<View> mImageViews = new ArrayList<View>();// 缓存图片的ImageVIew,
	private ViewPager mViewPager;// 滚动容器
	private LinearLayout mPointLayout;// 点的LinearLayout
	private TimeHandler mTimeHandler;// 计时滚动器
	private TouchHandler mTouchHandler;// 用户触摸监听器
	private boolean isNeedPoint;// 是否绘制点
	private Drawable mPointDrawable;// 静态点的Drawable
	private Drawable mPointedDrawable;// 选中点的Drawable
	/**
	 * Default number of seconds between pages, used when an item's own intervalTime is not
	 * positive; it is multiplied by 1000 for the Handler delay.
	 */
	private int mIntervalTime;// 轮播图中的时间间隔
	private boolean isAutoWheel;// 是否自动轮播
	/**
	 * Only -1 and -2 are acted on in advertisementView; any other value leaves the size set in the
	 * layout.
	 */
	private int picWidth;//图片宽度
	private int picHeight;//图片高度
	private ImageView mTmpImage;// 中转的Image

	public NetGameAdWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mImageLoader = ImageLoader.getInstance();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.netgame_wheel_layout, this, true);

		mViewPager = (ViewPager) findViewById(R.id.wheel_container);
		mPagerAdapter = new WheelPagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);

		mPointLayout = (LinearLayout) findViewById(R.id.wheel_point);

		// Wheel的自定义属性
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.WheelView, defStyle, 0);
		// Attributes are read by their position in the WheelView styleable array: 0 the interval
		// in seconds (default 3), 1 show dots, 2 and 3 the dot drawables, 4 auto wheel, 5 and 6
		// the image width and height (default -1).
		mIntervalTime = a.getInt(0, 3);
		isNeedPoint = a.getBoolean(1, true);
		isAutoWheel = a.getBoolean(4, true);
		picWidth = a.getInt(5, -1);
		picHeight = a.getInt(6, -1);
		
		if (isNeedPoint) {
			mPointDrawable = a.getDrawable(2);
			mPointedDrawable = a
					.getDrawable(3);
			// Both drawables are required only when dots are shown.
			if (mPointDrawable == null || mPointedDrawable == null) {
				throw new IllegalArgumentException(
						"adview must be has a pointImage and pointedImage property");
			}
		}
		a.recycle();

		// 自动滚动Handler
		mTimeHandler = new TimeHandler(new ITimeHandlerCallback() {

			@Override
			public void callback() {
				// Runs when a timer message fires. It peeks at the following index without moving
				// mCurrentWheel, then moves the dot and the page there; TimeHandler advances
				// mCurrentWheel afterwards through getNext. With 3 items on index 2, next wraps to
				// 0.
				int next = mTimeHandler.getNextWheel();
				if (isNeedPoint) {
					changePoint(mTimeHandler.mCurrentWheel, next);
				}
				mViewPager.setCurrentItem(next);
			}
		});

		// 用户触摸Handler
		mTouchHandler = new TouchHandler(new TouchHandler.ITouch() {

			@Override
			public void onTouchDown() {
				// A touch ends the auto-scroll chain and reports the item shown at that moment.
				mTimeHandler.forceStop();
				if (mTouchListener != null && mWheelInfos != null
						&& mWheelInfos.size() > 0) {
					mTouchListener.onWheelTouch(mTimeHandler.mCurrentWheel,
							mWheelInfos.get(mTimeHandler.mCurrentWheel));
				}
			}

			@Override
			public void onReachTime() {
				// Fires 3000 ms (the TouchHandler default) after a finger-up with no new touch in
				// between. forceStart schedules again only when auto wheel is on and items exist.
				mTimeHandler.forceStart();
			}
		});

		// ViewPager触摸监听设置
		mViewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move keep cancelling the resume check, so the timer stays off while the
				// finger moves; up or cancel starts the delay. Returning false leaves the event to
				// the ViewPager, so swiping still works.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					mTouchHandler.onTouchDown();
					break;
 				case MotionEvent.ACTION_UP:
 				case MotionEvent.ACTION_CANCEL:
					mTouchHandler.onTouchUp();
					break;
				}
				return false;
			}
		});
	}
    public void reload() {
	}
	public void notifyChange() {
		// Rebuilds every page but does not refresh the count that the timer and dots use; only the
		// add and remove methods do that, through notiftyChange.
		mPagerAdapter.notifyDataSetChanged();
	}
	public void setTitle(String title) {
	}
	public void setTitleBackground(Drawable drawable) {
	}
	public void reloadImageViews() {
       // Relies on the two lists being index-aligned; each page's image is loaded again from its
       // item's path.
       for(int i =0;i<mImageViews.size();i++){
    	   View iv = mImageViews.get(i);
    	   mImageLoader.displayImage(mWheelInfos.get(i).path, (ImageView) iv.findViewById(R.id.iv_image));
       }
	}
	public NetGameAdWheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetGameAdWheelView(Context context) {
		this(context, null, 0);
	}

	/**
	 * 在尾部添加轮播图
	 * 
	 * @param wheels
	 *            轮播图集合
	 */
	public void addWheel(ArrayList<WheelInfo> wheels) {
		// Order matters: notiftyChange refreshes the count before changePoint draws one dot per
		// item, and the adapter is told last so the pages match the lists.
		if (wheels != null && wheels.size() > 0) {
			for (WheelInfo wheel : wheels) {
				mWheelInfos.add(wheel);
				mImageViews.add(advertisementView(wheel));
			}

			mTimeHandler.notiftyChange();
			if (isNeedPoint) {
				changePoint();
			}
			mPagerAdapter.notifyDataSetChanged();
		}
		// Runs even when nothing was added, marking item 0 as selected for the dots and the
		// changed listener.
		this.onPageSelected(0);
	}

	/**
	 * 添加到首部的轮播图
	 * 
	 * @param wheels
	 *            轮播图集合
	 */
	public void addFirstWheel(ArrayList<WheelInfo> wheels) {
		if (wheels != null && wheels.size() > 0) {
			final int len = wheels.size();
			// Inserting from the last element backwards keeps the input order at the front:
			// existing [X] with input [A, B] becomes [B, X] and then [A, B, X]. mCurrentWheel is
			// not shifted, so the same index now names a different item.
			for (int i = len - 1; i >= 0; i--) {
				WheelInfo info = wheels.get(i);
				mWheelInfos.add(0, info);
				mImageViews.add(0, advertisementView(info));
			}
            
			mTimeHandler.notiftyChange();
			if (isNeedPoint) {
				changePoint();
			}
			mPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 在尾部添加轮播图
	 * 
	 * @param wheel
	 *            轮播图
	 */
	public void addWheel(WheelInfo wheel) {
		// Items without a path are ignored.
		if (wheel != null && !TextUtils.isEmpty(wheel.path)) {
			mWheelInfos.add(wheel);
			mImageViews.add(advertisementView(wheel));
			mViewPager.setCurrentItem(mTimeHandler.mCurrentWheel);
			mTimeHandler.notiftyChange();
			if (isNeedPoint) {
				changePoint();
			}
			mPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 添加到首部的轮播图
	 * 
	 * @param wheel
	 *            轮播图
	 */
	public void addFirstWheel(WheelInfo wheel) {
		if (wheel != null && !TextUtils.isEmpty(wheel.path)) {
			mWheelInfos.add(0, wheel);
			mImageViews.add(0, advertisementView(wheel));
			mViewPager.setCurrentItem(mTimeHandler.mCurrentWheel);
			mTimeHandler.notiftyChange();
			if (isNeedPoint) {
				changePoint();
			}
			mPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置当前显示的图
	 * 
	 * @param currentItem
	 *            需要显示的图
	 */
	public void setCurrentItem(int currentItem) {
		// No range check here; getCurrent resets an out-of-range index to 0 when the timer next
		// starts.
		mTimeHandler.mCurrentWheel = currentItem;
		mViewPager.setCurrentItem(mTimeHandler.mCurrentWheel);
		mPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 删除一张轮播图
	 * 
	 * @param wheel
	 *            轮播图
	 */
	public void removeWheel(WheelInfo wheel) {
		if (wheel != null) {
			// The lookup uses WheelInfo.equals, which matches by path when the path is non-empty.
			if (mWheelInfos.contains(wheel)) {
				final int index = mWheelInfos.indexOf(wheel);
				removeWheel(index);
			}
		}
	}

	/**
	 * 删除一张轮播图
	 * 
	 * @param index
	 *            删除的索引
	 */
	public void removeWheel(int index) {
		// Checked against the count stored by the last notiftyChange. That count equals the list
		// size as long as every method that changes the lists calls it.
		if (index < 0 || index >= mTimeHandler.mTotalWheel) {
			return;
		}
		mWheelInfos.remove(index);
		mImageViews.remove(index);
		if (mTimeHandler.mCurrentWheel == index) {
			if (index >= mTimeHandler.mTotalWheel) {
				mTimeHandler.mCurrentWheel = 0;
			} else {
				mTimeHandler.increase();
			}
		}
		mTimeHandler.notiftyChange();

		if (isNeedPoint) {
			changePoint();
		}
		mPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 清除轮播图
	 */
	public void clear() {
		mTimeHandler.notiftyChange();
		mWheelInfos.clear();
		mImageViews.clear();

		if (isNeedPoint) {
			changePoint();
		}
		mPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取当前Wheel的Index
	 * 
	 * @return 当前的Index
	 */
	public int getCurrentItem() {
		return mTimeHandler.mCurrentWheel;
	}

	/**
	 * 获取Wheel的数量
	 * 
	 * @return Wheel的数量
	 */
	public int getCount() {
		return mTimeHandler.mTotalWheel;
	}

	/**
	 * 开启自动轮播
	 */
	public void start() {
		// Does nothing if the timer is already running, auto wheel is off or there are no items,
		// so call it after adding items.
		mTimeHandler.forceStart();
	}

	/**
	 * 切换到指定图并开启自动轮播
	 */
	public void start(int currentItem) {
		// The chosen item's own interval is the first delay.
		setCurrentItem(currentItem);
		mTimeHandler.forceStart();
	}

	/**
	 * 关闭自动轮播
	 */
	public void stop() {
		mTimeHandler.forceStop();
	}

	/**
	 * 设置点击Wheel的监听器
	 * 
	 * @param l
	 *            OnWheelClickListener监听器
	 */
	public void setOnWheelClickListener(OnWheelClickListener l) {
		mListener = l;
	}
	
	public void setOnSingleTouchListener(ChildViewPager.OnSingleTouchListener l) {
		onSingleTouchListener = l;
	}

	/**
	 * 设置触摸Wheel的监听器
	 * 
	 * @param l
	 *            OnWheelTouchListener监听器
	 */
	public void setOnWheelTouchListener(OnWheelTouchListener l) {
		mTouchListener = l;
	}

	/**
	 * 设置Wheel改变的监听器
	 * 
	 * @param l
	 *            OnWheelChangedListener监听器
	 */
	public void setOnWheelChangedListener(OnWheelChangedListener l) {
		mChangedListener = l;
	}
	public void setOnWheelLastListener(OnWheelLastListener l) {
		mWheelLastListener = l;
	}
	public void setOnWheelFirstListener(OnWheelFirstListener l) {
		mWheelFirstListener = l;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		  //arg0 current postion
		  //arg1 position offest 
		  //arg2 position offest pixels
		if(this.mTimeHandler.isFirst()){
			// arg2 is the pixel offset, and 0 means the page sits exactly in place. The listener
			// fires on each scroll callback that arrives while the first item is settled.
			if(mWheelFirstListener!=null&&arg2<=0){
				mWheelFirstListener.onWheelFirst();
			}
		}
		// Same check for the last item; with a single item, index 0 is both first and last, so
		// both listeners fire.
		if(this.mTimeHandler.isLast()){
			if(mWheelLastListener!=null&&arg2<=0){
				mWheelLastListener.onWheelLast();
			}
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		// mCurrentWheel still holds the previous index here, so the dot moves from it to the
		// selected page.
		if (isNeedPoint) {
			changePoint( mTimeHandler.mCurrentWheel, arg0);
		}
		// While a touch is active or within its resume delay, the user drives the pager, so the
		// selected page becomes the current index. During auto-scroll, TimeHandler.getNext moves
		// it instead.
		if (mTouchHandler.isTouching) {
			if(mTimeHandler.mCurrentWheel!=arg0){
				mTimeHandler.mCurrentWheel = arg0;
			}
		}
		if (mChangedListener != null) {
			mChangedListener.onWheelChanged(arg0, mWheelInfos.get(arg0));
		}
		
	}

	/**
	 * 改变Point
	 */
	private synchronized void changePoint() {
		mPointLayout.removeAllViews();
		// Rebuilds the whole dot row from mTotalWheel, so notiftyChange must run before this.
		for (int i = 0; i < mTimeHandler.mTotalWheel; i++) {
			ImageView iv = (ImageView) mInflater.inflate(R.layout.wheel_point,
					null);
			iv.setImageDrawable(mTimeHandler.mCurrentWheel == i ? mPointedDrawable
					: mPointDrawable);
			mPointLayout.addView(iv);
		}

	}


	/**
	 * 快速改变Point，不对整个PointLayout进行扫描
	 * 
	 * @param current
	 *            需要改变为非选中的图片索引
	 * @param next
	 *            需要改变为选中的图片索引
	 */
	private synchronized void changePoint(int current, int next) {
		// getChildAt returns null for an index outside the row, so a missing dot is skipped
		// instead of throwing.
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
	 * 滚动时间Handler
	 * 
	 */
	private class TimeHandler {

		/**
		 * Owns the auto-scroll state shared with the view: the current index, the item count and a
		 * chain of messages that reschedules itself.
		 */
		private static final int WHAT_TIME = 1000;

		public TimeHandler(ITimeHandlerCallback callback) {
			this.callback = callback;
		}

		/**
		 * The no-argument Handler binds to the Looper of the thread that constructs the view. Each
		 * WHAT_TIME message moves the page; while running, it then advances mCurrentWheel and
		 * posts the next message after that item's interval.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT_TIME:
					if (callback != null) {
						callback.callback();
					}
					if (isRunning) {
						mHandler.sendMessageDelayed(
								mHandler.obtainMessage(WHAT_TIME), getNext());
					}
					break;
				}
			}
		};

		private ITimeHandlerCallback callback;
		private boolean isRunning;
		/**
		 * volatile because the view reads and writes these fields directly, without taking this
		 * object's lock.
		 */
		private volatile int mCurrentWheel;
		private volatile int mTotalWheel;

		public synchronized boolean isRunning() {
			return isRunning;
		}

		/**
		 * Clearing the flag and the queued messages together ends the chain even if a message was
		 * already waiting.
		 */
		public synchronized boolean forceStop() {
			this.isRunning = false;
			mHandler.removeMessages(WHAT_TIME);
			return true;
		}

		public synchronized boolean forceStart() {
			boolean bool = false;
			// The !isRunning guard stops a second start from creating a parallel message chain.
			// Returns true only when a message was scheduled.
			if (!isRunning && isAutoWheel && mWheelInfos != null
					&& mWheelInfos.size() > 0) {
				this.isRunning = true;
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(WHAT_TIME), getCurrent());
				bool = true;
			}
			return bool;
		}

		private synchronized int getCurrent() {
			// Resets a stale index to 0, then returns the delay in milliseconds: an item interval
			// of 5 gives 5000, while 0 or less falls back to mIntervalTime, so 3 gives 3000.
			if (mCurrentWheel >= mTotalWheel || mCurrentWheel < 0) {
				mCurrentWheel = 0;
			}
			int time = mWheelInfos.get(mCurrentWheel).intervalTime;
			return time > 0 ? time * 1000 : mIntervalTime * 1000;
		}

		private synchronized int getNext() {
			// Unlike getNextWheel, this moves mCurrentWheel, wrapping past the end to 0, and
			// returns the new item's delay.
			mCurrentWheel++;
			if (mCurrentWheel >= mTotalWheel) {
				mCurrentWheel = 0;
			}
			int time = mWheelInfos.get(mCurrentWheel).intervalTime;
			return time > 0 ? time * 1000 : mIntervalTime * 1000;
		}

		private synchronized int getNextWheel() {
			// Only peeks; with 3 items and index 2, it returns 0.
			int next = mCurrentWheel + 1;
			if (next >= mTotalWheel) {
				next = 0;
			}
			return next;
		}

		public synchronized void increase() {
			mCurrentWheel++;
		}

		public synchronized void notiftyChange() {
			// Must be called after every change to mWheelInfos; the timer, the dots and the bounds
			// check in removeWheel all use this copy of the size.
			mTotalWheel = mWheelInfos.size();
		}

		public synchronized boolean isLast() {
			// With no items the total is 0, so this compares against -1 and is false.
			return this.mCurrentWheel == this.mTotalWheel-1;
		}

		public synchronized boolean isFirst() {
			return this.mCurrentWheel == 0;
		}
	}

	interface ITimeHandlerCallback {
		void callback();
	}

	/**
	 * Tracks whether a touch is in progress and calls back once the finger has been up for
	 * mReachTime milliseconds.
	 */
	static class TouchHandler {

		private static final int WHAT_CHECK = 10001;
		private static final int DEFAULT_REACH_TIME = 3000;

		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any message here is the resume check; touching counts as over only once the
				// delay passes with no new down or move.
				isTouching = false;
				if (mTouch != null) {
					mTouch.onReachTime();
				}
			}
		};

		ITouch mTouch;
		boolean isTouching = false;

		private int mReachTime = DEFAULT_REACH_TIME;

		public TouchHandler(ITouch touch) {
			this.mTouch = touch;
		}

		public void onTouchDown() {
			// Removing a pending check means a touch during the delay restarts the wait.
			mHandler.removeMessages(WHAT_CHECK);
			isTouching = true;
			if (mTouch != null) {
				mTouch.onTouchDown();
			}
		}

		public void onTouchUp() {
			// Each up queues its own check. The running guard in forceStart keeps repeated resumes
			// from starting a second timer chain.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_CHECK),
					mReachTime);
		}

		public void setReachTime(int time) {
			this.mReachTime = time;
		}

		interface ITouch {
			void onTouchDown();

			void onReachTime();
		}
	}

	/**
	 * Pages are the cached views in mImageViews, so the adapter only attaches and detaches them.
	 */
	private class WheelPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged drop and re-create all pages, so
			// inserts and removals at any index show up.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is the view itself, so an identity check is enough.
			return arg0 == arg1;
		}

		/**
		 * Detaching keeps the view in mImageViews, so it can be attached again when the page
		 * returns.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View iv = mImageViews.get(position);
			((ViewPager) container).addView(iv);
			return iv;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; pages come from the lists again after a restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/**
	 * 创建一个广告信息View
	 * 
	 * @param info
	 *            轮播图广告信息
	 * @return 带有显示信息的View
	 */
	private View advertisementView(WheelInfo info) {
		// Inflated without a parent, so the pager can attach it later in instantiateItem.
		View view = mInflater.inflate(R.layout.wheel_content, null);
		ImageView aiv = (ImageView) view.findViewById(R.id.iv_image);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) aiv.getLayoutParams();
		// -1 and -2 are the MATCH_PARENT and WRAP_CONTENT values of LayoutParams; with the default
		// -1 the image fills its parent.
		if(picWidth==-1){
			lp.width = -1;
		}else if(picWidth==-2){
			lp.width = -2;
		}
		if(picHeight==-1){
			lp.height = -1;
		}else if(picHeight==-2){
			lp.height = -2;
		}
		mImageLoader.displayImage(info.path, aiv);
		view.setClickable(true);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports mCurrentWheel, read at the time of the click, rather than this view's
				// own position.
				if (mListener != null && mWheelInfos != null
						&& mWheelInfos.size() > 0) {
					mListener.onWheelClick(mTimeHandler.mCurrentWheel,
							mWheelInfos.get(mTimeHandler.mCurrentWheel));
				}
			}
		});
		return view;
	}
	

	/**
	 * 轮播图的信息实体
	 */
	public static class WheelInfo {

		public String path;// 图片的地址
		public String content;// 描述
		/**
		 * Seconds this item stays shown; 0 or less uses the view's default interval.
		 */
		public int intervalTime;
		/**
		 * Stored only; nothing in this view reads beginTime or endTime.
		 */
		public String beginTime;
		public String endTime;
		public WheelInfo(String path, String content, int intervalTime,String beginTime,String endTime) {
			this.path = path;
			this.content = content;
			this.intervalTime = intervalTime;
			this.beginTime = beginTime;
			this.endTime = endTime;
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

		@Override
		public boolean equals(Object o) {
			// Items with a non-empty path are equal when their paths match, so
			// removeWheel(WheelInfo) can find an item from an equal copy; without a path, only the
			// same instance matches.
			WheelInfo info = (WheelInfo) o;
			return !TextUtils.isEmpty(path) ? path.equals(info.path) : super.equals(o);
		}

		@Override
		public int hashCode() {
			// Hashes the same path that equals compares, keeping the two consistent.
			return !TextUtils.isEmpty(path) ? path.hashCode() : super.hashCode();
		}
	}

	/**
	 * 点击Wheel的Listener
	 */
	public interface OnWheelClickListener {
		void onWheelClick(int index, WheelInfo info);
	}

	/**
	 * 触摸Wheel的时间在TouchHandler时间内的Listener
	 */
	public interface OnWheelTouchListener {
		void onWheelTouch(int index, WheelInfo info);
	}

	/**
	 * Wheel变化的Listener
	 */
	public interface OnWheelChangedListener {
		void onWheelChanged(int index, WheelInfo info);
	}
	public interface OnWheelLastListener {
		 void onWheelLast();
	}
	
	public interface OnWheelFirstListener {
		 void onWheelFirst();
	}
}
