/*
 * Displays one HTML page bundled in the app's assets in a WebView, chosen by the int "state"
 * extra: 1 for the user agreement, 2 for privacy and 3 for level and reward rules, each with a
 * matching title. The back area finishes the screen.
 */
package com.calvario.appmarket.client.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.BaseActivity;

public class UserAgrementAndPrivacyActivity extends BaseActivity implements android.view.View.OnClickListener {

	private TextView tv_title;
	private LinearLayout layout_left_menu;
	private TextView tv_right_menu;
	private WebView wb_info;
	private int state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useragrementandprivacy);
	}

	@Override
	protected void initView() {
		Intent localIntent = getIntent();
		Bundle bundle = localIntent.getExtras();
		// Without extras, finish is requested but setup still runs; state stays 0, so no page
		// loads and the default title remains.
		if(bundle != null){
			state = bundle.getInt("state");
		}else{
			finish();
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		// This default title is replaced only when state is 1, 2 or 3.
		tv_title.setText(getString(R.string.mine_about));
		layout_left_menu = (LinearLayout) findViewById(R.id.layout_left_menu);
		layout_left_menu.setOnClickListener(this);
		tv_right_menu = (TextView) findViewById(R.id.tv_right_menu);
		tv_right_menu.setBackgroundDrawable(null);
		wb_info = (WebView) findViewById(R.id.wb_info);
		if(state == 1){
			wb_info.loadUrl("file:///android_asset/useragrement.htm");
			tv_title.setText("用户协议");
		}else if(state == 2){
			wb_info.loadUrl("file:///android_asset/privacy.htm");
			tv_title.setText("隐私政策");
		}else if(state == 3){
			wb_info.loadUrl("file:///android_asset/level.html");
			tv_title.setText("等级及奖励说明");
		}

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
