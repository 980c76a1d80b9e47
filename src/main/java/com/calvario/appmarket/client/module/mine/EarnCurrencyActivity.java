/*
 * Shows the list of tasks the user can do to earn the app's currency. onResume asks mManager for
 * the user's tasks, using the sid and sign stored in preferences. update, the Observer callback,
 * fills five fixed rows from the reply. initDate draws each row as done (gray, not clickable) or
 * open (red, clickable). onClick sends open rows back to the main activity's first tab or opens
 * the search screen. The earned count is read once from preferences in initView, while the
 * completion ratio and the rows are refreshed on every resume.
 */
package com.calvario.appmarket.client.module.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.Task;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.main.SearchActivity;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.MyTaskResponse;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;

import java.util.ArrayList;
import java.util.List;

public class EarnCurrencyActivity extends TitleBarActivity implements Observer{

	private TextView complete,currency_count;
	private RelativeLayout Layout1,Layout02,Layout06,Layout08,Layout10;
	private TextView TextView10,TextView09,TextView08,TextView07,TextView06,
					TextView05,TextView01,TextView02,textView2,textView3;
	private TextView text1,text10,text08,text06,text02;
	private ImageView ImageView10,ImageView08,ImageView06,ImageView02,imageView1;
	/**
	 * Completion ratio text from the last task reply.
	 */
	private String finish;
	/**
	 * Replaced as a whole by the server's task list in update.
	 */
	private List<Task> list = new ArrayList<Task>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earn_currency);
		tvTitle.setText("做任务赚取辣币");
	}

	@Override
	protected void initView() {
		complete = (TextView) findViewById(R.id.complete);//任务完成比率
		currency_count = (TextView) findViewById(R.id.currency_count);//任务赚到的辣币数
		// Defaults to "0" when nothing is stored; the task reply does not refresh this value.
		String lacount = PreferencesUtils.getInstance().getStringValue(mContext, "lacount", "0");//任务得到的辣币数
		currency_count.setText(lacount);
		
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		imageView1 = (ImageView) findViewById(R.id.imageView1);//做任务的辣椒
		Layout1 = (RelativeLayout) findViewById(R.id.Layout1);
		// Each task has an icon and a row that both start it, so each pair shares one click target
		// and onClick maps them case by case.
		imageView1.setOnClickListener(this);
		Layout1.setOnClickListener(this);
		
		TextView09 = (TextView) findViewById(R.id.TextView09);
		TextView10 = (TextView) findViewById(R.id.TextView10);
		ImageView10 = (ImageView) findViewById(R.id.ImageView10);
		Layout10 = (RelativeLayout) findViewById(R.id.Layout10);
		ImageView10.setOnClickListener(this);
		Layout10.setOnClickListener(this);
		
		TextView07 = (TextView) findViewById(R.id.TextView07);
		TextView08 = (TextView) findViewById(R.id.TextView08);
		ImageView08 = (ImageView) findViewById(R.id.ImageView08);
		Layout08 = (RelativeLayout) findViewById(R.id.Layout08);
		ImageView08.setOnClickListener(this);
		Layout08.setOnClickListener(this);
		
		TextView05 = (TextView) findViewById(R.id.TextView05);
		TextView06 = (TextView) findViewById(R.id.TextView06);
		ImageView06 = (ImageView) findViewById(R.id.ImageView06);
		Layout06 = (RelativeLayout) findViewById(R.id.Layout06);
		ImageView06.setOnClickListener(this);
		Layout06.setOnClickListener(this);
		
		TextView01 = (TextView) findViewById(R.id.TextView01);
		TextView02 = (TextView) findViewById(R.id.TextView02);
		ImageView02 = (ImageView) findViewById(R.id.ImageView02);
		// The fifth row has no RelativeLayout looked up, so only its icon is clickable and
		// Layout02 stays null.
		ImageView02.setOnClickListener(this);
		
		text1= (TextView) findViewById(R.id.text1);
		text10= (TextView) findViewById(R.id.text10);
		text08= (TextView) findViewById(R.id.text08);
		text06= (TextView) findViewById(R.id.text06);
		text02= (TextView) findViewById(R.id.text02);
	}
	
	@Override
	public void onClick(View v) {
		// Every branch that leaves for the main screen returns this same intent, flagged
		// "Task"=true, with RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("Task", true);
		
		switch (v.getId()) {
		
		case R.id.layout_left_menu://返回
			finish();
			break;
			
		// These rows switch the main screen to its first tab before finishing.
		// MainActivity.mContext must hold a MainActivity instance, or the cast throws
		// ClassCastException.
		case R.id.ImageView06:
		case R.id.Layout06:
		case R.id.ImageView02:
			((MainActivity) MainActivity.mContext).setCurrentTab(0);//返回到第一页
			setResult(RESULT_OK, intent);
			finish();
			break;
			
		case R.id.ImageView08:
		case R.id.Layout08:
			((MainActivity) MainActivity.mContext).setCurrentTab(0);
			setResult(RESULT_OK, intent);
			finish();
			break;
			
		case R.id.ImageView10:
		case R.id.Layout10:
			// Opens search without finishing, so this screen stays on the back stack and onResume
			// fetches the tasks again on return.
			Util.startActivity(mContext, SearchActivity.class);//跳搜索页
			break;
		case R.id.imageView1:
		case R.id.Layout1:
			((MainActivity) MainActivity.mContext).setCurrentTab(0);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void update(Observable obser, BaseResponse response) {
		MLog.e("test", "update方法执行了");
		// Only a successful MyTaskResponse is handled; an error, a null response or any other
		// reply leaves the screen as it was.
		if(response != null && response.errorCode == 0 && response instanceof MyTaskResponse ){
			//任务领取成功
			MyTaskResponse ra = (MyTaskResponse) response;
			Log.e("test", ra.getTask().size()+"");
			
			finish = ra.getFinish();
			list = ra.getTask();
			
			// Assumes the reply carries at least five tasks in display order. With fewer, get
			// throws IndexOutOfBoundsException before any view is updated.
			Task taskOne = list.get(0);
			Task taskTwo = list.get(1);
			Task taskThree = list.get(2);
			Task taskFour = list.get(3);
			Task taskFive = list.get(4);
		      
			// An empty ratio keeps whatever text the view already shows.
			if(!TextUtils.isEmpty(finish)){
				complete.setText(finish);//任务完成比率
				MLog.e("test", finish);
			}
			
			//每个任务的数据相同
			initDate(taskOne,textView2,textView3,imageView1,text1,Layout1);//第一个任务
			initDate(taskTwo,TextView09,TextView10,ImageView10,text10,Layout10);//第二个任务
			initDate(taskThree,TextView07,TextView08,ImageView08,text08,Layout08);//第三个任务
			initDate(taskFour,TextView05,TextView06,ImageView06,text06,Layout06);//第四个任务
			initDate(taskFive,TextView01,TextView02,ImageView02,text02,Layout02);//第五个任务
		}
	}
	
	/**
	 * 在接受的数据显示
	 * @param task
	 * @param tv1 任务名称
	 * @param tv2 任务描述
	 * @param im 任务图标
	 * @param text 任务状态
	 * @param layout 任务所在布局，可为null
	 */
	@SuppressLint("ResourceAsColor") 
	private void initDate(Task task,TextView tv1,TextView tv2,ImageView im,TextView text,RelativeLayout layout){
		
		// An empty name or description leaves the text already in the view.
		if(!TextUtils.isEmpty(task.getTaskname())){
			tv1.setText(task.getTaskname());
		}
		if(!TextUtils.isEmpty(task.getInfo())){
			tv2.setText(task.getInfo());
		}
		// Status "1" marks a finished task. Any other value, including null, counts as still open,
		// because "1".equals is null-safe.
		if("1".equals(task.getStatus())){
			im.setImageResource(R.drawable.enter_task_done);
			
			text.setText("已完成");
			text.setTextColor(getResources().getColor(R.color.gray));
			
			// Turning off clicks on the icon, label and row keeps a finished task from being
			// started again. The else branch turns them back on, since rows are redrawn on every
			// reply.
			im.setClickable(false);
			text.setClickable(false);
			
			if(layout != null){
				layout.setClickable(false);
			}
		}else{
			im.setImageResource(R.drawable.enter_task);
			
			text.setText("做任务");
			text.setTextColor(getResources().getColor(R.color.app_desc_red));
			
			im.setClickable(true);
			text.setClickable(true);
			
			if(layout != null){
				layout.setClickable(true);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String sid = PreferencesUtils.getInstance().getStringValue(mContext, "sid", "");
		String sign = PreferencesUtils.getInstance().getStringValue(mContext, "sign", "");
		MLog.e("test", "sid:"+sid);
		// Fetched on every resume with the fixed code "207", so tasks finished elsewhere show as
		// done when the user comes back.
		mManager.mytask(mContext, "207",sid , sign, this);
		
		// Analytics sessions are paired: the calls here are matched by the ones in onPause.
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}
}
