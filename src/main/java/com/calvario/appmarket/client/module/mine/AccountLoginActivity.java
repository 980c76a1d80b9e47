/*
 * Logs a user in with an account and password. Tapping OK first shows a progress dialog, then
 * loginWithAccount checks the input, AES-encodes the password and sends the request with this
 * activity as the listener. update gets the reply. On success it stores sid, an MD5 sign and id in
 * preferences, and on failure it shows a message. Each outcome then posts a code to the handler,
 * which closes the dialog and may finish the screen. The dialog is shown before the request is
 * sent and is closed again on every path shown: the early return, a failure, a wrong password and
 * a success.
 */
package com.calvario.appmarket.client.module.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.ui.CustomDialog;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.AccountLoginResponse;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.GetDoTaskResponse;
import com.calvario.appmarket.util.AES;
import com.calvario.appmarket.util.MD5;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;

import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountLoginActivity extends TitleBarActivity  implements
		View.OnClickListener{
	/**
	 * Message codes shared by update and the handler: 101 for a failed or missing response, 1 for
	 * success and 4 for a rejected login. Code 5 reopens the dialog.
	 */
	private final int LOGIN_FAIL=101;
	private LinearLayout layout_left_menu;
	private TextView tv_title;
	private TextView tv_right_menu;
	private Button bt_ok, bt_register;
	private TextView tv_thirdpartlogin,tv_findpsw;
	private EditText et_psw;// 密码
	private String authcodeid;
	private PreferencesUtils preferencesUtils;
	private EditText ed_account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountlogin);
		preferencesUtils=PreferencesUtils.getInstance();
	}

	@Override
	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("请输入应用市场帐号");
		layout_left_menu = (LinearLayout) findViewById(R.id.layout_left_menu);
		layout_left_menu.setOnClickListener(this);
		tv_right_menu = (TextView) findViewById(R.id.tv_right_menu);
		tv_right_menu.setBackgroundDrawable(null);
		

		
		tv_thirdpartlogin = (TextView) findViewById(R.id.tv_thirdpartlogin);
		tv_thirdpartlogin.setOnClickListener(this);
		ed_account = (EditText) findViewById(R.id.et_number);
		et_psw = (EditText) findViewById(R.id.et_code);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);
		bt_register = (Button) findViewById(R.id.bt_register);
		bt_register.setOnClickListener(this);
		tv_findpsw=(TextView) findViewById(R.id.tv_findpsw);
		tv_findpsw.setOnClickListener(this);
	}
	/**
	 * 检测电话号码是否合法
	 */
	private boolean isPhone(String inputText) {
		// Accepts exactly eleven digits whose first two digits are 13, 15, 17 or 18; a ten-digit
		// number or one starting with 12 fails.
		Pattern p = Pattern.compile("^(13|15|17|18)\\d{9}$");
		Matcher m = p.matcher(inputText);
		return m.matches();
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		case R.id.tv_findpsw:
			Util.startActivity(mContext, FindPswActivity.class);
			break;
		case R.id.bt_register:
			//执行注册
			Util.startActivity(mContext, RegisterActivity.class);
			// The login screen closes after opening registration, so going back from registration
			// skips this screen.
			finish();
			break;
		case R.id.bt_ok:
			// The dialog must be open before loginWithAccount runs, because every path inside it
			// or in update closes it.
			CustomDialog.Builder.showProgressDialog(this);
			loginWithAccount();
			break;
		case R.id.tv_thirdpartlogin:
			finish();
			Util.startRightActivity(mContext, LoginActivity.class);
			break;
		default:
			break;
		}
	}
	
	private void loginWithAccount() {
		String password=et_psw.getText().toString().trim();
		String account=ed_account.getText().toString().trim();
		// The values are trimmed, so input made only of spaces counts as empty and the request is
		// never sent.
		if (TextUtils.isEmpty(account)||TextUtils.isEmpty(password)) { //账户或密码为空
			Toast.makeText(mContext, "请输入合法的用户名和密码", Toast.LENGTH_LONG).show();
			CustomDialog.Builder.closeProgressDialog();
			return;
		}
		String pwdAES = "";
		// Encoding exceptions are printed and not rethrown, so the request below is sent in any
		// case.
		try {
			pwdAES = AES.encode(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply is delivered to update because this activity is passed as the observer.
		mManager.accountLogin(mContext, "211", account, pwdAES, this);
		
	}

	@SuppressLint("NewApi")
	@Override
	public void update(Observable o, BaseResponse response) {
		// A null response or a nonzero errorCode goes to LOGIN_FAIL, which closes the dialog and
		// shows the network error toast.
		if (response != null && response.errorCode==0) {
			if (response instanceof AccountLoginResponse) {   //登陆
				AccountLoginResponse r = (AccountLoginResponse) response;
				// Only an exact "success" message counts as a login; any other message, null
				// included, takes the rejected path.
				if ("success".equals(r.getMsg())) {
					String token= "";
					try {
						// The sign is the MD5 of id, "&" and token joined; for id 7 and token abc
						// the input is "7&abc". If MD5 is missing, the empty string is stored.
						token = MD5.encryptMD5(r.getId()+"&"+r.getToken());
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					// Session values are saved under the keys sid, sign and id, which other
					// screens can read from the same preferences.
					preferencesUtils.saveSharedPreferences(this, "sid", r.getSid());
					preferencesUtils.saveSharedPreferences(this, "sign", token);
					preferencesUtils.saveSharedPreferences(this, "id", r.getId());
					handler.sendEmptyMessage(ACCOUNT_LOGIN_SUCCESS);
				}else {
					// Shows the server's message when it is non-empty, otherwise a generic network
					// error, then closes the dialog through the handler.
					if (r.getMsg()!=null&&!TextUtils.isEmpty(r.getMsg())) {
						Toast.makeText(mContext, r.getMsg(), Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
					}
					handler.sendEmptyMessage(ACCOUNT_OR_PASSWORD_WRONG);
				}
			}else if(response instanceof GetDoTaskResponse){
				GetDoTaskResponse dotask=(GetDoTaskResponse) response;
				// Task replies only show a toast when mycode is 0 and the message is non-empty,
				// and "sign error" is logged without a toast.
				if (dotask.getMycode() == 0&&dotask.getMsg()!=null&&!dotask.getMsg().isEmpty()) {
					
					if (!"sign error".equals(dotask.getMsg())) {
						Toast.makeText(mContext, dotask.getMsg()+"", Toast.LENGTH_SHORT).show();
					}
					MLog.e("GAME======","做任务--------------------"+dotask.getMsg());
				}
			}

		}else {
			handler.sendEmptyMessage(LOGIN_FAIL);
		}
		
	}
	
	private final static int ACCOUNT_LOGIN_SUCCESS=1;
	private final static int ACCOUNT_OR_PASSWORD_WRONG=4;
	/**
	 * Messages run on the looper of the thread that created the activity, so the dialog and the
	 * toasts are handled there.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_FAIL:
				CustomDialog.Builder.closeProgressDialog();
				Toast.makeText(AccountLoginActivity.this, "网络异常", Toast.LENGTH_LONG).show();
				break;		
			case ACCOUNT_LOGIN_SUCCESS:
				CustomDialog.Builder.closeProgressDialog();
				Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case ACCOUNT_OR_PASSWORD_WRONG:
				CustomDialog.Builder.closeProgressDialog();
				break;
			// Code 5 shows the dialog and then falls through to default, which does nothing more.
			case 5:
				CustomDialog.Builder.showProgressDialog(AccountLoginActivity.this);
			default:
				break;
			}
		};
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
}
