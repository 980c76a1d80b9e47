/*
 * Backs a list of collected games, binding each recycled row's icon, name, size, download count,
 * rating, edit checkbox and action button. In edit mode each checkbox writes straight into its
 * CollectedGame, and every change recounts the checked games into the delete label passed in. The
 * action button follows state read at bind time: an installed package gets a launch click, a
 * package with a task in the download manager shows that task's progress and a status-specific
 * click, and any other game gets a click that builds and queues a new download task. Clicks end in
 * notifyDataSetChanged, so the next bind reads the new state.
 */
package com.calvario.appmarket.client.module.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.CollectedGame;
import com.calvario.appmarket.client.main.IDownCallback;
import com.calvario.appmarket.client.module.mine.MyMarkActivity;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MineMarkAdapter2 extends BaseAdapter{  

	Context mContext;
	private List<CollectedGame> games;
	private TextView deleteText;
	private boolean isEdit;
	private DownloadManager mDownloadManager;
	/**
	 * Scratch flags for the row being bound; getView clears isInstalled and setItemNotInstalled
	 * clears isInTask before use, so neither carries meaning from one row to the next.
	 */
	private boolean isInstalled = false, isInTask = false;
	Drawable downloadLeft;
	IDownCallback iCallBack;

	/**
	 * The size string is compared with this literal text as well as with null, so a size of "null"
	 * is shown as zero.
	 */
	String nullStr = "null";
	String mStr = "MB";
	String leftDevid = "/";
	String speed_KS = "K/S";
	String zero_KS = "0K/S";
	int app_desc_red = 0;
	int color_white = 0;
	
	/**
	 * Leaves iCallBack null, so setItemNotInstalled never registers an application-wide download
	 * callback for this adapter.
	 */
	public MineMarkAdapter2(Context mContext, List<CollectedGame> games, TextView deleteText, DownloadManager mDownloadManager) {  
		this.mContext = mContext;
		this.games = games;
		this.mDownloadManager = mDownloadManager;
		this.deleteText = deleteText;
		
		downloadLeft = mContext.getResources().getDrawable(R.drawable.btn_download_icon);
		// Places the icon 6 dp in from the left and 2 px down from the top while keeping its
		// intrinsic width and height.
		downloadLeft.setBounds(Util.dip2px(mContext, 6), 2, downloadLeft.getIntrinsicWidth() + Util.dip2px(mContext, 6), downloadLeft.getIntrinsicHeight() + 2);
		
		app_desc_red = mContext.getResources().getColor(R.color.app_desc_red);
		color_white = mContext.getResources().getColor(R.color.white);
	}  
	
	/**
	 * Same as the first constructor, but also keeps a callback that setItemNotInstalled installs
	 * app-wide whenever a row matches a running task.
	 */
	public MineMarkAdapter2(Context mContext, List<CollectedGame> games, TextView deleteText, 
			DownloadManager mDownloadManager, IDownCallback iCallBack) {  
		this.mContext = mContext;
		this.games = games;
		this.mDownloadManager = mDownloadManager;
		this.iCallBack = iCallBack;
		this.deleteText = deleteText;
		
		downloadLeft = mContext.getResources().getDrawable(R.drawable.btn_download_icon);
		downloadLeft.setBounds(Util.dip2px(mContext, 6), 2, downloadLeft.getIntrinsicWidth() + Util.dip2px(mContext, 6), downloadLeft.getIntrinsicHeight() + 2);
		
		app_desc_red = mContext.getResources().getColor(R.color.app_desc_red);
		color_white = mContext.getResources().getColor(R.color.white);
	}  
	
	
	/**
	 * Switches edit mode, refreshes the delete count and redraws, so checkboxes appear or
	 * disappear on the next bind.
	 */
	public void notifyDataSetChanged(boolean isEdit){  
        this.isEdit = isEdit;
        setdeleteText();
        this.notifyDataSetChanged();  
    }  
      
    /**
     * Sets every game's checked flag; the delete label is recounted by the setdeleteText calls in
     * getView while edit mode is on.
     */
    public void notifyCheckStatusChanged(boolean isAllCheck){
    	for(int i=0;i<games.size();i++){
    		games.get(i).setChecked(isAllCheck);
    	}
        this.notifyDataSetChanged();  
    }  
    
    @Override  
    public int getCount() {  
        return games.size();  
    }  
  
    @Override  
    public Object getItem(int position) {  
        return games.get(position);  
    }  
  
    @Override  
    public long getItemId(int position) {  
        // Ids are positions, so they shift whenever the list changes.
        return position;  
    }  
    
    /**
     * Puts the button back to the plain download state and hides the progress bar, which a
     * recycled row may still show from another game's task.
     */
    private void initViewVal(ViewHolder viewHolder){
    	viewHolder.progress.setVisibility(View.GONE);
		viewHolder.downLable.setText(R.string.btn_download_text);
		viewHolder.downLable.setBackgroundResource(R.drawable.button_orange_select);
    }
      
    @SuppressLint("NewApi")
	@Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        ViewHolder holder;  
        if(convertView==null){  
            // A new row is inflated and its views cached in a holder only when no recycled view is
            // given; otherwise the holder comes from the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_minemark2, null);  
            holder = new ViewHolder();
            
            holder.iv_app_pic = (ImageView) convertView.findViewById(R.id.appimage_image);
            holder.tv_app_title = (TextView) convertView.findViewById(R.id.toplist_appname);
			holder.tv_app_size = (TextView) convertView.findViewById(R.id.appsize_text);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);  
            holder.chili_ratingbar = (RatingBar) convertView.findViewById(R.id.chili_ratingbar);
            holder.downloadnumber_text = (TextView) convertView.findViewById(R.id.downloadnumber_text);
            holder.downLable = (TextView)convertView.findViewById(R.id.downLable);
			holder.progress = (ProgressBar)convertView.findViewById(R.id.downProgress);
            convertView.setTag(holder);  
        }else {  
        	holder = (ViewHolder) convertView.getTag();  
        } 
          
        final CollectedGame game = games.get(position);
        
        // A missing or empty icon URL skips the loader and shows the placeholder icon.
        if(game.getPic()!=null&&!game.getPic().isEmpty()){
        	// Caches in memory and on disk, and decodes as RGB_565, which uses 2 bytes per pixel
        	// instead of the 4 of ARGB_8888.
        	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)  
			.showImageOnLoading(Util.getPic())
			.showImageForEmptyUri(R.drawable.gameicon_138x138)
			.showImageOnFail(R.drawable.gameicon_138x138)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
        	ImageLoader.getInstance().displayImage(game.getPic(), holder.iv_app_pic, options, null);
        } else {
        	// Any load still pending for this recycled ImageView is cancelled, so an older request
        	// cannot replace the placeholder.
        	ImageLoader.getInstance().cancelDisplayTask(holder.iv_app_pic);
        	holder.iv_app_pic.setImageResource(R.drawable.gameicon_138x138);
        }
        
		holder.tv_app_title.setText(game.getName());
		// A size of "12.5" shows as "12.5MB"; a null or "null" size shows as "0MB".
		holder.tv_app_size.setText((game.getSize()==null||game.getSize().equals(nullStr)?0:game.getSize())+mStr);
		
		if(game.getPerson()!=null&&!"".equals(game.getPerson())){
			// The count is stored as a string, parsed to an int and formatted by Util.saven after
			// the label.
			int num = Integer.valueOf(game.getPerson());
			holder.downloadnumber_text.setText("下载量"+Util.saven(num));
		} else {
			holder.downloadnumber_text.setText("");
		}
		
		holder.chili_ratingbar.setRating(Util.getScore(game.getScore()));
		
        // The listener is reattached on every bind so it writes to the game now at this position,
        // not to the one the recycled view showed before. The old one is dropped before setChecked,
        // or it would flip the previous game.
        if (isEdit) {
            holder.checkBox.setVisibility(View.VISIBLE);  
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(game.isChecked());
            setdeleteText();
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
                	game.setChecked(isChecked);
                	setdeleteText();
                	notifyDataSetChanged();  
                	// Besides redrawing, each toggle tells the activity through its static
                	// updateMarkList hook.
                	MyMarkActivity.updateMarkList.updateList();
                }  
            });  
        } else {  
            holder.checkBox.setVisibility(View.GONE);  
        }
        
        // Cleared on every bind, because the field is shared by all rows.
        isInstalled = false;
        if (Util.isAppInstalled(mContext, game.getPakg())) {//已安装
        	isInstalled = true;
    		holder.downLable.setText(mContext.getResources().getString(R.string.down_play));
    		holder.downLable.setBackgroundResource(R.drawable.button_orange_select);
			holder.progress.setVisibility(View.GONE);
			
			// A new listener is set on each bind, so it always launches the package of the game
			// now in this row.
			holder.downLable.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Util.RunAppPackname(mContext, game.getPakg());
				}
			});
    	}
		
        // Any game whose package is not installed goes on to the download-task checks.
        if (!isInstalled) {
			setItemNotInstalled(game, holder);
		}
		
        return convertView;  
    }  
    
    @SuppressLint("NewApi")
    private void setItemNotInstalled(final CollectedGame game, final ViewHolder holder){
    	isInTask = false;
        for (DownloadManager.DownloadTask task : mDownloadManager.getDownloadTask()) {
			if (task.downloadInfo.pkg.equals(game.getPakg())) {
				// The matched task is pointed at the application's callback, and this adapter's
				// callback, when one was given, becomes the app-wide one.
				task.downloadInfo.callback = XLJApplication.getCallback();
				if (iCallBack != null) {
					XLJApplication.setIDownCallback(iCallBack);
				}
				isInTask = true;
				holder.progress.setVisibility(View.VISIBLE);
				// Removing the background lets the progress bar behind the label show through.
				holder.downLable.setBackground(null);
				holder.progress.setProgress((int) task.downloadThread.getProgress());
				
				// The click handler keeps this bind-time status, so the row must be rebound
				// through notifyDataSetChanged for the button to follow later status changes.
				final int status = task.downloadThread.getStatus();
				switch (status) {
					case DownloadThread.START:
						holder.downLable.setText(mContext.getResources().getString(R.string.down_wait));
						holder.progress.setProgress(0);
						break;
					case DownloadThread.DOWNLOADING:
						// The label shows the truncated progress: 42.7 becomes "42%".
						holder.downLable.setText((int) task.downloadThread.getProgress() + "%");
						break;
					case DownloadThread.PAUSED:
						holder.downLable.setText(mContext.getResources().getString(R.string.down_goon));
						break;
					// A finished download hides the bar and turns the button into an install
					// button.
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
				
				// Holds the status, task and holder of this bind; START has no case, so a click
				// while waiting only redraws.
				class BtnDownloadInTaskClick implements View.OnClickListener {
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
						MLog.e("test", status+"");
						switch (status) {
							case DownloadThread.DOWNLOADING:
								task.downloadThread.pause();
								break;
							case DownloadThread.PAUSED:
								task.downloadThread.resume();
								break;
							case DownloadThread.FINISHED:
								// The APK path is the download directory joined with the file name
								// taken from the task's URL.
								Util.installApk(mContext, Constants.DOWNLOAD_PATH + Util.getFileNameFromUrl(task.downloadInfo.url));
								break;
							case DownloadThread.CANCELLED:
								// A cancelled task is passed by URL to the manager's cancel.
								mDownloadManager.cancel(task.downloadInfo.url);
								break;
							case DownloadThread.ERROR:
								 task.downloadThread.resume();
								 break;
						}
						// Redraws so every row rebinds and reads the new thread status.
						notifyDataSetChanged();
					}

				}

				// 为按钮添加监听器
				holder.downLable.setOnClickListener(new BtnDownloadInTaskClick(status, task, holder));
			}
		}
        if (!isInTask) {//未安装且无任务执行，则需初始化按钮
        	initViewVal(holder);
        	
        	// Keeps the game and holder of this bind, so the click acts on the game the row showed
        	// when it was bound.
        	class BtnDownloadNotInTaskClick implements View.OnClickListener {
        		
        		CollectedGame game;
            	ViewHolder holder;
        		
        		BtnDownloadNotInTaskClick(CollectedGame game, ViewHolder holder) {
        			this.game = game;
        			this.holder = holder;
        		}
        		
        		@Override
        		public void onClick(View v) {
        			// If package, URL, name, id or size is null, a toast is shown and no task is
        			// created.
        			if (game.getPakg() == null || game.getGurl() == null || game.getName() == null
        					|| game.getId() == null || game.getSize() == null) {
        				Toast.makeText(mContext, "下载地址失效，请进入详情处下载", Toast.LENGTH_SHORT).show();
        				return ;
					}
        			// The size string goes through Util.getSize, and the task reports through the
        			// application's callback.
        			DownloadInfo downloadInfo = new DownloadInfo(game.getGurl(), Constants.DOWNLOAD_PATH, Util.getSize(game.getSize()), game.getName(),
        					game.getPakg(), game.getPic(), game.getId(), "13", XLJApplication.getCallback());
        			
        			DownloadThread downloadThread = new DownloadThread(mDownloadManager, downloadInfo);
        			//创建新任务    
        			DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(downloadThread, downloadInfo);
        			// 添加新任务
        			mDownloadManager.addTask(task, mContext, true);
        			// Resets the bar and redraws; on the next bind the new task is found by its
        			// package and its status is shown.
        			holder.progress.setProgress(0);
        			notifyDataSetChanged();
        		}
        	}
        	
        	holder.downLable.setOnClickListener(new BtnDownloadNotInTaskClick(game, holder));
        }
	}
    
    /**
     * Caches the row's views in the row's tag, so findViewById runs only when a row is inflated.
     */
    private class ViewHolder {
        ImageView iv_app_pic;
        TextView tv_app_title;
        TextView tv_app_size;  
        CheckBox checkBox;  
        RatingBar chili_ratingbar;
        TextView downloadnumber_text;
        
        TextView downLable;
        ProgressBar progress;
	}
    
    /**
     * Counts checked games on each call and formats the count into the mine_delete string; with
     * three checked games the format gets 3.
     */
    private void setdeleteText(){  
    	int count=0;  
    	for(CollectedGame message:games){  
    		if(message.isChecked()){  
    			count++;
    		}  
    	}  
    	deleteText.setText(String.format(mContext.getResources().getString(R.string.mine_delete), count));
    }  
      
    /**
     * Returns a new list of the checked games in adapter order; the game objects themselves are
     * shared with the adapter.
     */
    public List<CollectedGame> getChechedGame(){
        List<CollectedGame> checketmessages = new ArrayList<CollectedGame>();  
            for(CollectedGame message:games){  
                if(message.isChecked()){  
                    checketmessages.add(message);  
                }  
            }  
            return checketmessages;  
        }  
      
    /**
     * Returns a new list holding every game, so the caller can change the list without changing
     * the adapter's own list.
     */
    public List<CollectedGame> getnowGame(){  
        List<CollectedGame> checketMessage = new ArrayList<CollectedGame>();  
            for(CollectedGame message:games){  
            	checketMessage.add(message);  
            }  
            return checketMessage;  
        }  
      
	/**
	 * Fades an image in only the first time its URI completes loading; the URI list is static and
	 * synchronized, so it is shared by all instances and threads and grows with each new URI.
	 */
	public static class ImageLoadingListenerImpl extends SimpleImageLoadingListener {

		public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
}
