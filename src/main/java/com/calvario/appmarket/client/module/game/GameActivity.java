/*
 * Shows a grid of game categories and an optional floating button. initView creates the manager
 * and requests both the floating-button data and the category list. update routes each response by
 * its type: it appends categories to the grid and shows the button only when the response carries
 * a relevance and an icon. Tapping a category opens ClassifyDetailActivity with that category's id
 * and name. Tapping the floating button opens a game, category or topic screen chosen by the
 * stored relevance value.
 */
package com.calvario.appmarket.client.module.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.ClassifyBean;
import com.calvario.appmarket.client.main.BaseActivity;
import com.calvario.appmarket.client.module.game.adapter.GameListClassifyAdapter;
import com.calvario.appmarket.httpclient.BaseManager;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.ClassifListResponse;
import com.calvario.appmarket.httpclient.response.HomeTouchMeResponse;

import java.util.ArrayList;

public class GameActivity extends BaseActivity implements Observer,AdapterView.OnItemClickListener,View.OnClickListener{
	
	/**
	 * Only page 1 is ever requested; nothing in this class changes it.
	 */
	private int curPage = 1;
	private View emptyView,loadingLayout,loadfaultLayout;
	private Button btnRefresh;
	private GridView mygradview;
	private ArrayList<ClassifyBean> classifyBeans=new ArrayList<ClassifyBean>();
	private BaseManager mManager;
	private GameListClassifyAdapter adapter;
	private ImageView iv_floatbutton;
	/**
	 * Last successful floating-button response; onClick reads its relevance and rid.
	 */
	private HomeTouchMeResponse re;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; the views are looked up and the requests sent in initView.
		setContentView(R.layout.fragment_classify);
	}
	

	
	@Override
	protected void initView() {
		
		mManager=BaseManager.createManager(GameActivity.this);
		// Both requests pass this activity as observer, so their responses arrive in update.
		getData(curPage);		//获取数据
		adapter = new GameListClassifyAdapter(GameActivity.this, classifyBeans);
		mygradview =(GridView) findViewById(R.id.mygradview);
		mygradview.setOnItemClickListener(GameActivity.this);
		mygradview.setAdapter(adapter);
		
		emptyView = findViewById(R.id.empty_view);
		loadingLayout = findViewById(R.id.loadingLayout);
		loadfaultLayout = findViewById(R.id.loadfaultLayout);
		mygradview.setEmptyView(emptyView);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(this);
		
		iv_floatbutton = (ImageView) findViewById(R.id.iv_floatbutton);
		iv_floatbutton.setOnClickListener(this);
	}
	
	private void getData(int curPage){
		mManager.getTouchMe(mContext, "3", this);							//戳我一下浮窗
		// Page curPage is requested with a page size of 20.
		mManager.getClassifyList(this, "101","1", curPage, 20, this);		//网页游戏分类列表
	}
	
	

//分类主列表监听
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			Intent intent = new Intent(GameActivity.this,
					ClassifyDetailActivity.class);
			// The tapped position indexes classifyBeans directly.
			intent.putExtra("gsid", classifyBeans.get(position).getId());// 获取Gsid
			intent.putExtra("typename", classifyBeans.get(position).getTypename());// 获取TypeName
			startActivity(intent);
	}
	
	/**
	 * 禁用系统按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back returns false without reaching the superclass, so the base class's back
			// handling is skipped; every other key goes to the superclass.
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return false;
			}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void update(Observable observable, BaseResponse data) {
		if (data != null && data.errorCode == 0) {
			if (data instanceof ClassifListResponse) {
				ClassifListResponse r = (ClassifListResponse) data;
				if (r.getClassifBeans() != null) {
					// Categories are appended and never cleared, so each successful response adds
					// to what is already shown.
					classifyBeans.addAll(r.getClassifBeans());
				}
				adapter.notifyDataSetChanged();
				changeEmptyView();
			}else if(data instanceof HomeTouchMeResponse){
				re = (HomeTouchMeResponse) data;
				// Relevance must be checked for null before isEmpty is called on it.
				if(re.getRelevance() != null && !re.getRelevance().isEmpty()){	//判断空必须分开
					createFloatView(re);
				}
			}
		}else{
			// Only a failed category response switches to the failure layout; a failed
			// floating-button response leaves the screen unchanged.
			if(data instanceof ClassifListResponse){
				changeEmptyView();  //如果加载失败,显示加载失败的界面
			}
		}
	}

	
	/**
	 * 根据返回的数据显示浮窗
	 * @param re
	 */
	 private void createFloatView(HomeTouchMeResponse re) {
		// The button stays hidden unless the icon URL is non-empty and the view exists.
		if(re.getFicon() !=null &&!TextUtils.isEmpty(re.getFicon())&& iv_floatbutton != null){
			iv_floatbutton.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(re.getFicon(),iv_floatbutton, null, null); // 加载图片
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);		//友盟统计
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);		//友盟统计 Activity
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_refresh:
			emptyView.setVisibility(View.VISIBLE);
			loadfaultLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			getData(curPage);
			break;
		case R.id.iv_floatbutton:
			// The button is visible only after re holds a non-empty relevance. That relevance is
			// parsed as an int, and any value other than 1, 2 or 3 opens nothing.
			String relevlance = re.getRelevance();
			int type =Integer.parseInt(relevlance);
			switch (type) {
			case 1://1-游戏，2-游戏分类，3-游戏专题
				Intent intent1 = new Intent(mContext,GameDetailActivity.class);
				intent1.putExtra("gid", re.getRid());
				intent1.putExtra("convertpage", 14);
				startActivity(intent1);
				break;
			case 2:
				Intent intent2 =new Intent(mContext,ClassifyDetailActivity.class);
				intent2.putExtra("gsid", re.getRid()); 
				intent2.putExtra("typename", "\u6e38\u620f\u5206\u7c7b"); 
				startActivity(intent2);
				break;
			case 3:
				Intent intent = new Intent(mContext,VariousDetailActivity.class);
				intent.putExtra("gsid", re.getRid());
				intent.putExtra("typename", "\u6233\u4e00\u6233");
				intent.putExtra("varioustype", 4);		//专题分类下的详情页
				startActivity(intent);
				break;
			}
			break;
		
		}
		
	}

	 private void changeEmptyView(){
		 // An empty grid shows the failure layout and hides the loading layout; otherwise the
		 // whole empty view is hidden.
		 if(classifyBeans==null||classifyBeans.isEmpty()){
	 		loadfaultLayout.setVisibility(View.VISIBLE);
	 		loadingLayout.setVisibility(View.GONE);
	 	}else{
	 		emptyView.setVisibility(View.GONE);
	 	}
	}

}
