/*
 * Binds a list of FirstPubishBean apps into rows showing an icon, rating, badges, category, size,
 * intro and one action button. On each bind the button's role is chosen from live state. An
 * installed package gets a launch button, and a package with a matching task in mDownloadManager
 * gets a progress bar and a status label. Anything else gets a plain download button. The download
 * click listeners change the task and then call notifyDataSetChanged, so getView runs again and
 * the row shows the new state.
 */
package com.calvario.appmarket.client.module.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.FirstPubishBean;
import com.calvario.appmarket.client.main.IDownCallback;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.Util;

import java.util.List;

public class FirstPublishListAdapter extends BaseAdapter {

    Context mContext;
    private List<FirstPubishBean> recommends;
    /**
     * Scratch flag shared by all rows; getView resets it at the start of each bind.
     */
    private boolean isInstalled = false;
    private DownloadManager mDownloadManager;
    /**
     * Scratch flag reset at the start of each setItemNotInstalled call.
     */
    private boolean isInTask = false;
    /**
     * Rebuilt on every bind that has an icon url; all rows use whichever instance was built last.
     */
    DisplayImageOptions options;

    /**
     * Set only by the four-argument constructor; it stays null otherwise.
     */
    IDownCallback iCallBack;

    /**
     * Text a missing size may arrive as; it is treated like null when the size label is built.
     */
    String nullStr = "null";
    String mStr = "M";
	String leftDevid ="/";
	String speed_KS="K/S";
	String zero_KS="0K/S";

    public FirstPublishListAdapter(Context c,
            List<FirstPubishBean> recommends, DownloadManager mManager) {
        this.mContext = c;
        this.recommends = recommends;
        this.mDownloadManager = mManager;
    }

    public FirstPublishListAdapter(Context c,
            List<FirstPubishBean> recommends, DownloadManager mManager,
            IDownCallback iCallBack) {
        this.mContext = c;
        this.recommends = recommends;
        this.mDownloadManager = mManager;
        this.iCallBack = iCallBack;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so callers that change it must call notifyDataSetChanged.
        return recommends.size();
    }

    @Override
    public Object getItem(int position) {
        return recommends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is passed in; the holder stored as its
        // tag saves repeating the findViewById lookups. Because rows are reused, each view a
        // branch below changes keeps that value when the row is bound to another item, unless that
        // bind sets it again.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.search_result_list_item, null);
            holder = new ViewHolder();
            holder.iv_gift_pic = (ImageView) convertView.findViewById(R.id.iv_gift_pic);
            holder.iv_app_pic = (ImageView) convertView.findViewById(R.id.iv_app_pic);
            holder.sport_image = (ImageView)convertView.findViewById(R.id.sport_image);
            holder.tv_app_type = (TextView) convertView.findViewById(R.id.tv_app_type);
            holder.tv_app_size = (TextView) convertView.findViewById(R.id.tv_app_size);
            holder.tv_app_intro = (TextView) convertView.findViewById(R.id.tv_app_intro);
            holder.downLable = (TextView)convertView.findViewById(R.id.downLable);
            holder.tv_app_title = (TextView)convertView.findViewById(R.id.tv_app_title);
            holder.chili_ratingbar = (RatingBar)convertView.findViewById(R.id.chili_ratingbar);
            holder.progress = (ProgressBar)convertView.findViewById(R.id.downProgress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FirstPubishBean recommend = recommends.get(position);
        if (recommend.getPic() != null && !recommend.getPic().isEmpty()) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(Util.getPic())
                    .showImageForEmptyUri(R.drawable.gameicon_138x138)
                    .showImageOnFail(R.drawable.gameicon_138x138)
                    .displayer(
                            new FadeInBitmapDisplayer(1000, true, false, false))
                    .build();
            ImageLoader.getInstance().displayImage(recommend.getPic(),
                    holder.iv_app_pic, options, null);
        } else {
            // Cancels any load still pending for the recycled view, so an earlier item's icon
            // cannot replace the default placeholder.
            ImageLoader.getInstance().cancelDisplayTask(holder.iv_app_pic);
            holder.iv_app_pic.setImageResource(R.drawable.gameicon_138x138);
        }
        //chili_ratingbar
        if(recommend.getScore()!=null){
        	
            holder.chili_ratingbar.setRating(Util.getScore(recommend.getScore()));
        }
        //tv_app_title
        holder.tv_app_title.setText(recommend.getGname());
        //sport_image
        if(recommend.getSport()!=null&& "Y".equals(recommend.getSport())){
            holder.sport_image.setVisibility(View.VISIBLE);
        }else{
            holder.sport_image.setVisibility(View.GONE);
        }
        //iv_gift_pic
        if(recommend.getGift()!=null&& "Y".equals(recommend.getGift())){
            holder.iv_gift_pic.setVisibility(View.VISIBLE);
        }else{
            holder.iv_gift_pic.setVisibility(View.GONE);
        }
        
        //tv_app_type
        if(recommend.getTypename()!=null&&!recommend.getTypename().equals("")){
            holder.tv_app_type.setText(recommend.getTypename());
        }else{
            holder.tv_app_type.setText(R.string.not_sort_str);
        }
        //tv_app_size
        holder.tv_app_size.setText(
                (recommend.getGsize()==null? 0:(recommend.getGsize().equals(nullStr))? 0:recommend.getGsize())
                +mStr);
        if(recommend.getIntro()!=null&&!recommend.getIntro().equals("")){
            holder.tv_app_intro.setText(recommend.getIntro());
        }else{
            holder.tv_app_intro.setText("");
        }
        // Reset per row because the field is shared across binds.
        isInstalled = false;
        // An installed app gets the play label, a hidden progress bar and a listener that launches
        // the package.
        if (Util.isAppInstalled(mContext, recommend.getPakg())) {//已经安装
            isInstalled = true;
            holder.downLable.setText(mContext.getResources().getString(R.string.down_play));
            holder.downLable.setBackgroundResource(R.drawable.button_orange_select);
            holder.progress.setVisibility(View.GONE);
            holder.downLable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.RunAppPackname(mContext, recommend.getPakg());
                }
            });
        }

        if (!isInstalled) {
            setItemNotInstalled(recommend, holder);
        }

        return convertView;
    }

    /**
     * Looks for download tasks whose package matches the item. A match shows the bar at the task's
     * progress truncated to int and labels the button by status. The labels are: wait text for
     * START, the percentage while downloading, resume text when paused, install text with the bar
     * hidden when finished, and retry text after an error. The listener captures that status, so a
     * click acts on the state shown when the row was bound.
     */
    @SuppressLint("NewApi")
    private void setItemNotInstalled(final FirstPubishBean recommend,
            ViewHolder holder) {
    		isInTask = false;
    		for (DownloadManager.DownloadTask mTask : mDownloadManager.getDownloadTask()) {
    			if (mTask.downloadInfo.pkg.equals(recommend.getPakg())) {
    				isInTask = true;
    				holder.progress.setVisibility(View.VISIBLE);
    				holder.downLable.setBackground(null);
    				holder.progress.setProgress((int)mTask.downloadThread.getProgress());
    				int status = mTask.downloadThread.getStatus();
    				switch (status) {
    				case DownloadThread.START:
    					holder.progress.setProgress(0);
    					holder.downLable.setText(mContext.getResources().getString(R.string.down_wait));
    					break;
    				case DownloadThread.DOWNLOADING:
    					// For example, a progress of 37.9 shows 37%.
    					holder.downLable.setText(((int) mTask.downloadThread.getProgress()) + "%");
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
    					holder.downLable.setText("0%");
    					break;
    				case DownloadThread.ERROR:
    					holder.downLable.setText("0%");
    					holder.downLable.setText(mContext.getResources().getString(R.string.down_try));
    					break;
    				}
    				holder.downLable.setOnClickListener(new BtnDownloadInTaskClick(status,mTask,holder));
    			}
    		}
    		// With no task the row goes back to the default download button, which also clears any
    		// progress display a recycled view carried.
    		if (!isInTask) {
    			initViewVal(holder);
    			holder.downLable.setOnClickListener(new BtnDownloadNotInTaskClick(recommend,holder));
    		}

        
    }

	/**
	 * Builds a DownloadInfo from the bean, with the size converted by Util.getSize and the file
	 * placed in Constants.DOWNLOAD_PATH, and queues it through addTask. It then shows the bar at 0
	 * and rebinds all rows, so this one is drawn from the new task.
	 */
	class BtnDownloadNotInTaskClick implements View.OnClickListener {
		FirstPubishBean recommend;
		ViewHolder holder;
		BtnDownloadNotInTaskClick(FirstPubishBean recommend,ViewHolder holder){
			this.recommend = recommend;
			this.holder = holder;
		}
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			DownloadInfo downloadInfo = new DownloadInfo(
					recommend.getGurl(), Constants.DOWNLOAD_PATH,
					Util.getSize(recommend.getGsize()), recommend.getGname(), recommend.getPakg(),
					recommend.getPic(), recommend.getGid(), "1",
					XLJApplication.getCallback());
			DownloadThread downloadThread = new DownloadThread(mDownloadManager, downloadInfo);
			DownloadManager.DownloadTask downloadTask = new DownloadManager.DownloadTask(downloadThread, downloadInfo);
			mDownloadManager.addTask(downloadTask, mContext,true);
			
			holder.progress.setVisibility(View.VISIBLE);
			holder.downLable.setBackground(null);
			holder.progress.setProgress(0);
			FirstPublishListAdapter.this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Caches a row's views; getView stores it as the row view's tag.
	 */
	private static class ViewHolder {
		private ImageView sport_image,iv_gift_pic,iv_app_pic;
		private TextView tv_app_type, tv_app_size, tv_app_intro, downLable,tv_app_title;
		private RatingBar chili_ratingbar;
		private ProgressBar progress;
	}

    /**
     * Default look for an item that is neither installed nor in a task: bar hidden, download text,
     * orange button.
     */
    private void initViewVal(ViewHolder holder){
    	holder.progress.setVisibility(View.GONE);
    	holder.downLable.setText(R.string.btn_download_text);
    	holder.downLable.setBackgroundResource(R.drawable.button_orange_select);
    }
    /**
     * Acts on the status captured at bind time. It pauses a download, resumes a paused or failed
     * one, installs a finished file from DOWNLOAD_PATH named after its url, or passes a cancelled
     * task's url to the manager's cancel. START has no case, so clicking a waiting task only
     * triggers a rebind.
     */
    class BtnDownloadInTaskClick implements View.OnClickListener {
    	int status;
    	DownloadManager.DownloadTask mTask;
    	ViewHolder holder;
    	BtnDownloadInTaskClick(int status,DownloadManager.DownloadTask mTask,ViewHolder holder){
    		this.status = status;
    		this.mTask = mTask;
    		this.holder = holder;
    	}
		@Override
		public void onClick(View v) {
			MLog.e("test", status+"");
			switch (status) {
			case DownloadThread.DOWNLOADING:
				mTask.downloadThread.pause();
				break;
			case DownloadThread.PAUSED:
				mTask.downloadThread.resume();
				break;
			case DownloadThread.FINISHED:
				Util.installApk(mContext, Constants.DOWNLOAD_PATH
						+ Util.getFileNameFromUrl(mTask.downloadInfo.url));
				holder.progress.setVisibility(View.GONE);
				holder.downLable.setBackgroundResource(R.drawable.button_orange_select);
				break;
				
			case DownloadThread.CANCELLED:
				mDownloadManager.cancel(mTask.downloadInfo.url);
				break;
			case DownloadThread.ERROR:
				mTask.downloadThread.resume();
				break;
			}
			// Rebinding after every click makes the label and listener follow the task's new
			// state.
			FirstPublishListAdapter.this.notifyDataSetChanged();
		}
    }

    
}
