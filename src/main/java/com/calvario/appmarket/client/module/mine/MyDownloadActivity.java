/*
 * Shows the download screen: a running and waiting list, a finished list with a clear-history
 * action, and two recommendation grids filled from the server. createLayout rebuilds the whole
 * screen each time. It re-sorts the download manager's tasks through getTask and inflates every
 * section again into downloadLayout. Rebuilds are posted to mHandler by update, onReflush and
 * updatePackage, and onResume and the clear-history dialog call createLayout directly. onReflush
 * allows at most one rebuild per 200 ms and skips rebuilds while the scroll view is dragged, using
 * the flush flag that onTouch keeps. When the manager holds no tasks at creation, files on disk
 * that match download-history records are first registered again as paused tasks.
 */
package com.calvario.appmarket.client.module.mine;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.DownLoadHistory;
import com.calvario.appmarket.bean.InstallGameinfo;
import com.calvario.appmarket.bean.SomebodyDownloadBean;
import com.calvario.appmarket.client.main.IDownCallback;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.module.dialog.DialogConfirm;
import com.calvario.appmarket.client.module.dialog.DialogConfirm.ClickListenerInterface;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.mine.adapter.MineDownLoadAdapter;
import com.calvario.appmarket.client.module.mine.adapter.MineDownLoadSomebodyAdapter;
import com.calvario.appmarket.client.ui.CustomListView;
import com.calvario.appmarket.client.ui.MyGridView;
import com.calvario.appmarket.db.DownloadHistoryDBhelper;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager.DownloadTask;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.GetSomeoneDownloadInfoResponse;
import com.calvario.appmarket.httpclient.response.GetSomeoneLoveInfoResponse;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.Util;
import com.yi.lib.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 下载页面
 *
 */
public class MyDownloadActivity extends TitleBarActivity implements OnClickListener ,IDownCallback,OnTouchListener{
	private ScrollView ScrollView1;
	private LinearLayout downloadLayout;
	private MineDownLoadAdapter finishAdapter;//已完成的下载的适配器
	private CustomListView finishTaskListView;//已完成的下载的listview
	private MineDownLoadAdapter noFinishAdapter;//正在下载和等待下载
	private CustomListView noFinishTaskListView;//正在下载和等待下载
	/**
	 * Running section's toggle button, kept as a field so its click handler can relabel it after
	 * toggling.
	 */
	TextView rightBtn;
    private MineDownLoadSomebodyAdapter somebodyAdapter1;
    private MineDownLoadSomebodyAdapter somebodyAdapter2;
	/**
	 * Passed to both list adapters and replaced by the intent's "canUpgradeList" extra whenever
	 * the intent carries extras.
	 */
	private ArrayList<InstallGameinfo> canUpgradeList = new ArrayList<InstallGameinfo>();
	private List<DownloadTask> finishTask = new ArrayList<DownloadTask>();//已完成的下载
	private List<DownloadTask> noFinishTask = new ArrayList<DownloadTask>();//正在下载和等待下载
	/**
	 * Filled by update from the two server responses; each recommendation section is built only
	 * when its list is non-empty.
	 */
	private List<SomebodyDownloadBean> SomebodyDownloadList1 = new ArrayList<SomebodyDownloadBean>();
	private List<SomebodyDownloadBean> SomebodyDownloadList2 = new ArrayList<SomebodyDownloadBean>();
	private int isonResume = 0;//OnResume时置1，getTask中收起task（isExpand=false）后置0
	/**
	 * Decides what the running section's toggle does: true means the next click starts tasks,
	 * false means it pauses them. It is recomputed whenever the running section is built.
	 */
	private boolean isPaused = false;
	private boolean isExistNofinish = false;
	private View finishView = null;
	private int oldDownCount = 0;
	

	/**
	 * Created with the activity on the main thread, so createLayout runs there whatever thread
	 * posted the message; 0 comes from download and package events, 1 and 2 from the two server
	 * lists.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 1:
			case 2:
				createLayout();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Cleared while the scroll view is being dragged so onReflush doesn't rebuild the layout under
	 * the user's finger, and set again on ACTION_UP.
	 */
	private boolean flush = true;
	/**
	 * Time of the last throttled rebuild in milliseconds; because it starts at construction,
	 * callbacks in the first 200 ms are dropped.
	 */
	long startTime = new Date().getTime();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_download_new);	
		MLog.e("activity","MyDownloadActivity  ------------onCreate");
		// Restores from disk only when the manager is empty, so tasks it already holds aren't
		// registered twice.
		if(mDownloadManager.getDownloadTask().size()<1){
			MLog.e("0<getDownloadTask().SIZE   =   "+mDownloadManager.getDownloadTask().size());
			getDownloadHistory();
		}
		initData();
		
}
	@Override
	protected void initView() {
		
		downloadLayout = (LinearLayout)findViewById(R.id.downloadLayout);
		ScrollView1 = (ScrollView)findViewById(R.id.ScrollView1);
		ScrollView1.setOnTouchListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// createLayout below uses up this flag at once, so only the first rebuild after a resume
		// collapses the rows.
		isonResume = 1;
		oldDownCount = mDownloadManager.getDownloadTask().size();
		createLayout();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}
	/**
	 * For each file in the download directory whose name matches the file name of a history URL,
	 * builds a task from the history row with the bytes already on disk as the downloaded amount.
	 * The task is then paused right after it is added, so restored downloads wait for the user
	 * instead of starting.
	 */
	public void getDownloadHistory(){//获取下载记录，加入队列。
		DownloadHistoryDBhelper db = DownloadHistoryDBhelper.getInstance(
				this);
		List<DownLoadHistory> downLoadHistory = db.getAllDownLoadHistory();
		// listFiles returns null when the directory is missing or can't be read, and then nothing
		// is restored.
		File[] files = new File(Constants.DOWNLOAD_PATH).listFiles();
		if(files!=null){
			for (int i = 0; i < files.length; i++) {
				String name = files[i].getName();
				MLog.e("test", name);
				for(DownLoadHistory history:downLoadHistory){
					if(name.equals(FileUtils.getFileName(history.url))){
						// Skips URLs the manager already has a task for.
						if(!mDownloadManager.isHaveTask(history.url)){
							long downloaded =FileUtils. fileSize(Constants.DOWNLOAD_PATH+FileUtils.getFileName(history.url));
							DownloadInfo downloadInfo = new DownloadInfo(
									history.url, Constants.DOWNLOAD_PATH,
									Util.getSize(history.filesize), history.name,
									history.pkg, history.pic, history.gid,
									downloaded, true, XLJApplication.getCallback());
							DownloadThread downloadThread = new DownloadThread(
									mDownloadManager, downloadInfo);
							DownloadTask task = new DownloadTask(downloadThread,
									downloadInfo);
							mDownloadManager.addTask(task, mContext,false);
							mDownloadManager.pause(history.url);
						}
					}
				}
			}
			
		}
	}
	/**
	 * Loads the upgradable-game list from the intent and sends the two recommendation requests,
	 * with this activity as the observer that receives the results in update.
	 */
	private void initData() {
		Bundle bundle =getIntent().getExtras();
		if(bundle!=null){
			canUpgradeList = (ArrayList<InstallGameinfo>) bundle.getSerializable("canUpgradeList");
		}
		tvTitle.setText(getString(R.string.mine_download));
		layoutRightMenu.setVisibility(View.GONE);
		mManager.getSomeoneInfo(mContext, "210", this);
		mManager.getSomeoneInfo(mContext, "209", this);
	}

	
	@Override
	public void update(Observable o, BaseResponse response) {
		if (response != null) {
			 switch (response.errorCode) {
		        case 0: {
			           if (response instanceof GetSomeoneDownloadInfoResponse) {
			        	   GetSomeoneDownloadInfoResponse g = (GetSomeoneDownloadInfoResponse) response;
			        	   if(g.getSomebody()!=null){
			        		   SomebodyDownloadList1 = g.getSomebody();
								mHandler.sendEmptyMessage(1);
			        	   }
						}else if (response instanceof GetSomeoneLoveInfoResponse){
							GetSomeoneLoveInfoResponse g = (GetSomeoneLoveInfoResponse) response;
							if(g.getSomebody()!=null){
								SomebodyDownloadList2 = g.getSomebody();
								mHandler.sendEmptyMessage(2);
							}
						}
		            break;
				}
				
				default:
				break;
			}
		}
	}
	/**
	 * 重建运行中、已完成、大家还下载了、大家也喜欢各模块
	 */
	public void createLayout(){
		getTask();
		// Every section is discarded and inflated again on each call, so adapters and list views
		// are new objects after every rebuild.
		downloadLayout.removeAllViews();
		isExistNofinish = false;
		// Sections are added in a fixed order: running, finished, everyone downloaded, everyone
		// likes.
		if(noFinishTask.size()>0){
			createNoFinishTaskListview();
			isExistNofinish = true;
		}
		if(finishTask.size()>0){
			createFinishTaskListview();
		}
		if(SomebodyDownloadList1.size()>0){
			createEveryoneDownloadView();
		}
		if(SomebodyDownloadList2.size()>0){
			createEveryoneLoveView();
		}
	}
	
	/**
	 * Refills both lists from the manager's current tasks. FINISHED goes to finishTask;
	 * DOWNLOADING, PAUSED, START and ERROR go to noFinishTask; any other status appears in neither
	 * list.
	 */
	public void getTask(){
		finishTask.clear();
		noFinishTask.clear();
		// The flag is read and reset up front so only this call collapses rows. Example: onResume
		// sets 1, this call sets every task's expand state to false and leaves 0, and later
		// rebuilds keep each row as the user left it.
		boolean collapse = isonResume == 1;
		isonResume = 0;
		for(DownloadTask task:mDownloadManager.getDownloadTask()){
			if(collapse){
				task.downloadInfo.setExpand(false);
			}
			//2,下载完成   3，下载失败  不显示
			if(task.downloadThread.getStatus()==DownloadThread.FINISHED){//纳入 已完成
				finishTask.add(task);
			}
			//1，暂停    4，请稍后	（手动暂停）        0，下载中      -1初始化   （手动 暂停）
			else if(task.downloadThread.getStatus()==DownloadThread.DOWNLOADING||task.downloadThread.getStatus()==DownloadThread.PAUSED||
					task.downloadThread.getStatus()==DownloadThread.START||task.downloadThread.getStatus()==DownloadThread.ERROR){//纳入正在下载
				noFinishTask.add(task);
			}
		
		}
	}

	//大家还下载了
	private void createEveryoneDownloadView() {
		View view = getLayoutInflater().inflate(R.layout.somebody_download, null);
		TextView leftBtn = ((TextView)view.findViewById(R.id.leftBtn));
		leftBtn.setText("大家还下载了");
		final MyGridView gv = (MyGridView)view.findViewById(R.id.myGridView);
		somebodyAdapter1 = new MineDownLoadSomebodyAdapter(this,SomebodyDownloadList1,"7",mDownloadManager);
		gv.setAdapter(somebodyAdapter1);
		gv.setSelector(new ColorDrawable(0));//去掉点击时的背景
		downloadLayout.addView(view);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SomebodyDownloadBean somebody = (SomebodyDownloadBean)parent.getAdapter().getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("gid", somebody.getId());
				bundle.putInt("convertpage", 3);
				Util.startActivity(mContext, GameDetailActivity.class, bundle);
			}
		});
	}

	//大家也喜欢
	private void createEveryoneLoveView() {
		View view = getLayoutInflater().inflate(R.layout.somebody_download, null);
		((TextView)view.findViewById(R.id.leftBtn)).setText("大家也喜欢");
		final MyGridView gv = (MyGridView)view.findViewById(R.id.myGridView);
		somebodyAdapter2 = new MineDownLoadSomebodyAdapter(this,SomebodyDownloadList2,"8",mDownloadManager);
		gv.setAdapter(somebodyAdapter2);
		gv.setSelector(new ColorDrawable(0));//去掉点击时的背景
		downloadLayout.addView(view);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SomebodyDownloadBean somebody = (SomebodyDownloadBean)parent.getAdapter().getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("gid", somebody.getId());
				bundle.putInt("convertpage", 3);
				Util.startActivity(mContext, GameDetailActivity.class, bundle);
			}
		});
	}

	//已完成
	private void createFinishTaskListview() {
		finishView = getLayoutInflater().inflate(R.layout.download_item,null);
		finishTaskListView = (CustomListView)finishView.findViewById(R.id.listview_download_game);
		finishAdapter = new MineDownLoadAdapter(mContext, canUpgradeList,mDownloadManager,MyDownloadActivity.this,finishTask,true);//已完成的下载的适配器
		finishTaskListView.setAdapter(finishAdapter);
		TextView leftBtn = (TextView) finishView.findViewById(R.id.leftBtn);
		TextView rightBtn = (TextView) finishView.findViewById(R.id.rightBtn);
		leftBtn.setText("已完成("+finishTask.size()+")");
		rightBtn.setText("清空历史");
		// After confirmation, each finished task is cancelled and removed from the manager and its
		// history row is deleted by package name. Its file is deleted only if the dialog's
		// checkbox is ticked, and the layout is then rebuilt.
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final DialogConfirm confirmDialog;
				confirmDialog = new DialogConfirm(mContext,"确认清空历史?","确定","取消",true);
				confirmDialog.show();
				confirmDialog.setClicklistener(new ClickListenerInterface() {
					@Override
					public void doConfirm() {
						for(DownloadTask task:mDownloadManager.getDownloadTask()){
							if(task.downloadThread.getStatus()==DownloadThread.FINISHED){
								task.downloadThread.cancel();//取消这个下载路径的任务
								mDownloadManager.getDownloadTask().remove(task);
								boolean isCheck = confirmDialog.getIsCheck();
								if(isCheck){
									FileUtils.delete(Constants.DOWNLOAD_PATH+Util.getFileNameFromUrl(task.downloadInfo.url));
								}
								DownloadHistoryDBhelper db = DownloadHistoryDBhelper.getInstance(
										mContext);
								db.deleteRecode(task.downloadInfo.pkg);
							}
						}
						createLayout();
						Toast.makeText(mContext, "清空历史", Toast.LENGTH_SHORT).show();
						confirmDialog.dismiss();
					}
					@Override
					public void doCancel() {
						confirmDialog.dismiss();
					}
				});
			}
		});
		downloadLayout.addView(finishView);
	}
	
	//运行中和等待中	4，请稍后	（暂停）
	private void createNoFinishTaskListview() {
		View view = getLayoutInflater().inflate(R.layout.download_item,null);
		noFinishTaskListView = (CustomListView)view.findViewById(R.id.listview_download_game);
		noFinishAdapter = new MineDownLoadAdapter(mContext, canUpgradeList,mDownloadManager,MyDownloadActivity.this,noFinishTask,false);
		noFinishTaskListView.setAdapter(noFinishAdapter);
		TextView leftBtn = (TextView) view.findViewById(R.id.leftBtn);
		rightBtn = (TextView) view.findViewById(R.id.rightBtn);
		leftBtn.setText("运行中("+noFinishTask.size()+")");
		String text = "全部暂停";
		// The label becomes 全部开始 as soon as one PAUSED or ERROR task is found; otherwise isPaused
		// ends false and the label stays 全部暂停. Example: statuses DOWNLOADING then PAUSED give
		// isPaused true.
		for(DownloadTask t:noFinishTask){
			isPaused = false;
			if(t.downloadThread.getStatus()==DownloadThread.PAUSED||t.downloadThread.getStatus()==DownloadThread.ERROR){
				isPaused = true;
				text = "全部开始";
				break;
			}
		}
		rightBtn.setText(text);
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loops in this handler walk every task in the manager, not only noFinishTask.
				for(DownloadTask task:mDownloadManager.getDownloadTask()){
					if(task.downloadThread.getStatus()==DownloadThread.PAUSED){//为暂停的任务开始下载
						task.downloadThread.resume();
					}
				}
				// Works as a toggle: true resumes PAUSED and ERROR tasks and relabels the button
				// to pause all; false pauses DOWNLOADING tasks and relabels it to start all.
				if(isPaused){
					for(DownloadTask task:mDownloadManager.getDownloadTask()){
						if(task.downloadThread.getStatus()==DownloadThread.PAUSED||task.downloadThread.getStatus()==DownloadThread.ERROR){
							task.downloadThread.resume();//为请稍后的（暂停）任务开始下载
						}
					}
					Toast.makeText(mContext, "全部开始", Toast.LENGTH_SHORT).show();
					isPaused = false;
					rightBtn.setText("全部暂停");
				}else{
					for(DownloadTask task:mDownloadManager.getDownloadTask()){
						if(task.downloadThread.getStatus()==DownloadThread.DOWNLOADING){
							task.downloadThread.pause();
						}
					}
					Toast.makeText(mContext, "全部暂停", Toast.LENGTH_SHORT).show();
					isPaused = true;
					rightBtn.setText("全部开始");
				}
				
				// Only the running list's data and adapter are refreshed here; the section headers
				// keep their counts until the next createLayout.
				getTask();//更新正在下载的数据所有状态。	
				noFinishAdapter.notifyDataSetChanged();//更新列表
			}
		});
		downloadLayout.addView(view);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onReflush() {
		if(flush){
			long now = new Date().getTime();
			if(now-startTime>=200){
				startTime = now;
				mHandler.sendEmptyMessage(0);
			}
			
		}
	}

	@Override
	public void updatePackage(boolean isAdded, String packageName) {
		Util.aotoDeleteFileAfterInstalled(mContext, isAdded, mDownloadManager, packageName);
		
		for(DownloadTask task:mDownloadManager.getDownloadTask()){
			if(task.downloadInfo.pkg.equals(packageName)){
				task.downloadThread.cancel();//取消这个下载路径的任务
				mDownloadManager.getDownloadTask().remove(task);
			}	
		}
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_MOVE){
			flush = false;
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			flush = true;
		}
		return false;
	}
	
	
}
