/*
 * Feeds a list of recommended games in two groups, boutique rows first and then hot rows, each
 * with a details area and a download button that tracks install and download state. getCount
 * caches both list sizes in fields, and getView reads them to map a position to a list and index
 * and to place the section header. For apps that are not installed, setItemNotInstalled finds a
 * matching DownloadManager task and picks a click handler by its status. The handlers call
 * notifyDataSetChanged afterwards, so rows re-bind with the new state.
 */
package com.calvario.appmarket.client.module.onlinegame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.Recommend;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.Util;

import java.util.ArrayList;
import java.util.List;

public class OlineRecommendAdapter extends BaseAdapter {
	/**
	 * Rebuilt on every bind that has a picture, with memory and disc caching, RGB_565 bitmaps, and
	 * Util.getPic() shown while loading, for an empty URI and on failure.
	 */
	private DisplayImageOptions options;
	private List<Recommend> hotRecommends = new ArrayList<Recommend>();
	
	private List<Recommend> boutiqueRecommends = new ArrayList<Recommend>();
	
	/**
	 * Per-bind scratch flags, reset before each install or task check; they carry nothing from one
	 * row to the next.
	 */
	private boolean isInstalled = false;
	
	private boolean isInTask = false;
	
	/**
	 * Used for the size text: a gsize of null or the text "null" becomes 0, and mStr is appended,
	 * so "25" shows as "25M".
	 */
	String nullStr = "null";
	String mStr = "M";
	private Context mContext;
	
	/**
	 * Written by getCount and read by getView; a size is only updated while its list is non-null.
	 */
	private int count = 0;
	private int hotNum = 0;
	private int boutiqueNum = 0;
	
	private DownloadManager mDownloadManager;
	public OlineRecommendAdapter(Context mContext, 
								List<Recommend> hotRecommends, 
								List<Recommend> boutiqueRecommends, 
								DownloadManager mDownloadManager) {
		this.hotRecommends = hotRecommends;
		this.boutiqueRecommends = boutiqueRecommends;
		this.mContext = mContext;
		this.mDownloadManager = mDownloadManager;
	}

	@Override
	public int getCount() {
		// Recomputes both sizes on each call; 3 boutique and 2 hot games give 5 rows.
		count = 0;
		if(hotRecommends != null){
			hotNum = hotRecommends.size();
		}
		
		if(boutiqueRecommends != null){
			boutiqueNum = boutiqueRecommends.size();
		}
		
		count = hotNum + boutiqueNum;
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Restores a row to the plain download look, undoing the hidden background and visible
	 * progress set by the in-task states.
	 */
	private void initViewVal(ViewHolder holder) {
		holder.progress.setVisibility(View.GONE);
		holder.downLable.setText(R.string.btn_download_text);
		holder.downLable.setBackgroundResource(R.drawable.button_orange_select);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.online_recommend_item, null);
			holder = new ViewHolder();
			
			holder.iv_app_pic = (ImageView) view.findViewById(R.id.iv_app_pic);
			holder.tv_app_title = (TextView) view.findViewById(R.id.tv_app_title);
			holder.chili_ratingbar = (RatingBar)view.findViewById(R.id.chili_ratingbar);
			holder.tv_app_size = (TextView) view.findViewById(R.id.tv_app_size);
			holder.tv_app_intro = (TextView) view.findViewById(R.id.tv_app_intro);
			holder.downLable = (TextView) view.findViewById(R.id.downLable);
			holder.progress = (ProgressBar) view.findViewById(R.id.downProgress);
			holder.infoLayout = view.findViewById(R.id.infoLayout);
			
			holder.header = view.findViewById(R.id.header);
			holder.rnameView = (ImageView) view.findViewById(R.id.rnameView);
			holder.rnameView1 = (ImageView) view.findViewById(R.id.rnameView1);
			holder.rnameText = (TextView) view.findViewById(R.id.rnameText);
			
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
		}
		
		// index records which lists have rows: 0 when both do, hotNum when only hot games exist,
		// boutiqueNum when only boutique games exist, and -1 when neither does. A lone size is
		// always positive, so it never equals 0.
		int index = -1;
		if(hotNum > 0 && boutiqueNum > 0){
			index = 0;
		}else if(hotNum > 0 && boutiqueNum < 1){
			index = hotNum;
		}else if(hotNum < 1 && boutiqueNum > 0){
			index = boutiqueNum;
		}
		
		// Row 0 always shows the header. With both lists, or with only boutique games, it uses the
		// hot-games text and icons; with only hot games it uses the boutique set.
		if(position == 0){
			if(index == 0 || index == boutiqueNum){
				//热门网游
				holder.rnameText.setText("热门网游");
				holder.rnameView.setImageResource(R.drawable.hot2);
				holder.rnameView1.setImageResource(R.drawable.hot);
			}else if(index == hotNum){
				//精品网游
				holder.rnameText.setText("精品网游");
				holder.rnameView.setImageResource(R.drawable.boutique2);
				holder.rnameView1.setImageResource(R.drawable.boutique);
			}
			holder.header.setVisibility(View.VISIBLE);
		}else {
			//精品游戏
			holder.rnameText.setText("精品网游");
			holder.rnameView.setImageResource(R.drawable.boutique2);
			holder.rnameView1.setImageResource(R.drawable.boutique);
			
			// Other rows hide the header and get the boutique labels. When both lists are present,
			// the first hot row, at position boutiqueNum, shows the header again as a divider.
			holder.header.setVisibility(View.GONE);
			
			if(index == 0){//所有状态的网游都存在
				if(position == boutiqueNum){
					//分割线
					holder.header.setVisibility(View.VISIBLE);
					}
			}
		}
		
		
		Recommend mRecommend = null;
		// With 3 boutique and 2 hot games, positions 0 to 2 read boutiqueRecommends, and positions
		// 3 and 4 read hotRecommends at 0 and 1. When neither list has rows, mRecommend stays null
		// and the row is returned without rebinding.
		if(index == 0 && position < boutiqueNum){
			
			//意味着position在一个精品的所有游戏中间
			mRecommend = boutiqueRecommends.get(position);
		}else if(index == 0 && position >= boutiqueNum){
			//意味着position在热门网游中间
			mRecommend = hotRecommends.get(position - boutiqueNum);
		}else if(index == hotNum){
			//意味着只存在于热门网游
			mRecommend = hotRecommends.get(position);
		}else if(index == boutiqueNum){
			//意味着只存在于精品网游
			mRecommend = boutiqueRecommends.get(position);
		}
		
		if(mRecommend != null){
			
			if(mRecommend.getPic()!= null && !mRecommend.getPic().isEmpty()){
				options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.showImageOnLoading(Util.getPic())
						.showImageForEmptyUri(Util.getPic())
						.showImageOnFail(Util.getPic()).build();
		
				ImageLoader.getInstance().displayImage(mRecommend.getPic(), holder.iv_app_pic,options,null);
			}else {
				// Cancelling first keeps an image load started for an earlier use of this recycled
				// view from filling it later.
				ImageLoader.getInstance().cancelDisplayTask(holder.iv_app_pic);
				holder.iv_app_pic.setImageDrawable(null);
			}
			holder.tv_app_title.setText(mRecommend.getGname());
			holder.chili_ratingbar.setRating(Util.getScore(mRecommend.getScore()));
			holder.tv_app_size.setText((mRecommend.getGsize() == null || mRecommend.getGsize().equals(nullStr) ? 0 : mRecommend.getGsize()) + mStr);
			// Prefers intro and falls back to introduction when intro is null or empty.
			if (mRecommend.getIntro() != null && !mRecommend.getIntro().equals("")) {
				holder.tv_app_intro.setText(mRecommend.getIntro());
			}else {
				holder.tv_app_intro.setText(mRecommend.getIntroduction());
			}
			isInstalled = false;
			final String pakg = mRecommend.getPakg();
			// An installed app gets an open button that launches its package, and its download
			// tasks are not consulted.
			if (Util.isAppInstalled(mContext, mRecommend.getPakg())) {
				isInstalled = true;
				holder.downLable.setText(mContext.getResources().getString(R.string.down_play));
				holder.downLable.setBackgroundResource(R.drawable.button_orange_select);
				holder.progress.setVisibility(View.GONE);
				holder.downLable.setOnClickListener(new View.OnClickListener() {
	    			@Override
					public void onClick(View v) {
	    				Util.RunAppPackname(mContext, pakg);
	    			}
	    		});
			}
			if (!isInstalled) {
				setItemNotInstalled(mRecommend, holder);
			}
			
			// The listener is replaced on every bind so a click opens the record now shown, not
			// one from an earlier use of the row.
			holder.infoLayout.setOnClickListener(new InfoLayoutClick(mRecommend));
		}
		
		return view;
	}
	 
	
	@SuppressLint("NewApi")
	private void setItemNotInstalled(Recommend recommend, ViewHolder holder) {
		isInTask = false;
		//下载情况
		for (DownloadManager.DownloadTask task : mDownloadManager.getDownloadTask()) {
			if (task.downloadInfo.pkg.equals(recommend.getPakg())) {
				isInTask = true;
				holder.progress.setVisibility(View.VISIBLE);
				holder.downLable.setBackground(null);
				holder.progress.setProgress((int)task.downloadThread.getProgress());
				int status = task.downloadThread.getStatus();
				switch (status) {
				case DownloadThread.DOWNLOADING:
					// Progress is truncated to an int, so 42.7 shows as "42%".
					holder.downLable.setText((int) task.downloadThread.getProgress() + "%");
					break;
				case DownloadThread.PAUSED:
					holder.downLable.setText(mContext.getResources().getString(R.string.down_goon));
					break;
				case DownloadThread.FINISHED:
					holder.progress.setProgress(100);
					holder.downLable.setText(mContext.getResources().getString(R.string.down_install));
					holder.downLable.setBackgroundResource(R.drawable.button_orange_select);
					holder.progress.setVisibility(View.GONE);
					break;
				case DownloadThread.CANCELLED:
					holder.progress.setProgress(0);
					holder.downLable.setText(0 + "%");
					break;
				case DownloadThread.START:
					holder.progress.setProgress(0);
					holder.downLable.setText(mContext.getResources().getString(R.string.down_wait));
					break;
				case DownloadThread.ERROR:
					holder.downLable.setText(0 + "%");
					holder.downLable.setText(mContext.getResources().getString(R.string.down_try));
					break;
				}
				//按下载状态处理点击
				holder.downLable.setOnClickListener(new BtnDownloadInTaskClick(status, task, holder)); 
			}
		}
		// No matching task means the app is neither installed nor queued, so the row gets the
		// default look and a handler that creates a download.
		if (!isInTask) {
			initViewVal(holder);
			holder.downLable.setOnClickListener(new BtnDownloadNotInTaskClick(recommend, holder));
		}
		
	}
	//推荐列表信息跳转
	class InfoLayoutClick implements View.OnClickListener{

		Recommend recommend;
		
		InfoLayoutClick(Recommend recommend) {
			this.recommend = recommend;
		}
		
		@Override
		public void onClick(View v) {
			if (recommend != null) {
				Bundle bundle = new Bundle();
				bundle.putString("gid", recommend.getGid());
				bundle.putInt("convertpage", 7);
				// Opens the game details screen for the record's gid.
				Util.startActivity(mContext, GameDetailActivity.class, bundle);
			}
			
		}
		
	}
	
	class BtnDownloadNotInTaskClick implements View.OnClickListener{

		Recommend recommend;
		ViewHolder holder;
		
		BtnDownloadNotInTaskClick(Recommend recommend, ViewHolder holder) {
			this.recommend = recommend;
			this.holder = holder;
		}
		
		@Override
		public void onClick(View v) {
			//此时为需要下载
			DownloadInfo downloadInfo = new DownloadInfo(
					recommend.getGurl(), 
					Constants.DOWNLOAD_PATH, 
					Util.getSize(recommend.getGsize()),
					recommend.getGname(), 
					recommend.getPakg(), 
					recommend.getPic(),
					recommend.getGid(),
					"6",
					XLJApplication.getCallback()
					);
			
			DownloadThread downloadThread = new DownloadThread(mDownloadManager, downloadInfo);
			DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(downloadThread, downloadInfo);
			mDownloadManager.addTask(task, mContext, true);
			holder.progress.setProgress(0);
			// Once the task is registered, the re-bind makes setItemNotInstalled find it in
			// getDownloadTask and switch this row to its progress display.
			notifyDataSetChanged();
		}
		
	}
	
	class BtnDownloadInTaskClick implements View.OnClickListener{

		int status; 
		DownloadManager.DownloadTask task;
		ViewHolder holder;
		BtnDownloadInTaskClick(int status, DownloadManager.DownloadTask task, ViewHolder holder) {
			this.status = status; 
			this.task = task;
			this.holder = holder;
		}
		
		
		@Override
		public void onClick(View v) {
			MLog.e("test", String.valueOf(status));
			// START has no case and falls to default, so clicking a waiting download only
			// refreshes the list; ERROR resumes the same thread, as PAUSED does.
			switch (status) {
			//0下载中-1等待中1暂停2下载完成3下载失败4下载完成 安装出错是为4
			case DownloadThread.DOWNLOADING:
				task.downloadThread.pause();
				break;
			case DownloadThread.PAUSED:
				task.downloadThread.resume();
				break;
			case DownloadThread.FINISHED: 
				// Installs from Constants.DOWNLOAD_PATH plus the file name taken from the task's
				// URL, which matches the path given to DownloadInfo in BtnDownloadNotInTaskClick.
				Util.installApk(mContext, Constants.DOWNLOAD_PATH + Util.getFileNameFromUrl(task.downloadInfo.url));
				break;
			case DownloadThread.CANCELLED:	
				mDownloadManager.cancel(task.downloadInfo.url);
				break;
			case DownloadThread.ERROR:	
				task.downloadThread.resume();
				break;
			default:
				break;
			}
			notifyDataSetChanged();
		}
		
	}
	

	/**
	 * Holds a row's cached child views; header, rnameView, rnameView1 and rnameText form the
	 * section header that getView shows only on some rows.
	 */
	public static class ViewHolder {
		public ImageView iv_app_pic;
		public TextView tv_app_title;
		RatingBar chili_ratingbar;
		public TextView tv_app_size;
		public TextView tv_app_intro;
		public ProgressBar progress;
		TextView downLable;
		View header;
		View infoLayout;
		
		ImageView rnameView;
		ImageView rnameView1;

		TextView rnameText;
	}
}
