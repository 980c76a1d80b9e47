/*
 * Shows the about screen: the title, two link-styled lines for phone and website, and the
 * installed version name. Taps on the back area finish the screen, taps on the phone line open the
 * dialer with a fixed number, and taps on the website line open a browser. update receives server
 * responses as an observer and keeps the update version, message and URL from a successful
 * AppUpdateResponse. onResume and onPause forward the lifecycle to two analytics agents.
 */
package com.calvario.appmarket.client.module.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.BaseActivity;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.AppUpdateResponse;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.util.Util;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout layout_left_menu;
	private TextView tv_title;
	private TextView tv_right_menu;
	private TextView btn_AirlinesPhone;
	private TextView btn_officialWebsite;
	private TextView btn_Airlinesemail, btn_update, versionName_text;// 邮箱，升级及版本号
	private int versionCode;
	private AppUpdateResponse appUpdateResponse;
	public String vm;
	private int dversion;
	public String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.mine_about));
		layout_left_menu = (LinearLayout) findViewById(R.id.layout_left_menu);
		layout_left_menu.setOnClickListener(this);
		tv_right_menu = (TextView) findViewById(R.id.tv_right_menu);
		tv_right_menu.setBackgroundDrawable(null);
		btn_AirlinesPhone = (TextView) findViewById(R.id.btn_AirlinesPhone);
		// The first five characters stay plain and the rest is wrapped in a blue font tag; a
		// string shorter than five characters makes substring throw
		// StringIndexOutOfBoundsException.
		btn_AirlinesPhone.setText(Html.fromHtml(getString(R.string.text_AirlinesPhone).substring(0, 5)+"<font color =#0000FF >"+getString(R.string.text_AirlinesPhone).substring(5)+"</font>"));
		btn_AirlinesPhone.setOnClickListener(this);
		btn_officialWebsite = (TextView) findViewById(R.id.btn_officialWebsite);
		btn_officialWebsite.setText(Html.fromHtml(getString(R.string.text_officialWebsite).substring(0, 5)+"<font color =#0000FF >"+getString(R.string.text_officialWebsite).substring(5)+"</font>"));
		btn_officialWebsite.setOnClickListener(this);
		versionName_text=(TextView) findViewById(R.id.versionName_text);
		// The shown text is a fixed prefix, then "V", the version name, and " Build".
		versionName_text.setText("版本号：V"+Util.getVersionName(mContext)+" Build");
	}

	private void initData() {

		// Registers this activity as the listener, so the reply arrives in update.
		mManager.appupdate(this, "138", Util.getImei(this), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		case R.id.btn_AirlinesPhone:
			// DIAL only opens the dialer with the number filled in and does not place the call
			// itself.
			Intent phoneintent=new Intent("android.intent.action.DIAL",Uri.parse("tel:4000000000"));
			phoneintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(phoneintent);
			break;
		case R.id.btn_officialWebsite:
			Uri uri = Uri.parse("http://www.appmarket.example");
			Intent webintent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(webintent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void update(Observable o, BaseResponse response) {
		// The superclass handles the response first; fields are set only for a non-null
		// AppUpdateResponse whose errorCode is 0.
		super.update(o, response);
		if (response != null) {
			if (response.errorCode == 0) {
				if (response instanceof AppUpdateResponse) {
					appUpdateResponse = (AppUpdateResponse) response;
					dversion = appUpdateResponse.dversion;
					System.out.println("R.msg=" + appUpdateResponse.dversion);
					System.out.println("r.url=" + appUpdateResponse.url);
					vm = appUpdateResponse.vm;
					url = appUpdateResponse.url;
				}
			}
		}
	}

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
}
