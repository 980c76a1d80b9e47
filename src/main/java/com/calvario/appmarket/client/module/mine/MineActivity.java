/*
 * Activity for the user's personal page: it shows login state and level progress, an
 * unread-message badge, and a badge and icon row for installed games that can be updated. onCreate
 * collects installed non-system packages and sends them to the server, registers a push-news
 * broadcast receiver, and subscribes to EventBus package-install events. onResume refreshes the
 * unread count and requests user info when a stored sid and sign exist. Server replies all arrive
 * in update, which dispatches by response type to UpgradeCount or showUserInfo. onDestroy undoes
 * each registration made in onCreate.
 */
package com.calvario.appmarket.client.module.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jauker.widget.BadgeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.InstallGameinfo;
import com.calvario.appmarket.bean.PackageInstallMsg;
import com.calvario.appmarket.bean.UserInfo;
import com.calvario.appmarket.client.main.BaseActivity;
import com.calvario.appmarket.client.main.CanUpgradeCount;
import com.calvario.appmarket.client.main.UpdateCanUpgrade;
import com.calvario.appmarket.db.MyMessageDBHelper;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.AlreadyInstallResponse;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.GetDoTaskResponse;
import com.calvario.appmarket.httpclient.response.GetUserInfoResponse;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;
import com.yi.lib.utils.GToast;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class MineActivity extends BaseActivity implements
		View.OnClickListener,UpdateCanUpgrade,Observer,CanUpgradeCount {
	private RelativeLayout mygameLayout,testLayout,updateLayout,range,giftLayout,markLayout,newsLayout,lashopLayout;
	private TextView userid,newsCountTips,updateCountTips,level_text,exprience_text,update_info;
	private MyMessageDBHelper myMessageDBHelper;
	private BadgeView newsBv,upgradeBv;
	private PreferencesUtils mPreferencesUtils;
	private ImageButton bt_login;
	private LinearLayout ll_login,ll_1,ll_2;
	private RelativeLayout edit_head_portrait;
	private ImageView head_portrait;
	private ProgressBar level_progressbar;
	private LinearLayout gamePicLayout;
	/**
	 * Number of updatable games from the last server reply; UpgradeCount sets it and shows it on
	 * upgradeBv.
	 */
	int count = 0;
	/**
	 * Shared static callback: onCreate points it at this instance, and onDestroy clears it only if
	 * it still points here, so a newer instance that registered later keeps its registration.
	 */
	public static CanUpgradeCount canUpgradeCount;
	private boolean isLogin = false;
	  List<InstallGameinfo> installGameinfos;
	 
	 /**
	  * Non-system installed packages sent to the server; getAllAppinfo clears and refills this
	  * same list, so its contents reflect the latest scan.
	  */
	 private ArrayList<InstallGameinfo> appinfos = new ArrayList<InstallGameinfo>();
	 /**
	  * Updatable games copied from the most recent AlreadyInstallResponse; empty when the server
	  * list is null.
	  */
	 private ArrayList<InstallGameinfo> listappinfos = new ArrayList<InstallGameinfo>();
	 List<PackageInfo> packages;
	 boolean flag =false;
	/**
	 * 设置可更新游戏数目的回调
	 * @param canUpgradeCount
	 */
	public static void setUpgrade(CanUpgradeCount canUpgradeCount) {
		MineActivity.canUpgradeCount = canUpgradeCount;
	}
	
	
	public void onResume()
	{
		super.onResume();
		updatenewsCount();
		// Both sid and sign must be non-empty to request user info; if either is missing, the
		// logged-out view is shown without a request.
		String sign = mPreferencesUtils.getStringValue(mContext, "sign", "");
		String sid = mPreferencesUtils.getStringValue(mContext, "sid", "");
		if(TextUtils.isEmpty(sid) || TextUtils.isEmpty(sign)){
			showUserInfo(null);
		}else {
			// The version code is sent as a string, and this activity is the observer, so the
			// reply is handled in update.
			mManager.getUserInfo(mContext, "204", sid, sign,Util.getVersionCode(MineActivity.this)+"",this);
		}
		// Each analytics resume call here is paired with a pause call in onPause.
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}
	
	public void onPause()
	{
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mine);
		packages = getPackageManager().getInstalledPackages(0);
		myMessageDBHelper = MyMessageDBHelper.getInstance(mContext);
		mPreferencesUtils = PreferencesUtils.getInstance();
		//--------------------------------------------------广播注册
		IntentFilter myIntentFilter = new IntentFilter(); 
	    // Each broadcast with this action recomputes the unread-message badge through
	    // mBroadcastReceiver.
	    myIntentFilter.addAction("com.calvario.pushnews"); 
	    registerReceiver(mBroadcastReceiver, myIntentFilter);
		//--------------------------------------------------广播注册
		
		// 设置升级事件监听器
		MineActivity.setUpgrade(this);
		//---------------------------------获取所有app包
		getData();
		
		// Enables onUserEvent; onDestroy unregisters, so events stop after destruction.
		EventBus.getDefault().register(this);
		
	}
	
	private void getData(){
		getAllAppinfo();
		// Sends the freshly rebuilt appinfos with the device IMEI; the reply reaches update as an
		// AlreadyInstallResponse when it succeeds.
		mManager.getAlreadyInstall(mContext, "131",appinfos,Util.getImei(mContext), this);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.calvario.pushnews")) {
				updatenewsCount();
			}
		}
	};
	
	/**
	 * A package counts as a user app only when its FLAG_SYSTEM bit is clear. For example, 40
	 * installed packages of which 28 are system ones leave 12 entries in appinfos.
	 */
	private void getAllAppinfo(){//取出设备里所有非系统应用的包名和版本
			if (appinfos != null) {
				appinfos.clear();
				packages = getPackageManager().getInstalledPackages(0);
				for (int i = 0; i < packages.size(); i++) {
					PackageInfo packageInfo = packages.get(i);
					InstallGameinfo tmpInfo = new InstallGameinfo();
					tmpInfo.pakg = packageInfo.packageName;
					// The numeric versionCode is stored as text, so 57 becomes "57".
					tmpInfo.gversion = "" + packageInfo.versionCode;
					tmpInfo.vn = packageInfo.versionName;
					// An info object is built for every package, but only those without the system
					// flag are added.
					if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
						appinfos.add(tmpInfo);
				}
			}
	}
	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		gamePicLayout =  (LinearLayout)findViewById(R.id.game_picLayout);
		edit_head_portrait = (RelativeLayout) findViewById(R.id.edit_head_portrait);
		updateLayout= (RelativeLayout) findViewById(R.id.updateLayout);
		head_portrait = (ImageView) findViewById(R.id.head_portrait);
		testLayout = (RelativeLayout) findViewById(R.id.testLayout);
		testLayout.setOnClickListener(this);
		ll_login = (LinearLayout) findViewById(R.id.ll_login);
		bt_login = (ImageButton) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(this);
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		userid = (TextView) findViewById(R.id.userid);
		level_text = (TextView) findViewById(R.id.level_text);
		exprience_text = (TextView) findViewById(R.id.exprience_text);
		level_progressbar = (ProgressBar) findViewById(R.id.level_progressbar);
		range = (RelativeLayout) findViewById(R.id.range);
		giftLayout = (RelativeLayout) findViewById(R.id.giftLayout);
		markLayout = (RelativeLayout) findViewById(R.id.markLayout);
		newsLayout = (RelativeLayout) findViewById(R.id.newsLayout);
		newsCountTips = (TextView) findViewById(R.id.newsCountTips);
		update_info = (TextView)findViewById(R.id.update_info);
		mygameLayout = (RelativeLayout) findViewById(R.id.mygameLayout);
		lashopLayout = (RelativeLayout) findViewById(R.id.lashopLayout);
		updateCountTips = (TextView) findViewById(R.id.updateCountTips);

		range.setOnClickListener(this);
		giftLayout.setOnClickListener(this);
		markLayout.setOnClickListener(this);
		newsLayout.setOnClickListener(this);
		mygameLayout.setOnClickListener(this);
		lashopLayout.setOnClickListener(this);
		edit_head_portrait.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		// Badges attach to the two tip TextViews with a red background of radius 12, and they show
		// single-line counts. updatenewsCount relies on newsBv already existing.
		newsBv = new BadgeView(this);
		newsBv.setTargetView(newsCountTips);
		newsBv.setBackground(12, Color.RED);
		newsBv.setSingleLine();
		upgradeBv = new BadgeView(this);
		upgradeBv.setTargetView(updateCountTips);
		upgradeBv.setBackground(12, Color.RED);
		upgradeBv.setSingleLine();
		
		/** 图标显示部分 **/
		gamePicLayout.removeAllViewsInLayout();
		TextView tw = new TextView(mContext);
		tw.setText("正在检测游戏更新...");
		tw.setTextSize(15);
		tw.setTextColor(getResources().getColor(R.color.app_desc_gray));
		gamePicLayout.addView(tw);
		update_info.setText("游戏更新");
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_head_portrait:
			// The head portrait opens the personal center only after showUserInfo has set isLogin
			// from a non-null UserInfo; otherwise it opens login.
			if(isLogin){
				Util.startActivity(mContext, PersonalCenterActivity.class);
			}else{
				Util.startActivity(mContext, LoginActivity.class);
			}
			break;
			case R.id.bt_login:
				Util.startActivity(mContext, LoginActivity.class);
			break;
		case R.id.updateLayout:
			Util.startActivity(mContext, GameUpdateActivity.class);
			break;
		case R.id.range:
			Util.startActivity(mContext, RangeActivity.class);
			break;
		case R.id.giftLayout:

			Util.startActivity(mContext, MyGiftActivity.class);
			break;
		case R.id.markLayout:
			Util.startActivity(mContext, MyMarkActivity.class);
			break;
		case R.id.newsLayout:
			Util.startActivity(mContext, MyNewsActivity.class);
			break;
		case R.id.lashopLayout:
			Util.startActivity(mContext, LaShopActivity.class);
			break;
		case R.id.mygameLayout:
			Util.startActivity(mContext, MyGameActivity.class);
			break;
		// The test row also opens the login screen.
		case R.id.testLayout:
			Util.startActivity(mContext, LoginActivity.class);
			break;
		}
	}
	
	

	@Override
	public void update(Observable o, BaseResponse response) {
		
		// A null response is ignored, so no UI state changes.
		if (response == null){
			return ;
		}

		int errorCode = response.errorCode;
		// Success replies are dispatched by type. A GetDoTaskResponse is only handled in the
		// non-zero errorCode branch below, because with errorCode 0 it matches neither type here.
		if (errorCode == 0) {		
			
			if(response instanceof AlreadyInstallResponse){
				//已安装游戏
				AlreadyInstallResponse r = ((AlreadyInstallResponse)response);
				
				ArrayList<InstallGameinfo> serverGameinfos = new ArrayList<InstallGameinfo>();
				serverGameinfos.clear();
				// The list is replaced by the server's list, so the empty list created above is
				// discarded.
				serverGameinfos = r.getInstallGameinfos();
				listappinfos.clear();
				if(serverGameinfos != null){
					listappinfos.addAll(serverGameinfos);
				}
				// A null server list leaves listappinfos empty, so UpgradeCount shows zero
				// updates.
				UpgradeCount(listappinfos);
			}else if(response instanceof GetUserInfoResponse){
				GetUserInfoResponse r = ((GetUserInfoResponse)response);
				showUserInfo(r);
			}
		}else if(response instanceof GetDoTaskResponse){
			GetDoTaskResponse dotask = (GetDoTaskResponse)response;
			// The task message is logged whenever mycode is 0 and the message is non-empty, but
			// "sign error" is not shown as a toast.
			if(dotask.getMycode() == 0 && dotask.getMsg() != null && !dotask.getMsg().isEmpty()){
				if(!"sign error".equals(dotask.getMsg())){
					Toast.makeText(mContext, "" + dotask.getMsg(), Toast.LENGTH_SHORT).show();
				}
				MLog.e("GAME======", "做任务--------------------" + dotask.getMsg());
			}
			
		}else if(errorCode == -4){
			//不处理
			
		}else{
			MLog.e("" + errorCode);
			// -2 means the session expired: the user is told to log in again and the view switches
			// to the logged-out state. -1 shows a server-error toast. Other codes are only logged.
			if(errorCode == -2){
				GToast.show(mContext,"登录过期，请重新登录");
				showUserInfo(null);
			}else if(errorCode == -1){
				GToast.show(mContext,"服务器内部出错，攻城狮正在抢救");
			}
		}
	}
	
	private void showUserInfo(GetUserInfoResponse r){
		// A null response shows the logged-out view with the cached user_name. A response whose
		// UserInfo is null only shows any upgrade message; the layout and isLogin stay as they
		// were.
		if(r != null){
			int exps = r.getExpshow();
			int expup = r.getExpup();
			int exp1 = r.getExp1();
			int exp2 = r.getExp2();
			String upgrade = r.getUpgrade();
			
			if(upgrade != null && !upgrade.isEmpty()){
			Toast.makeText(mContext, upgrade, Toast.LENGTH_LONG).show();
			}
				
			UserInfo info = r.getUserInfo();
			if(info != null){
				isLogin=true;
				ll_login.setVisibility(View.GONE);
				ll_1.setVisibility(View.VISIBLE);
				ll_2.setVisibility(View.VISIBLE);
				// The bar runs from 0 to exp2 with exp1 filled, so exp1 = 30 and exp2 = 120 fills
				// a quarter. The text separately shows exps/expup.
				level_progressbar.setMax(exp2);
				level_progressbar.setProgress(exp1);
				userid.setText(info.getNickname());
				level_text.setText("" + info.getGrade());
				exprience_text.setText("" + exps +"/" + expup);
				// The profile is cached in preferences so that the logged-out view can show
				// user_name and other screens can read these values without a new request.
				mPreferencesUtils.saveSharedPreferences(mContext, "lacount", info.getMoney());
				mPreferencesUtils.saveSharedPreferences(mContext, "user_name", info.getNickname());
				mPreferencesUtils.saveSharedPreferences(mContext, "grade", info.getGrade());
				mPreferencesUtils.saveSharedPreferences(mContext, "exps", exps);
				mPreferencesUtils.saveSharedPreferences(mContext, "expup", expup);
				mPreferencesUtils.saveSharedPreferences(mContext, "expsmax", exp2);
				mPreferencesUtils.saveSharedPreferences(mContext, "currentexps", exp1);
				mPreferencesUtils.saveSharedPreferences(mContext, "user_real_name", info.getUsername());
				mPreferencesUtils.saveSharedPreferences(mContext, "user_phone", info.getPhonenumber());
				mPreferencesUtils.saveSharedPreferences(mContext, "user_hobby", info.getHobby());
				mPreferencesUtils.saveSharedPreferences(mContext, "user_qq", info.getQq());
				mPreferencesUtils.saveSharedPreferences(mContext, "user_sex", info.getSex());
				mPreferencesUtils.saveSharedPreferences(mContext, "user_birthday", info.getBirthday());
			}
		}else{
			isLogin = false;
			ll_login.setVisibility(View.VISIBLE);
			ll_1.setVisibility(View.GONE);
			ll_2.setVisibility(View.GONE);
			userid.setText(mPreferencesUtils.getStringValue(mContext, "user_name", ""));

		}
	
	}

	/**
	 * 更新未读消息数目
	 */
	public void updatenewsCount(){
		// The helper is set in onCreate; until then the badge is left unchanged.
		if(myMessageDBHelper != null){
			int newsCount = myMessageDBHelper.getNoReadMessage().size();

			MLog.e("getNoReadMessage", "" + newsCount);
			newsBv.setBadgeCount(newsCount);
		}
		
		
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed to the superclass, so the default back handling in onKeyDown
        // is skipped. All other keys go through the superclass as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	return false;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * No action on refresh requests.
	 */
	@Override
	public void onReflush() {
	}

	/**
	 * Package add/remove notifications are ignored here; installs are handled through onUserEvent
	 * instead.
	 */
	@Override
	public void updatePackage(boolean isAdded, String packageName) {
	}

	
	@Override
	public void UpgradeCount(ArrayList<InstallGameinfo> listappinfos) {
		// The badge count is the full list size, even though at most six icons are drawn below.
		count = listappinfos.size();
		 upgradeBv.setBadgeCount(count);
		 //能更新的游戏的多少个数
		 if(count>0){
			 update_info.setText("您有游戏更新啦！");
			//显示图标
				gamePicLayout.removeAllViewsInLayout();
					// The break check runs after each item is handled, so indices 0 to 5 are
					// processed. A list of 10 therefore yields at most six icons, and entries with
					// a null pic still use one of those six slots.
					for (int i = 0; i < count; i++) {
						   String imageUri=listappinfos.get(i).getPic();
					        if(imageUri!=null){
					        	ImageView iv =new ImageView(mContext);
					        	 // The sizes are in pixels: each icon is 80 by 80 with a 6-pixel
					        	 // left gap.
					        	 LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(80,80);
					        		lp.setMargins(6, 0, 0, 0);
				            	iv.setLayoutParams(lp);
				        		
				        		//显示图片的配置
				        		DisplayImageOptions options = new DisplayImageOptions.Builder()  
				        			    .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中  
				        			    .cacheOnDisc(true)                          //设置下载的图片是否缓存在SD卡中  
				        			    .bitmapConfig(Bitmap.Config.RGB_565)  // 设置为RGB565比起默认的ARGB_8888要节省大量的内存
				        			    .showImageOnLoading(Util.getPic())
				        			    .showImageForEmptyUri(R.drawable.gameicon_138x138)
				        			    .showImageOnFail(R.drawable.gameicon_138x138)
				        			    .build();                                  //创建配置过得DisplayImageOption对象  
				        		
				        		// The image loads asynchronously into an ImageView that is added
				        		// to the row right away, so the loading placeholder shows first.
				        		ImageLoader.getInstance().displayImage(imageUri, iv,options,null);
				        		gamePicLayout.addView(iv);
					        }
						if (i > 4) {  
	                         break;  
	                     }
						
					}
		 }else{
			 // With no updates, the icon row is replaced by a text message and the title is reset.
			 gamePicLayout.removeAllViewsInLayout();
			 TextView tw = new TextView(mContext);
				tw.setText("您的游戏都是最新的！");
				tw.setTextSize(15);
				tw.setTextColor(getResources().getColor(R.color.app_desc_gray));
				gamePicLayout.addView(tw);
				update_info.setText("游戏更新");
		 }
	}
	protected void onDestroy() {
		super.onDestroy();
		// Receiver and EventBus registrations from onCreate are released here.
		unregisterReceiver(mBroadcastReceiver);
		EventBus.getDefault().unregister(this);
		if (MineActivity.canUpgradeCount == this) {
			MineActivity.setUpgrade(null);
		}
		
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(PackageInstallMsg event){
		// Runs on the main thread for each PackageInstallMsg, so installing or removing a game
		// rescans packages and asks the server again.
		updateCanUpgrade();
    }


	@Override
	public void updateCanUpgrade() {
		// getData scans packages again before sending, so the request uses the package list as it
		// is at request time.
		getAllAppinfo();
		getData();
	}
	
}
