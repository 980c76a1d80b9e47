/*
 * Shows the settings screen and saves each choice through PreferencesUtils under an int key. Two
 * toggles store 1 (checked) or 0 (unchecked) for "allow_BDDownload" and "nowiFiremind", both
 * defaulting to 1 when unset. A single-choice dialog picks a limit of 1 to 3, saved as
 * "downloadmax" (default 3) and handed to mDownloadManager at once. Other rows open feedback, the
 * about screen and an on-demand update check.
 */
package com.calvario.appmarket.client.module.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;

public class SettingActivity extends TitleBarActivity implements android.view.View.OnClickListener{
	private RelativeLayout rl_download_max;
	private ListView areaListView;
	private RelativeLayout update;
	private RelativeLayout setting_about_layout;
	private ToggleButton togbuton_wifi_autoupdate,togbuton_after_download_autoinstall,togbuton_after_install_delapk,togbuton_nowiFiremind;
	private PreferencesUtils preferencesUtils;//缓存管理器
	private TextView tv_down_num,tv_version;
	/**
	 * The labels double as the download limit: list position p means a limit of p + 1.
	 */
	private final String[] areas = { "1", "2","3"};
	private RelativeLayout feedback;
	/**
	 * Hold the stored values only long enough to set the initial toggle state.
	 */
	private int value_togbuton_wifi_autoupdate,value_togbuton_nowiFiremind;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        tvTitle.setText(getString(R.string.mine_setting));
        layoutRightMenu.setVisibility(View.GONE);
    }
    
    @Override
    protected void initView() {
    	preferencesUtils = PreferencesUtils.getInstance();
    	setting_about_layout = (RelativeLayout)findViewById(R.id.setting_about_layout);
    	setting_about_layout.setOnClickListener(this);
    	togbuton_wifi_autoupdate = (ToggleButton)findViewById(R.id.togbuton_allow_BDDownload);
    	value_togbuton_wifi_autoupdate= preferencesUtils.getIntValue(mContext, "allow_BDDownload", 1);
    	// The checked state is set before the listener is attached, so restoring it does not write
    	// the preference back.
    	if(value_togbuton_wifi_autoupdate==1){
    		togbuton_wifi_autoupdate.setChecked(true);
    	}else{
    		togbuton_wifi_autoupdate.setChecked(false);
    	}
    	// Each change is saved at once with no confirm step; readers of "allow_BDDownload" see 1
    	// for on and 0 for off.
    	togbuton_wifi_autoupdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					saveValue("allow_BDDownload", 1);
				}else{
					saveValue("allow_BDDownload", 0);
				}
			}
		});
    
    	togbuton_nowiFiremind = (ToggleButton)findViewById(R.id.togbuton_nowiFiremind);
    	value_togbuton_nowiFiremind= preferencesUtils.getIntValue(mContext, "nowiFiremind", 1);
    	if(value_togbuton_nowiFiremind==1){
    		togbuton_nowiFiremind.setChecked(true);
    	}else{
    		togbuton_nowiFiremind.setChecked(false);
    	}
    	togbuton_nowiFiremind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					saveValue("nowiFiremind", 1);
				}else{
					saveValue("nowiFiremind", 0);
				}
			}
		});
    	
    	update = (RelativeLayout)findViewById(R.id.update);
    	tv_version = (TextView) findViewById(R.id.tv_version);
    	tv_version.setText("当前版本"+Util.getVersionName(mContext));
    	update.setOnClickListener(this);
    	rl_download_max = (RelativeLayout) findViewById(R.id.rl_download_max);
    	rl_download_max.setOnClickListener(this);
    	tv_down_num = (TextView) findViewById(R.id.tv_down_num);
    	// Shows the stored limit, or 3 when nothing has been saved yet.
    	tv_down_num.setText(preferencesUtils.getIntValue(mContext, "downloadmax", 3)+"");
    	feedback = (RelativeLayout) findViewById(R.id.feedback);
    	feedback.setOnClickListener(this);
	}
    /**
     * 保存数据
     * @param type
     * @param value
     */
    private void saveValue(String type,int value){
    	// All three settings on this screen are written through this one call with the same
    	// context and the shared PreferencesUtils instance.
    	preferencesUtils.saveSharedPreferences(mContext, type, value);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		case R.id.feedback:
			Util.startActivity(mContext, FeedBackActivity.class);
			break;
		case R.id.setting_about_layout:
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_download_max:
		    // The preselected item is the stored limit minus one, e.g. a saved 2 highlights "2" at
		    // index 1, and the default 3 checks index 2.
		    AlertDialog ad =new AlertDialog.Builder(this).setSingleChoiceItems(areas, preferencesUtils.getIntValue(mContext, "downloadmax", 3)-1, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Converts the index back to a limit, applies it to the running download
					// manager, then saves and displays it; the dialog closes on the first tap.
					mDownloadManager.setMax(which+1);
					saveValue("downloadmax", which+1);
					tv_down_num.setText((which+1)+"");
					dialog.dismiss();
				}}).create();
		     ad.show();
			break;
		case R.id.update:
			  UmengUpdateAgent.setDefault();
              // The listener is installed before forceUpdate so this check's result reaches it:
              // status 0 shows the update dialog, 1 shows a "no update" toast, and any other
              // status is ignored.
              UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                      @Override
                      public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
                          switch (updateStatus) {
                            case 0: // has update
                            	UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
                              break;
                            case 1: // has no update
                            	Toast.makeText(mContext, "当前为最新版本,无更新", Toast.LENGTH_SHORT).show();
                              break;
                          }
                      }
                  });
              UmengUpdateAgent.forceUpdate(mContext);
			break;
		default:
			break;
		}
	}
	/**
	 * The analytics agents get matching onResume and onPause calls so that each visit to the
	 * screen is paired.
	 */
	protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        MobclickAgent.onResume(this);
    };
    
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        MobclickAgent.onPause(this);
    };
}
