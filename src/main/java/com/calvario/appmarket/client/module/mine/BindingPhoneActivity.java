/*
 * Shows the signed-in user's bound phone number and opens ChangePhoneActivity to bind or change
 * it. Each onResume rereads the stored number and switches the screen between an unbound layout
 * and a bound one with a masked number; onClick later reads the same cached value to choose the
 * "changePhone" flag. The activity also acts as the observer for a logout request: the confirm
 * dialog sends it, clears the stored session keys, switches the main screen's tab and closes this
 * screen, while update receives the reply.
 */
package com.calvario.appmarket.client.module.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.module.dialog.DialogConfirm;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.ExitLoginResponse;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;

/**
 * 绑定手机
 * 
 *
 */
public class BindingPhoneActivity extends TitleBarActivity implements
		Observer {

	private TextView phoneTv;
	private TextView phone_pre;
	private TextView setBtn;

	private ImageView phoneImage;
	/**
	 * Filled only in onResume and read by onClick, so a click relies on onResume having run first.
	 */
	private String phone;
	private PreferencesUtils  mPreferencesUtils; 
	/**
	 * Holds this activity so the anonymous dialog listener can hand it to exitLogin as the reply
	 * observer.
	 */
	Observer mObserver;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		tvTitle.setText("绑定手机号");
		mObserver = this;
	}

	protected void initView() {

		phoneTv = (TextView) findViewById(R.id.phoneTv);
		phone_pre = (TextView) findViewById(R.id.phone_pre);
		setBtn = (TextView) findViewById(R.id.setBtn);
		phoneImage = (ImageView) findViewById(R.id.phoneImage);
		// Clicks on the button are routed to onClick below.
		setBtn.setOnClickListener(this);
		mPreferencesUtils = PreferencesUtils.getInstance(); 
	}

	@SuppressLint({ "ResourceAsColor", "NewApi" })
	@Override
	protected void onResume() {
		super.onResume();
		// Reread on every resume so that, after returning from ChangePhoneActivity, the screen
		// shows the newly bound number.
		phone = Util.getPfData(BindingPhoneActivity.this, "user_phone");
		if (phone.isEmpty()) {
			phoneTv.setVisibility(View.GONE);
			phone_pre.setText("当前未绑定手机号");
			setBtn.setBackground(getResources().getDrawable(R.drawable.button_orange_select));
			setBtn.setText("绑定手机号");
			setBtn.setTextColor(R.color.white);
			setBtn.setTextColor(getResources().getColor(R.color.white));
			phoneImage.setImageDrawable(getResources().getDrawable(
					R.drawable.phone_no));
		} else {
			phoneTv.setVisibility(View.VISIBLE);
			phone_pre.setText("当前绑定手机号为");
			// Keeps the first three and everything from index 7 on, e.g. "12345678901" becomes
			// "123****8901"; the value needs at least 7 characters for substring.
			String phone1 = phone.substring(0, 3);
			String phone2 = phone.substring(7, phone.length());
			phone1 = phone1 + "****" + phone2;
			phoneTv.setText(phone1);
			setBtn.setBackground(getResources().getDrawable(R.drawable.btn_report_frame));
			setBtn.setText("更换手机号");
			setBtn.setTextColor(getResources().getColor(R.color.gray));
			phoneImage.setImageDrawable(getResources().getDrawable(
					R.drawable.phone_ok));
		}
		TCAgent.onResume(BindingPhoneActivity.this);
		MobclickAgent.onResume(BindingPhoneActivity.this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setBtn:
			Bundle data = new Bundle();
			// An empty value or the literal "havenorecord" counts as no phone and sends
			// changePhone=false; anything else sends true so the next screen works in change mode.
			if (phone.isEmpty()||"havenorecord".equals(phone)) {
				data.putBoolean("changePhone", false);
				Util.startActivity(mContext, ChangePhoneActivity.class, data);
			} else {
				data.putBoolean("changePhone", true);
				Util.startActivity(mContext, ChangePhoneActivity.class, data);
			}
			break;
		// The title bar's left menu closes this screen.
		case R.id.layout_left_menu:
			this.finish();
			break;
		}
	}

	private void myShowDialog() {
		final DialogConfirm confirmDialog = new DialogConfirm(mContext, "确认退出登录?", "确定", "取消");
		confirmDialog.show();
		confirmDialog.setClicklistener(new DialogConfirm.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				String sid = Util.getPfData(mContext, "sid");
				String sign = Util.getPfData(mContext, "sign");
				// The logout request is sent with the stored sid and sign before they are
				// overwritten below, since clearing first would send empty values.
				mManager.exitLogin(mContext, "220", sid, sign, mObserver);
				mPreferencesUtils.saveSharedPreferences(mContext, "lacount", "");
				mPreferencesUtils.saveSharedPreferences(mContext, "user_name", "");
				// grade is reset to 1; every other cleared key is set to an empty string.
				mPreferencesUtils.saveSharedPreferences(mContext, "grade", 1);
				mPreferencesUtils.saveSharedPreferences(mContext, "user_phone", "");
				mPreferencesUtils.saveSharedPreferences(mContext, "sid", "");
				mPreferencesUtils.saveSharedPreferences(mContext, "id", "");
				mPreferencesUtils.saveSharedPreferences(mContext, "sign", "");
				confirmDialog.dismiss();
				((MainActivity) MainActivity.mContext).setCurrentTab(4);
				BindingPhoneActivity.this.finish();
				Toast.makeText(mContext, "成功退出登录", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void doCancel() {
				confirmDialog.dismiss();
			}
		});
	}

	@Override
	public void update(Observable arg0, BaseResponse response) {
		
		// Only a non-null reply with errorCode 0 counts as success; for an ExitLoginResponse the
		// message is read.
		if (null != response && 0 ==response.errorCode) {			
			if(response instanceof ExitLoginResponse){
				ExitLoginResponse exitLoginResponse=(ExitLoginResponse)response;
				exitLoginResponse.getMsg();
			}
			
		}else{
			int errorCode=response.errorCode;
		}
		
	
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics sessions opened in onResume.
		TCAgent.onPause(BindingPhoneActivity.this);
		MobclickAgent.onPause(BindingPhoneActivity.this);
	}
}
