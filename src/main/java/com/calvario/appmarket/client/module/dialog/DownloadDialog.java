/*
 * A centered, untitled dialog built around one pending download task. The confirm button opens the
 * system settings screen and closes the dialog. The cancel button closes it and hands the stored
 * task to the shared DownloadManager with false as the third argument. The constructor only
 * captures the context and task and fetches the manager. The buttons are looked up and wired in
 * onCreate, so they exist only once the dialog has been created.
 */
package com.calvario.appmarket.client.module.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.calvario.appmarket.R;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadManager.DownloadTask;

public class DownloadDialog extends Dialog implements View.OnClickListener{

	private Button sureBtn,cancelBtn;
	private Context mContext;
	private DownloadTask task;
	private DownloadManager mDownloadManager;
	
	public DownloadDialog(Context context,DownloadTask task) {
		super(context);
		mContext = context;
		this.task =task;
		// The manager is fetched with null as its first argument, whereas FirstRecommendPop passes
		// the Application; the cancel branch needs it to queue the task.
		mDownloadManager = DownloadManager.getInstance(null, mContext);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, since Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dialog_download);
		
		setDialogAttributes();
		
		initDialogView();
	}
	

	/**
	 * 初始化对话框属性
	 */
	public void setDialogAttributes() {

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		dialogWindow.setGravity(Gravity.CENTER);
		
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		
		lp.gravity = Gravity.CENTER;
		// Width is the display width minus 100 pixels; on a 720-pixel-wide display that gives 620,
		// leaving about 50 pixels on each side because gravity is centered.
		lp.width = wm.getDefaultDisplay().getWidth() - 100;
		
		dialogWindow.setAttributes(lp);
		// Color 0 is fully transparent ARGB, so only the layout's own background is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 * 初始化对话框控件
	 */
	private void initDialogView() {
		sureBtn = (Button) findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(this);
		
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sureBtn:
			if(Build.VERSION.SDK_INT>10){
                //3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
            	mContext.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));  
            } else {  
            	mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));  
            } 
			dismiss();
			break;

		case R.id.cancelBtn:
			// The task is queued only while the dialog is still visible.
			if(isShowing()){
				dismiss();
				mDownloadManager.addTask(task,mContext, false);
			}
			break;
		default:
			break;
		}
		
	}

}
