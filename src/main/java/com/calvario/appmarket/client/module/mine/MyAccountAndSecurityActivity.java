/*
 * Shows the signed-in user's account and security screen: a masked bound phone number or a red
 * prompt to bind one, links to phone binding and password change, and a logout action. onResume
 * reloads the stored phone into a field that onClick later checks, so password change is offered
 * only once a phone is bound. Logout, confirmed through a dialog, requests a server logout, blanks
 * the stored session and profile keys, and returns RESULT_OK with a "Personal" flag before
 * finishing. Both analytics SDKs get matching resume and pause calls.
 */
package com.calvario.appmarket.client.module.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.module.dialog.DialogConfirm;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.ExitLoginResponse;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;

public class MyAccountAndSecurityActivity extends TitleBarActivity implements
		Observer {
	private RelativeLayout binding_phone_layout;
	private RelativeLayout modification_psw_layout;
	private TextView user_phone;
	private TextView exit;
	/**
	 * Stored bound phone number as last read in onResume; an empty value means no phone is bound.
	 */
	private String phone;
	private PreferencesUtils mPreferencesUtils;
	/**
	 * Holds this activity as an Observer so replies can be routed to update.
	 */
	Observer mObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_and_security);
		tvTitle.setText("账号与安全");
		mObserver = this;
	}

	@Override
	protected void initView() {
		binding_phone_layout = (RelativeLayout) findViewById(R.id.binding_phone_layout);
		modification_psw_layout = (RelativeLayout) findViewById(R.id.modification_psw_layout);
		exit = (TextView) findViewById(R.id.exit);
		user_phone = (TextView) findViewById(R.id.user_phone);
		binding_phone_layout.setOnClickListener(this);
		modification_psw_layout.setOnClickListener(this);
		exit.setOnClickListener(this);
		mPreferencesUtils = PreferencesUtils.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, not only in onCreate, so returning from BindingPhoneActivity
		// refreshes both the label and the password-change check in onClick.
		phone = Util.getPfData(this, "user_phone");
		if (phone.isEmpty()) {
			user_phone.setTextColor(getResources().getColor(R.color.app_desc_red));
			user_phone.setText("绑定手机号有惊喜");
		} else {
			user_phone.setTextColor(getResources().getColor(R.color.gray));
			// Mask the middle digits of the bound phone number
			String phone1 = "";
			// For a stored value "12345678901", substring(0, 3) gives "123", then "****" is
			// appended, then substring(7) adds "8901", showing "123****8901".
			phone1 = phone.substring(0, 3);
			phone1 = phone1 + "****";
			phone1 = phone1 + phone.substring(7, phone.length());
			user_phone.setText(phone1);
		}
		// Each analytics SDK is told of the resume here and of the pause in onPause, so both calls
		// stay paired.
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left title-bar menu closes the screen, the same as going back.
		case R.id.layout_left_menu:
			finish();
			break;
		case R.id.binding_phone_layout:
			Util.startActivity(mContext, BindingPhoneActivity.class);
			break;
		case R.id.modification_psw_layout:
			// Changing the password needs a bound phone, so without one the user is first asked to
			// bind.
			if (phone.isEmpty()) {
				hintdialog();
			} else {
				Util.startActivity(mContext, ChangePasswordActivity.class);
			}
			break;
		case R.id.exit:
			myShowDialog();
			break;
		default:
			break;
		}
	}

	private void hintdialog() {
		final DialogConfirm confirmDialog = new DialogConfirm(mContext,
				"请您先绑定手机号?", "确定", "取消");
		confirmDialog.show();
		// The listener is attached after show(); a click before this line would not be handled.
		confirmDialog
				.setClicklistener(new DialogConfirm.ClickListenerInterface() {
					@Override
					public void doConfirm() {
						Util.startActivity(mContext,
								BindingPhoneActivity.class);
						confirmDialog.dismiss();
					}

					@Override
					public void doCancel() {
						confirmDialog.dismiss();
					}
				});
	}

	private void myShowDialog() {
		final DialogConfirm confirmDialog = new DialogConfirm(mContext,
				"确认退出登录?", "确定", "取消");
		confirmDialog.show();
		confirmDialog
				.setClicklistener(new DialogConfirm.ClickListenerInterface() {
					@Override
					public void doConfirm() {
						// Both values are read before the keys are blanked below; after that they
						// would be empty and no server logout would be sent.
						String sid = Util.getPfData(mContext, "sid");
						String sign = Util.getPfData(mContext, "sign");
						// The server logout is sent only when both sign and sid are non-empty. It
						// must run before they are cleared below, since it reads them. No observer is
						// given: this screen finishes at once, and its onDestroy would cancel a request
						// of its own. The reply is not needed.
						if (sign != null && sign.isEmpty() == false) {
							if (sid != null && sid.isEmpty() == false) {
								mManager.exitLogin(mContext,
										"220", sid,
										sign, null);
							}
						}

						// Blanking these keys ends the local session: onResume on this or another
						// screen then sees no phone and shows the bind prompt.
						mPreferencesUtils
								.saveSharedPreferences(mContext, "lacount", "");
						mPreferencesUtils.saveSharedPreferences(mContext,
								"user_name", "");
						// grade is read as an int (getIntValue), so it goes back to level 1
						mPreferencesUtils.saveSharedPreferences(mContext,
								"grade", 1);
						mPreferencesUtils.saveSharedPreferences(mContext,
								"user_phone", "");
						mPreferencesUtils.saveSharedPreferences(mContext,
								"sid", "");
						mPreferencesUtils
								.saveSharedPreferences(mContext, "id", "");
						mPreferencesUtils.saveSharedPreferences(mContext,
								"sign", "");
						// Tells the calling screen, through RESULT_OK and the "Personal" extra,
						// that the user logged out so it can refresh its view.
						Intent intent = new Intent();
						intent.putExtra("Personal", true);
						setResult(RESULT_OK, intent);
						Toast.makeText(mContext, "成功退出登录", Toast.LENGTH_SHORT)
								.show();
						// The dialog is dismissed after finish() is called, while this activity's
						// context is still valid.
						finish();
						confirmDialog.dismiss();
					}

					@Override
					public void doCancel() {
						confirmDialog.dismiss();
					}
				});
	}

	@Override
	public void update(Observable observable, BaseResponse response) {
		// A null reply is treated as a failure with error code -1, and a non-zero errorCode is
		// taken from the reply. Only a reply with errorCode 0 reaches the ExitLoginResponse check.
		if (response == null || response.errorCode != 0) {
			int errorCode = -1;
			if (response != null)
				errorCode = response.errorCode;
		} else {
			if (response instanceof ExitLoginResponse) {
				ExitLoginResponse resp = (ExitLoginResponse) response;
			}
		}
	}

}
