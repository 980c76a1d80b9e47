/*
 * Runs the login screen, offering account-and-password login, QQ login through the Tencent SDK and
 * Sina Weibo login through ShareSDK. Account login AES-encodes the password and calls accountLogin
 * on mManager. The QQ and Weibo flows first obtain a user id (QQ openid, Weibo user id) and then
 * send it through login(). Both requests pass this activity as observer, so the server reply
 * arrives in update(), which saves sid, sign and id to preferences on success. Every outcome is
 * then posted to handler, which closes the progress dialog and, on success, finishes the activity.
 */
package com.calvario.appmarket.client.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.alibaba.fastjson.JSON;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.QQLogininfo;
import com.calvario.appmarket.client.main.BaseActivity;
import com.calvario.appmarket.client.ui.CustomDialog;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.AccountLoginResponse;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.ThirdPartyLoginResponse;
import com.calvario.appmarket.util.AES;
import com.calvario.appmarket.util.MD5;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener {
	/**
	 * Message codes for handler; update() and onComplete() post them, and handleMessage branches
	 * on msg.what.
	 */
	private static final int LOGIN_FAIL = 2;
	private static final int ACCOUNT_LOGIN_SUCCESS = 1;
	private static final int SINA_WEIBO_LOGIN = 3;
	private static final int ACCOUNT_OR_PASSWORD_WRONG = 4;

	private Button login;
	private Button bt_register;
	private ImageButton bt_qq, bt_weibo;
	private EditText et_insure_number;
	private EditText et_password;
	private TextView tv_inputaccount;
	private LinearLayout layout_left_menu;
	private TextView tv_title, tv_right_menu;

	private LinearLayout ll_third_login, ll_account_login;
	// 腾讯
	private Tencent mTencent;
	/**
	 * One instance is passed both to mTencent.login and to the onActivityResult forwarding, so the
	 * QQ result reaches the same listener.
	 */
	private BaseUiListener listener;
	private PreferencesUtils preferencesUtils;
	public String vm;
	public String url = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		preferencesUtils = PreferencesUtils.getInstance();
		// Must run before ShareSDK.getPlatform is called in onClick for the Weibo button.
		ShareSDK.initSDK(this);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				this.getApplicationContext());// 传递申请的开放平台id

		listener = new BaseUiListener();
	}

	@Override
	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.mine_login));
		layout_left_menu = (LinearLayout) findViewById(R.id.layout_left_menu);
		layout_left_menu.setOnClickListener(this);
		tv_right_menu = (TextView) findViewById(R.id.tv_right_menu);
		// Removes the right menu's background; it gets no click listener, so it does nothing on
		// this screen.
		tv_right_menu.setBackgroundDrawable(null);
		et_insure_number = (EditText) findViewById(R.id.insure_number);
		et_password = (EditText) findViewById(R.id.et_password);
		login = (Button) findViewById(R.id.bt_ok);
		login.setOnClickListener(this);
		bt_register = (Button) findViewById(R.id.bt_register);
		bt_register.setOnClickListener(this);
		bt_qq = (ImageButton) findViewById(R.id.bt_qq);
		bt_qq.setOnClickListener(this);
		bt_weibo = (ImageButton) findViewById(R.id.bt_weibo);
		bt_weibo.setOnClickListener(this);
		tv_inputaccount = (TextView) findViewById(R.id.tv_inputaccount);
		tv_inputaccount.setOnClickListener(this);
		ll_third_login = (LinearLayout) findViewById(R.id.ll_third_login);
		ll_account_login = (LinearLayout) findViewById(R.id.ll_account_login);
	}

	/**
	 * Created during activity construction, so it is bound to that thread's Looper; posts from
	 * update() and the ShareSDK callback are handled there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by update() when the response is null or its errorCode is nonzero.
			case LOGIN_FAIL:
				CustomDialog.Builder.closeProgressDialog();
				Toast.makeText(mContext, "网络错误,请重试", Toast.LENGTH_LONG).show();
				break;
			case ACCOUNT_LOGIN_SUCCESS:
				CustomDialog.Builder.closeProgressDialog();

				LoginActivity.this.finish();
				break;
			// msg.obj holds the Weibo user id from onComplete; login() opens a new progress dialog
			// for the server request.
			case SINA_WEIBO_LOGIN:
				CustomDialog.Builder.closeProgressDialog();
				String userid = (String) msg.obj;
				login("weibo", userid);
				break;
			// The server's message was already toasted in update(), so only the dialog is closed
			// here.
			case ACCOUNT_OR_PASSWORD_WRONG:
				CustomDialog.Builder.closeProgressDialog();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		case R.id.bt_register:
			Util.startActivity(mContext, RegisterActivity.class);
			finish();
			break;
		case R.id.bt_ok:
			// The dialog is shown before input is checked; loginWithAccount closes it again when a
			// field is empty.
			CustomDialog.Builder.showProgressDialog(LoginActivity.this);
			loginWithAccount();
			break;
		case R.id.bt_qq:
			qqLogin();
			break;
		case R.id.bt_weibo:
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(weibo);
			break;
		case R.id.tv_inputaccount:
			Util.startActivity(mContext, AccountLoginActivity.class);
			finish();
			break;
		}
	}

	/**
	 * 账号登录
	 */
	private void loginWithAccount() {
		// Both fields are trimmed, so whitespace-only input counts as empty and is rejected.
		String password = et_password.getText().toString().trim();
		String account = et_insure_number.getText().toString().trim();
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			Toast.makeText(mContext, "请输入合法的用户名和密码", Toast.LENGTH_LONG)
					.show();
			CustomDialog.Builder.closeProgressDialog();
		} else {

			String code = "";
			try {
				code = AES.encode(password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns at once; the reply comes back through update() because this activity is
			// passed as the observer.
			mManager.accountLogin(mContext, "211", account, code,
					LoginActivity.this);
		}
	}

	/**
	 * authorize:获取授权 ，使用sso登录 false= SSO 不使用sso登录 ture
	 * 
	 * @param plat
	 */
	private void authorize(Platform plat) {
		if (plat != null) {
			plat.SSOSetting(false);
			// The listener is set before authorize() so the result reaches onComplete, onError or
			// onCancel below.
			plat.setPlatformActionListener(this);
			plat.authorize();
		}
	}

	/**
	 * 第三方账号登录
	 * 
	 * @param platname
	 *            平台名称
	 * @param userId
	 *            用户id
	 */
	private void login(final String platname, final String userId) {
		CustomDialog.Builder.showProgressDialog(LoginActivity.this);
		// Sends the platform name ("weibo" or "qq"), the platform user id and the device IMEI; the
		// reply arrives in update().
		mManager.thirdPartyLogin(mContext, "212", platname, userId,
				Util.getImei(mContext), LoginActivity.this);
		MLog.e("第三方登录请求执行" + platname);

	}

	@Override
	public void update(Observable o, BaseResponse response) {
		// A null response or nonzero errorCode means LOGIN_FAIL; a zero-error response of any type
		// other than the two below posts no message.
		if (response != null && response.errorCode == 0) {
			if (response instanceof AccountLoginResponse) {
				AccountLoginResponse r = (AccountLoginResponse) response;
				// Only the exact text "success" counts as logged in; any other msg is shown to the
				// user as the reason.
				if ("success".equals(r.getMsg())) {

					// 对sign进行md5加密
					String token = "";
					try {
						// The sign is the MD5 of id and token joined by "&", e.g. id "42" and
						// token "abc" hash "42&abc"; if MD5 is unavailable, "" is saved as sign.
						token = MD5.encryptMD5(r.getId() + "&" + r.getToken());
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					// 保存sid到sharepreferences
					preferencesUtils.saveSharedPreferences(LoginActivity.this,
							"sid", r.getSid());
					// 保存token到本地
					preferencesUtils.saveSharedPreferences(LoginActivity.this,
							"sign", token);
					// 保存id到本地
					preferencesUtils.saveSharedPreferences(LoginActivity.this,
							"id", r.getId());
					// Posted only after all three preference writes, so sid, sign and id are
					// stored before the activity finishes.
					handler.sendEmptyMessage(ACCOUNT_LOGIN_SUCCESS);
				} else {
					Toast.makeText(mContext, r.getMsg(), Toast.LENGTH_LONG)
							.show();
					// 登录失败
					handler.sendEmptyMessage(ACCOUNT_OR_PASSWORD_WRONG);

				}
			} else if (response instanceof ThirdPartyLoginResponse) {
				// Third-party replies are stored under the same keys as account logins, so later
				// code sees one login state.
				ThirdPartyLoginResponse r = (ThirdPartyLoginResponse) response;
				if ("success".equals(r.getMsg())) {
					MLog.e("test", "LOGINACTIVITY" + r.getMsg());
					Toast.makeText(mContext, "第三方登录成功", Toast.LENGTH_SHORT).show();
					// 对sign进行md5加密
					String token = "";
					try {
						token = MD5.encryptMD5(r.getId() + "&" + r.getToken());
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					// 保存sid到sharepreferences
					preferencesUtils.saveSharedPreferences(LoginActivity.this,
							"sid", r.getSid());
					// 保存token到本地
					preferencesUtils.saveSharedPreferences(LoginActivity.this,
							"sign", token);
					// 保存id到本地
					preferencesUtils.saveSharedPreferences(LoginActivity.this,
							"id", r.getId());
					handler.sendEmptyMessage(ACCOUNT_LOGIN_SUCCESS);
				} else {
					Toast.makeText(mContext, r.getMsg(), Toast.LENGTH_SHORT)
							.show();
					// 登录失败，关闭进度框
					handler.sendEmptyMessage(ACCOUNT_OR_PASSWORD_WRONG);
				}
			}
		} else {
			handler.sendEmptyMessage(LOGIN_FAIL);
		}
	}

	/**
	 * 授权取消时被调用
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
		MLog.e("test", "LoginActivity:ONCANCEL授权取消");
	}

	/**
	 * 授权成功时被调用
	 */
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> arg2) {
		MLog.e("test", "授权成功回调" + plat.getDb().getUserId());
		// The id comes from the platform's local database after authorization and is handed to
		// handler rather than used directly.
		String userid = plat.getDb().getUserId();
		Message msg = Message.obtain();
		msg.what = SINA_WEIBO_LOGIN;
		msg.obj = userid;
		handler.sendMessage(msg);
	}

	/**
	 * 授权失败时被调用
	 */
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		// Only logs; no progress dialog was opened for Weibo authorization, so there is nothing to
		// close.
		MLog.e("test",
				"LoginActivity:ONERROR授权错误" + arg2.getClass().getName());

	}

	/**
	 * QQ
	 */

	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object json) {
			// A null result shows a toast; an empty JSONObject is ignored silently; anything else
			// goes to doComplete.
			if (json == null) {
				Toast.makeText(mContext, "返回为空，登录失败", Toast.LENGTH_LONG)
						.show();
			} else {
				JSONObject jsonResponse = (JSONObject) json;
				if (jsonResponse != null && jsonResponse.length() == 0) {
				} else
					doComplete((JSONObject) json);

			}

		}

		protected void doComplete(JSONObject values) {
			// fastjson maps the response fields onto QQLogininfo; only the openid is used, as the
			// user id.
			QQLogininfo info = JSON.parseObject(values.toString(),
					QQLogininfo.class);
			login("qq", info.getOpenid());
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(mContext, "授权失败", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
		}
	}

	// 发起qq登陆请求
	public void qqLogin() {

		// Login starts only without a valid session; with one, tapping the button does nothing.
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", listener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the returned intent to the Tencent SDK so the listener's onComplete, onError or
		// onCancel fires.
		Tencent.onActivityResultData(requestCode, resultCode, data, listener);
		// For this request and result code pair, the data is also passed to handleResultData with
		// the same listener.
		if (requestCode == 10100) {
			if (resultCode == 10101) {
				Tencent.handleResultData(data, listener);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics agents are notified in onResume and onPause as a pair, so each can track
		// when the screen is visible.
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
