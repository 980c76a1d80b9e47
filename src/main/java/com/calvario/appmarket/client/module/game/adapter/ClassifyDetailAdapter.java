/*
 * Binds ranked app entries to rows that show an icon, name, download count, size and rating, plus
 * one action label whose text and click depend on install and download state. getView first checks
 * whether the package is installed, and if so the label launches the app. Otherwise it scans the
 * DownloadManager's tasks for one with the same package and mirrors that task's thread status into
 * the progress bar and label. If no task matches, the label starts a new download. The isInstalled
 * and isInTask fields are shared by all rows and only hold meaning during a single getView call.
 */
package com.calvario.appmarket.client.module.game.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.AllRankBean;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.Util;

import java.util.ArrayList;

public class ClassifyDetailAdapter extends BaseAdapter{

	private Context mContext;
	
	/**
	 * The constructor replaces this empty list with the caller's list reference, so getCount
	 * follows whatever the caller later puts in that list.
	 */
	private ArrayList<AllRankBean> allRankBeans = new ArrayList<AllRankBean>();
	
	private DownloadManager mDownloadManager;
	
	/**
	 * Scratch flags that getView resets before deciding each row's state, so their values carry
	 * nothing from one row to the next.
	 */
	private boolean isInstalled = false;
	private boolean isInTask = false;
	
	/**
	 * Picks the type string given to every new DownloadInfo: "2" when true, "3" when false.
	 */
	private boolean isClassify = true;
	
	public ClassifyDetailAdapter(Context context, ArrayList<AllRankBean> allRankBeans, boolean isClassify, DownloadManager mDownloadManager){
		this.mContext = context;
		this.allRankBeans = allRankBeans;
		this.mDownloadManager = mDownloadManager;
		this.isClassify = isClassify;
	}
	
	@Override
	public int getCount() {
		return allRankBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows expose no item object and no distinct id, so click handling elsewhere must index
		// the bean list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder{
		LinearLayout label_layout;
		TextView label_text;
		ImageView appimage_image;
		TextView toplist_appname;
		TextView downloadnumber_text;
		TextView appsize_text;
		ProgressBar progress;
		RatingBar chili_ratingbar;
		TextView Versionid_text;
		TextView downLable;
	}
	
	/**
	 * Restores the default download look and hides the progress bar, undoing whatever a recycled
	 * row last showed before the installed or no-task branch customises it.
	 */
	private void initViewVal(ViewHolder holder){
		holder.progress.setVisibility(View.GONE);
		holder.downLable.setText(R.string.btn_download_text);
		holder.downLable.setBackgroundResource(R.drawable.button_orange_select);
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The row is inflated and its views cached in a ViewHolder tag only when no recycled view
		// is given; recycled rows reuse the tagged holder, so every visible property must be set
		// on each path below.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_classifydetail_item, null);
			holder = new ViewHolder();
			holder.label_layout = (LinearLayout) convertView.findViewById(R.id.label_layout);
			holder.label_text = (TextView) convertView.findViewById(R.id.label_text);
			holder.appimage_image = (ImageView) convertView.findViewById(R.id.appimage_image);
			holder.toplist_appname = (TextView) convertView.findViewById(R.id.toplist_appname);
			holder.chili_ratingbar = (RatingBar) convertView.findViewById(R.id.chili_ratingbar);
			holder.downloadnumber_text = (TextView) convertView.findViewById(R.id.downloadnumber_text);
			holder.appsize_text = (TextView) convertView.findViewById(R.id.appsize_text);
			holder.downLable = (TextView)convertView.findViewById(R.id.downLable);
			holder.progress = (ProgressBar)convertView.findViewById(R.id.downProgress);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(allRankBeans.size() >= position){
			final AllRankBean rankBean = allRankBeans.get(position);
			// A missing or empty URL cancels any pending load for this ImageView and clears it, so
			// a late request cannot put the previous app's icon on a recycled row.
			if (rankBean.getPic() != null && !rankBean.getPic().isEmpty() ) {
				try { 
					// Icons are cached in memory and on disk and decoded as RGB_565, with the
					// Util.getPic placeholder shown while loading, for empty URIs and on failure;
					// any exception is swallowed and the view is left unchanged.
					DisplayImageOptions dio = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisc(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.showImageOnLoading(Util.getPic())
							.showImageForEmptyUri(Util.getPic())
							.showImageOnFail(Util.getPic())
							.build();
					ImageLoader.getInstance().displayImage(rankBean.getPic(), holder.appimage_image, dio, null);
				} catch (Exception e) {
				}
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.appimage_image);
				holder.appimage_image.setImageDrawable(null);
			}
			// Position is zero-based, so row 0 shows rank 1; rows 0 to 2 get their own badge
			// backgrounds and every later row shares charts_00.
			holder.label_text.setText(String.valueOf(position+1));
			if (position == 0) {
				holder.label_layout.setBackgroundResource(R.drawable.charts_01);
			}else if (position == 1) {
				holder.label_layout.setBackgroundResource(R.drawable.charts_02);
			}else if (position == 2) {
				holder.label_layout.setBackgroundResource(R.drawable.charts_03);
			}else {
				holder.label_layout.setBackgroundResource(R.drawable.charts_00);
			}
			
			// The badge is then hidden, so the rank text and background set above are not visible
			// in this list.
			holder.label_layout.setVisibility(View.GONE);
			
			holder.toplist_appname.setText(rankBean.getGname());
			
			// A missing or non-numeric count makes Integer.valueOf throw and num stays 0, e.g.
			// "1500" gives 1500 and "abc" gives 0.
			int num = 0;
			try {
				num = Integer.valueOf(allRankBeans.get(position).getNum());
			} catch (Exception e) {
			}
			holder.downloadnumber_text.setText("下载量" + Util.saven(num));
			holder.appsize_text.setText(rankBean.getGsize()+"MB");
			holder.chili_ratingbar.setRating(Util.getScore(rankBean.getScore()));
			
			// An installed package takes priority over any download task: the label is reset,
			// shows the play text, and a click launches the app by package name.
			isInstalled = false;
			if(Util.isAppInstalled(mContext, (rankBean.getPakg()))){
				isInstalled = true;
				initViewVal(holder);
				holder.downLable.setText(mContext.getResources().getString(R.string.down_play));
				holder.progress.setVisibility(View.GONE);
				holder.downLable.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Util.RunAppPackname(mContext, rankBean.getPakg());					
					}
				});
			}
			if(!isInstalled){
				
				isInTask = false;
				// Every task with this row's package updates the row, so if several match, the
				// last one in the list decides the final label and click listener.
				for(final DownloadManager.DownloadTask task : mDownloadManager.getDownloadTask()){
					
					if(task.downloadInfo.pkg.equals(rankBean.getPakg())){
						
						isInTask = true;
						
						holder.progress.setVisibility(View.VISIBLE);
						// The label loses its background while a task is shown; it comes back only
						// in the FINISHED case or through initViewVal on a later bind.
						holder.downLable.setBackground(null);
						
						holder.progress.setProgress((int) task.downloadThread.getProgress());
						
						// status is read once at bind time and reused by the click listener below,
						// so a click acts on the state the row showed when last bound, not on the
						// thread's current state.
						final int status = task.downloadThread.getStatus();
						switch (status) {
						case DownloadThread.START:// pending
							holder.progress.setProgress(0);
							holder.downLable.setText(mContext.getResources().getString(R.string.down_wait));
							break;
						case DownloadThread.DOWNLOADING:// download
							holder.downLable.setText(((int) task.downloadThread.getProgress()) + "%");							
							break;
						case DownloadThread.PAUSED:// pause
							holder.downLable.setText(mContext.getResources().getString(R.string.down_goon));
							break;
						case DownloadThread.FINISHED:// completed
							holder.progress.setProgress(100);
							holder.downLable.setText(mContext.getResources().getString(R.string.down_install));
							holder.downLable.setBackgroundResource(R.drawable.button_orange_select);
							holder.progress.setVisibility(View.GONE);
							break;
						case DownloadThread.CANCELLED:
							holder.progress.setProgress(0);
							holder.downLable.setText( 0 + "%");
							break;
						case DownloadThread.ERROR:// error
							// The zero-percent text is replaced at once by the retry text.
							holder.downLable.setText( 0 + "%");
							holder.downLable.setText(mContext.getResources().getString(R.string.down_try));
							break;
						default:
							break;
						}
						// DOWNLOADING pauses, PAUSED and ERROR resume, FINISHED installs the APK
						// at DOWNLOAD_PATH plus the URL's file name, and CANCELLED asks the
						// manager to cancel by URL; START does nothing.
						holder.downLable.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (status) {
								case DownloadThread.DOWNLOADING:// download
									task.downloadThread.pause();
									break;
								case DownloadThread.PAUSED:// pause
									task.downloadThread.resume();
									break;
								case DownloadThread.FINISHED:// completed
									Util.installApk(mContext, Constants.DOWNLOAD_PATH + Util.getFileNameFromUrl(task.downloadInfo.url));
									break;
								case DownloadThread.CANCELLED:
									mDownloadManager.cancel(task.downloadInfo.url);
									break;
								case DownloadThread.ERROR:// error
									task.downloadThread.resume();
									break;
								default:
									break;
								}
							}
						});
						
					}
					
				}
				
				if(!isInTask){
					
					initViewVal(holder);
					
					// A final copy is needed because holder is assigned in two branches and the
					// anonymous listener can only capture a final variable.
					final ViewHolder holderForClick = holder;
					holder.downLable.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							String type = isClassify ? "2" : "3";
							// A new DownloadInfo, thread and task are built from the bean and
							// passed to addTask; notifyDataSetChanged then rebinds the list, so
							// this row finds the new task in the scan above and shows its status.
							final DownloadInfo downloadInfo = new DownloadInfo(rankBean.getGurl(),Constants.DOWNLOAD_PATH,
									Util.getSize(rankBean.getGsize()), rankBean.getGname(),
									rankBean.getPakg(), rankBean.getPic(), rankBean.getId(), type, XLJApplication.getCallback());
							DownloadThread downloadThread = new DownloadThread(mDownloadManager, downloadInfo);
							DownloadManager.DownloadTask downloadTask = new DownloadManager.DownloadTask(downloadThread, downloadInfo);
							mDownloadManager.addTask(downloadTask, mContext, true);
							holderForClick.progress.setProgress(0);
							notifyDataSetChanged();
						}
					});
					
				}
			}
			
		}
		return convertView;
	}


}
