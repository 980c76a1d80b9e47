/*
 * Shows one game's detail page for the gid in the launching intent and drives a single download,
 * install or launch button for it. initData reads the intent extras and sends the detail request
 * along with the statistics requests. update keeps a successful GameDetailResponse in
 * gameResponse, and reflushUI fills the views from its first game and rebuilds the screenshot
 * strip. Downloads go through OtherGameService, and mBroadcastReceiver moves buttontype from 0 to
 * 1 when a download finishes and to 2 when the matching package is installed; onClick picks its
 * action from buttontype.
 */
package com.calvario.appmarket.client.module.game;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.Game;
import com.calvario.appmarket.bean.Picture;
import com.calvario.appmarket.client.main.BaseActivity;
import com.calvario.appmarket.client.main.IDownCallback;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.httpclient.BaseManager;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.GameDetailResponse;
import com.calvario.appmarket.umeng.OtherGameService;
import com.calvario.appmarket.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OtherGameDetailActivity extends BaseActivity implements View.OnClickListener {
	
	ImageView game_image;//游戏图标
	TextView text_title;//游戏名称
    TextView text_size;//游戏大小
    TextView text_language;//游戏语言
    TextView text_version;//游戏版本号
    TextView app_describe;//游戏简介
    Button		downlaod_button;	//下载或者安装
    LinearLayout layoutPictures;	//截图
    ScrollView scroll_layout;
    RelativeLayout bottom_layout;
    
    private View emptyView;
    
    private View loadingLayout;	
	private View loadfaultLayout;	
	private Button btnRefresh;
    
    /**
     * Null until update gets a detail response with errorCode 0; reflushUI, changeEmptyView and
     * getPiclist all read it.
     */
    private GameDetailResponse gameResponse;
    /**
     * First entry of the response's game list, set in reflushUI; onClick dereferences it, so the
     * button only works once details have loaded.
     */
    private Game game;
    private ArrayList<Picture> piclist; //截图列表
    private String gid; //游戏ID
    private int type = 0;
    private int convertpage = 0;
    private String pushid;
    
    
    /**
     * Screenshot URLs collected by initPicturesView; the whole list goes to GamePictureActivity
     * with the tapped index.
     */
    private ArrayList<String> picList = new ArrayList<String>();
    
    public BaseManager mManager;
    
    public IDownCallback iCallback;
    
    /**
     * Starts at 0, becomes 1 together with filepath on the download-finished broadcast, and
     * becomes 2 when the installed package matches the game.
     */
    private int buttontype; //0：下载或更新 1：安装  2：进入游戏
    String filepath;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mManager = BaseManager.createManager(this);
		this.mDownloadManager = DownloadManager.getInstance(getApplication(), mContext);
		iCallback = XLJApplication.getIDownCallback();
		mContext=this;
		this.setContentView(R.layout.activity_othergamedetail);
		mManager = BaseManager.createManager(this);
		initData();
	}
    

	private void initData() {
		
		Intent intent = getIntent();
		if(intent != null) {
			// When convertpage is absent it stays 0, and the statisticsDetail call below is
			// skipped.
			gid = intent.getStringExtra("gid");
			convertpage = intent.getIntExtra("convertpage", 0);
			type = intent.getIntExtra("type",0);
			pushid = intent.getStringExtra("pushid");
		}
		
		if(convertpage != 0) {
			mManager.statisticsDetail(this, gid, Util.getImei(mContext), convertpage, this);
		}
		
		mManager.getGameDetail(this, gid, Util.getImei(mContext), this);
		
		// The same "140" statistic is sent again with "3" when download is tapped and with "4"
		// when the download-finished broadcast arrives.
		mManager.PushStatistic(this, "140", pushid, "2", this);  //查看统计，请求一次参数值2
		
	}
	
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	
	
	@Override
	protected void initView() {
		game_image = (ImageView) findViewById(R.id.game_image);
		text_title = (TextView) findViewById(R.id.text_title);
		text_size = (TextView) findViewById(R.id.text_size);
		text_language = (TextView) findViewById(R.id.text_language);
		text_version = (TextView) findViewById(R.id.text_version);
		app_describe =(TextView) findViewById(R.id.app_describe);
		downlaod_button = (Button) findViewById(R.id.downlaod_button);
		downlaod_button.setOnClickListener(this);
		layoutPictures = (LinearLayout)findViewById(R.id.layout_pictures);
		emptyView = findViewById(R.id.empty_view);
		loadingLayout = findViewById(R.id.loadingLayout);
		loadfaultLayout = findViewById(R.id.loadfaultLayout);
		scroll_layout = (ScrollView) findViewById(R.id.scroll_layout);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		
		loadingLayout = findViewById(R.id.loadingLayout);
		loadfaultLayout = findViewById(R.id.loadfaultLayout);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(this);
		
		// The first filter takes the custom action that the receiver treats as download finished.
		// PACKAGE_ADDED broadcasts carry a package: URI, so without the "package" data scheme the
		// second filter would match nothing.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.otherdownlaod.service.receiver");
		IntentFilter packageFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");  //接收安装广播
		packageFilter.addDataScheme("package");
		
	    //注册广播   
        registerReceiver(mBroadcastReceiver, myIntentFilter); 
        // One receiver serves both filters, so the single unregisterReceiver in onDestroy removes
        // both registrations.
        registerReceiver(mBroadcastReceiver, packageFilter);
        
	}
	
	/**
	 * With a non-empty game list it only hides emptyView; otherwise it shows the load-failure
	 * layout and hides the spinner, leaving emptyView visible.
	 */
	private void changeEmptyView(){
		if(gameResponse != null && gameResponse.getGameList() != null && !gameResponse.getGameList().isEmpty()){
			emptyView.setVisibility(View.GONE);
		} else {
			loadfaultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}
	

	@SuppressLint("NewApi")
	private void reflushUI(){
		
		if(gameResponse != null) {
		
			if(gameResponse.getGameList()!=null && !gameResponse.getGameList().isEmpty()) {
				
				emptyView.setVisibility(View.GONE);
				loadfaultLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				bottom_layout.setVisibility(View.VISIBLE);
				scroll_layout.setVisibility(View.VISIBLE);
				// Only the first game is shown even if the list holds several.
				game = gameResponse.getGameList().get(0); 
				piclist = getPiclist();  //添加截图
				initPicturesView();
				
				text_title.setText(game.getGname());  //游戏名
				
				if(game.getPic() != null && !game.getPic().isEmpty()) {
					// Image load failures are swallowed, so a bad icon URL does not stop the
					// remaining fields from being filled.
					try {
						(ImageLoader.getInstance()).displayImage(game.getPic(), game_image, null,null);
					}catch(Exception e) {
						
					}
				}
				
				if(game.getGsize() != null && !game.getGsize().isEmpty()) {
					text_size.setText("大小：" + game.getGsize() + "M");  //游戏大小
				}
				
				if(game.getCreatetime()!=null && !game.getCreatetime().isEmpty()) {
					text_version.setText("版本号：" + game.getGversion() + " " + "创建日期：" + game.getCreatetime());
				}
				
				if(game.getIntroduction()!=null && !game.getIntroduction().isEmpty()) {
					app_describe.setText(game.getIntroduction());
				}
				
			} else {
				// INVISIBLE rather than GONE keeps the space these views take while the failure
				// layout is shown.
				bottom_layout.setVisibility(View.INVISIBLE);
				scroll_layout.setVisibility(View.INVISIBLE);
				this.changeEmptyView();
			}
		}
	}
	    
    /**
     * Reads through gameResponse, so it must not be called before a response has arrived;
     * reflushUI calls it only after its null check.
     */
    public ArrayList<Picture> getPiclist() {
		return gameResponse.getPiclist();
	}
	
    @Override
    public void update(Observable observable, BaseResponse response) {
        
    	super.update(observable, response);
    	
    	// Only a detail response with errorCode 0 is shown. A failed detail response switches to
    	// the failure layout, and other response types, such as the statistics replies, get no
    	// handling here beyond super.
    	if(response != null && response.errorCode == 0 && response instanceof GameDetailResponse) {
    		
    		gameResponse = (GameDetailResponse) response;
    		
    		reflushUI();
    		
    	} else if(response instanceof GameDetailResponse) {
    		loadfaultLayout.setVisibility(View.VISIBLE);
    		loadingLayout.setVisibility(View.GONE);
    	}
    	
    }
    
    
    
    @Override
    public void onClick(View v) {
    	switch(v.getId()) {
    	
    	case R.id.downlaod_button:
    		// 1 installs the file from filepath, 2 launches the game's package, and any other
    		// value starts OtherGameService with the download URL and size, then reports "3".
    		if(buttontype == 1) {
    			Util.installApk(mContext, filepath);
    		} else if(buttontype == 2) {
    			 Util.RunAppPackname(mContext,game.getPakg());
    		} else {
    			 Intent intent = new Intent(this,OtherGameService.class);
	             intent.putExtra("url", game.getGurl());
	             intent.putExtra("size", game.getGsize());
	             startService(intent);
	             
	             //点击下载时上传统计数据
	             mManager.PushStatistic(this, "140", pushid, "3", this);
    		}
    		break;
    		
    		default:
    			break;
    			
    	}
    }
    
    
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        unregisterReceiver(mBroadcastReceiver);
        // Stops the OtherGameService that onClick may have started.
        Intent intent = new Intent(this,OtherGameService.class);
        stopService(intent);
    }
    
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
        
		@Override         
        public void onReceive(Context context, Intent intent) {             
            String action = intent.getAction();  //下载完成  
            // action is never null here, because only broadcasts matching the two registered
            // filters reach this receiver.
            if (action.equals("com.otherdownlaod.service.receiver")) { 
            	downlaod_button.setText("安装");
            	buttontype = 1;
            	filepath = intent.getStringExtra("filepath");
            	
            	//下载成功后，发送下载数据
            	mManager.PushStatistic(mContext, "140", pushid, "4", OtherGameDetailActivity.this);
            	
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)){  
                 String packageName = intent.getDataString();  
                 // getDataString gives something like "package:com.example.game"; cutting after
                 // the first ':' leaves "com.example.game" to compare with the game's package.
                 packageName = packageName.substring(packageName.indexOf(":") + 1);
                 // Installs that arrive before the details have loaded leave the button unchanged.
                 if(game != null && packageName.equals(game.getPakg())) {
                	 downlaod_button.setText("进入游戏");
                	 buttontype = 2;
                 }
            }         
        }     
	};
	
	@Override
	protected void onResume() {
		super.onResume();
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
     * Rebuilds the screenshot row from piclist. The layout is chosen by piclist.size(): more than
     * 2 items use the shared 165x300 dp centred params, exactly 2 use their own 165x300 vertically
     * centred params, and 1 uses 350x300 with 10 dp top and bottom margins. Entries that are null
     * or have no picture add no view.
     */
    private void initPicturesView(){
		layoutPictures.setVisibility(View.VISIBLE);
		// Clearing first stops a repeated response from adding a second set of views.
		layoutPictures.removeAllViews();
		
		// dp are converted to pixels using screen density; at density 2.0, 165 dp becomes 330 px,
		// 300 dp becomes 600 px and 10 dp becomes 20 px.
		int width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165, mContext.getResources().getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, mContext.getResources().getDisplayMetrics());
		int rightMagin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
		
		
		LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams(width, height);
		lp.gravity=Gravity.CENTER;
		lp.rightMargin = rightMagin;
		
		// The size checks below use the size of the whole list, including null entries, not the
		// number of views actually added.
		for(int i=0;i<piclist.size();i++){
			
			if(piclist.get(i)!=null && piclist.get(i).getPic()!=null && piclist.size()>2) {
				//如果是多张图片时，每张图片的宽度设为165，高度设为300
				ImageView iv = new ImageView(mContext);
				iv.setLayoutParams(lp);
				layoutPictures.addView(iv);
				try {
					(ImageLoader.getInstance()).displayImage(piclist.get(i).getPic(), iv, null,null);
				}catch(Exception e) {
					
				}
				
				iv.setOnClickListener(new MyClickListener(i));
				picList.add(piclist.get(i).getPic());
			} else if(piclist.get(i)!=null && piclist.get(i).getPic()!=null && piclist.size()==2) {
				
				//如果是两张时，每张图片均以165*300 垂直居中的方式加载图片
				int twowidth=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165, mContext.getResources().getDisplayMetrics());
				int twoheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, mContext.getResources().getDisplayMetrics());
				LinearLayout.LayoutParams twolp  = new LinearLayout.LayoutParams(twowidth, twoheight);
				twolp.gravity=Gravity.CENTER_VERTICAL;
				twolp.rightMargin = rightMagin;
				
				ImageView iv = new ImageView(mContext);
				iv.setLayoutParams(twolp);
				layoutPictures.addView(iv);
				try {
					(ImageLoader.getInstance()).displayImage(piclist.get(i).getPic(), iv, null,null);
				}catch(Exception e) {
					
				}
				
				iv.setOnClickListener(new MyClickListener(i));
				picList.add(piclist.get(i).getPic());
				
			} else if(piclist.get(i)!=null && piclist.get(i).getPic()!=null && piclist.size()==1) {
				
				//如果是一张时，以350*300 显示
				int onewidth=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, mContext.getResources().getDisplayMetrics());
				int oneheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, mContext.getResources().getDisplayMetrics());
				LinearLayout.LayoutParams twolp  = new LinearLayout.LayoutParams(onewidth, oneheight);
				int onerightMagin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
				
				twolp.gravity=Gravity.CENTER_VERTICAL;
				twolp.rightMargin = rightMagin;
				
				twolp.topMargin=onerightMagin;
				twolp.bottomMargin = onerightMagin;
				
				ImageView iv = new ImageView(mContext);
				iv.setLayoutParams(twolp);
				layoutPictures.addView(iv);
				try {
					(ImageLoader.getInstance()).displayImage(piclist.get(i).getPic(), iv, null,null);
				}catch(Exception e) {
					
				}
				iv.setOnClickListener(new MyClickListener(i));
				picList.add(piclist.get(i).getPic());
			}
		}
	}
	
	/**
	 * Captures the index in piclist at build time and opens GamePictureActivity at that position
	 * within picList.
	 */
	public class MyClickListener implements View.OnClickListener{
		private int index = 0;
		public MyClickListener(int current) {
			index = current;
		}
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("picList", picList);
			bundle.putInt("current", index);
			Util.startActivity(mContext, GamePictureActivity.class, bundle);
		}
	}
    

}
