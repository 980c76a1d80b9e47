/*
 * A full-screen popup that offers up to nine recommended games in a grid, each with a checkbox,
 * plus counters for how many are selected and their total size. Selection lives on the
 * FirstOpenGameBean objects in the one list shared by the popup and its adapter, so checkbox
 * changes in the adapter are what the download button later reads. On download, each selected bean
 * becomes a DownloadInfo, a DownloadThread and a DownloadTask, which are queued in
 * DownloadManager. The skip button only dismisses.
 */
package com.calvario.appmarket.client.module.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.FirstOpenGameBean;
import com.calvario.appmarket.client.main.IDownCallback;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadManager.DownloadTask;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FirstRecommendPop extends PopupWindow implements
		View.OnClickListener {

	Context mContext;
	private GridView gridView1;
	private TextView downloadCount,downloadSize;
	private View mMenuView;
	DownloadManager mDownloadManager;

	/**
	 * The constructor replaces this initial list with the caller's list by reference, so selection
	 * flags written here are visible to the caller.
	 */
	private List<FirstOpenGameBean> firstOpenList= new ArrayList<FirstOpenGameBean>();
	private FirstOpenGridAdapter mFirstOpenGridAdapter;
	public FirstRecommendPop(Activity context,List<FirstOpenGameBean> firstOpenList) {
		super(context);
		mContext = context;
		mDownloadManager = DownloadManager.getInstance(context.getApplication(), context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView =inflater.inflate(R.layout.first_recommend_pop,
						null);
		gridView1 = (GridView) mMenuView.findViewById(R.id.gridView1);
		downloadCount=(TextView) mMenuView.findViewById(R.id.downloadCount);
		downloadSize=(TextView) mMenuView.findViewById(R.id.downloadSize);
		this.firstOpenList =firstOpenList;
		// Initial counters come from beans that arrive already selected; getGsize must hold a
		// number, since Float.parseFloat throws on null or non-numeric text.
		int count= 0;
		float size = 0;
		for(FirstOpenGameBean f : firstOpenList){
			if(f.isSelect()){
				count++;
				size+=Float.parseFloat(f.getGsize());
			}
		}
		downloadCount.setText(""+count);
		// DecimalFormat(".0") keeps one decimal and drops a leading zero: 12.34 shows as "12.3",
		// 0.5 as ".5" and 0 as ".0".
		downloadSize.setText(""+new DecimalFormat(".0").format(size));
		mFirstOpenGridAdapter = new FirstOpenGridAdapter(context,firstOpenList);
		gridView1.setAdapter(mFirstOpenGridAdapter);
		mMenuView.findViewById(R.id.jump).setOnClickListener(this);
		mMenuView.findViewById(R.id.downLoad).setOnClickListener(this);
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// Filling both dimensions lets the 0xaa000000 background, which is semi-transparent black,
		// dim the whole screen behind the grid.
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		ColorDrawable dw = new ColorDrawable(0xaa000000);
		this.setAnimationStyle(R.style.AnimBottom);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jump:
			dismiss();
			break;
		case R.id.downLoad:
			// The first pass only checks whether anything is selected; with nothing ticked the
			// popup stays open and a toast asks the user to choose.
			boolean isSelect = false;
			for(FirstOpenGameBean f : firstOpenList){
				if(f.isSelect()){
					isSelect = true;
					break;
				}
			}
			if(isSelect){
				dismiss();
				for(FirstOpenGameBean f : firstOpenList){
					if(f.isSelect()){
						// Each selected bean gets its own info, thread and task; the true passed
						// to addTask differs from the false used in DownloadDialog.
						DownloadInfo downloadInfo = new DownloadInfo(f.getGurl(), Constants.DOWNLOAD_PATH,
								Util.getSize(f.getGsize()), f.getGname(), f.getPakg(), f.getPic(), f.getGid(), "1",
								XLJApplication.getCallback());
						DownloadThread downloadThread = new DownloadThread(mDownloadManager, downloadInfo);
						DownloadTask task = new DownloadTask(downloadThread, downloadInfo);
						mDownloadManager.addTask(task, mContext, true);
					}
				}
				Toast.makeText(mContext, "正在为您下载", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, "请选择几个必备的游戏", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Binds each grid cell's checkbox directly to its bean and recomputes the popup's counters on
	 * every change.
	 */
	class FirstOpenGridAdapter extends BaseAdapter {
		IDownCallback iCallBack;
		Context mContext;
		private List<FirstOpenGameBean> mList;

		public FirstOpenGridAdapter(Context context,List<FirstOpenGameBean> mList) {
			this.mContext = context;
			this.mList = mList;
		}

		@Override
		public int getCount() {
			// Caps the grid at nine cells; with 12 beans only the first 9 appear, but counting and
			// downloading still walk the whole list.
			return mList.size() <= 9 ? mList.size() : 9;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rebuilt on each getView call that has a picture URL.
		 */
		DisplayImageOptions options;


		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.gridview_first_open_item, null);
				holder = new ViewHolder();
				holder.iv_app_pic = (ImageView) convertView
						.findViewById(R.id.iv_app_pic);
				holder.tv_app_title = (TextView) convertView
						.findViewById(R.id.tv_app_title);
				holder.info = (TextView) convertView.findViewById(R.id.infoText);
				holder.myCheckBox = (CheckBox) convertView.findViewById(R.id.myCheckBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final FirstOpenGameBean mBean = mList.get(position);
			if (mBean.getPic() != null && !mBean.getPic().isEmpty()) {
				options = new DisplayImageOptions.Builder()
						.cacheInMemory(false)
						.cacheOnDisc(false)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.showImageOnLoading(Util.getPic())
						.showImageForEmptyUri(R.drawable.gameicon_138x138)
						.showImageOnFail(R.drawable.gameicon_138x138)
						.displayer(new FadeInBitmapDisplayer(1000, true, false, false))// 渐显
						.build();
				ImageLoader.getInstance().displayImage(mBean.getPic(),
						holder.iv_app_pic, options, null);
			} else {
				// Cancelling any pending load on a recycled ImageView stops an earlier bean's
				// image from landing in it after the placeholder is set.
				ImageLoader.getInstance().cancelDisplayTask(holder.iv_app_pic);
				holder.iv_app_pic.setImageResource(R.drawable.gameicon_138x138);
			}

			holder.tv_app_title.setText(mBean.getGname());
			holder.info.setText(mBean.getTypename()
					+ "/" + mBean.getGsize() + "M");
			// The listener is replaced before setChecked runs. A recycled checkbox therefore fires
			// this bean's listener, not the previous bean's. setChecked fires it only when the
			// state actually changes.
			holder.myCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					mBean.setSelect(isChecked);
					int count= 0;
					float size= 0;
					// firstOpenList is the same list object passed in as mList, so the recount
					// covers every bean, including those beyond the ninth cell.
					for(FirstOpenGameBean f : firstOpenList){
						if(f.isSelect()){
							count++;
							size+=Float.parseFloat(f.getGsize());
						}
					}
					downloadCount.setText(""+count);
					downloadSize.setText(""+new DecimalFormat(".0").format(size));
				}
			});
			holder.myCheckBox.setChecked(mBean.isSelect());
			return convertView;
		}

		/**
		 * Caches child views in the cell's tag so recycled cells skip repeated findViewById calls.
		 */
		class ViewHolder {
			ImageView iv_app_pic;
			TextView tv_app_title;
			TextView info;
			CheckBox myCheckBox;
		}

	}

}
