/*
 * Lets the user set a password by typing it twice after ticking the agreement box, then logs in
 * automatically with that password. It sends the AES-encoded password together with the authcodeid
 * from the launching intent. Server replies arrive in update, which saves login data and posts
 * message codes to handler. The handler shows or closes the progress dialog, shows toasts, and on
 * login success switches the main tab and closes the page. Between the submit and the automatic
 * login, the plain password is held in psw, and it is cleared when the password request fails.
 */
package com.calvario.appmarket.client.module.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.ui.CustomDialog;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.AccountLoginResponse;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.InputPassWordResponse;
import com.calvario.appmarket.util.AES;
import com.calvario.appmarket.util.MD5;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;

import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置密码页面
 */
public class InputPswActivity extends TitleBarActivity implements View.OnClickListener {
	private TextView tv_title,useragrement;
	private LinearLayout layout_left_menu;
	private TextView tv_right_menu;
	private PreferencesUtils preferencesUtils;
	/**确认密码按钮*/
	private Button bt_ok;
	private EditText ed_number,et_code;
	private String phoneNum;
	private String authcodeid;
	private String psw;//密码
	private TextView privacy;
	private CheckBox cb_haveread;
	/**
	 * Message codes posted to handler: update posts the result codes, and onClick posts the
	 * literal 5 to open the progress dialog before a request.
	 */
	private final int APPLY_CODE_SUCCESS = 100;//设置密码成功
	private final int LOGIN_FAIL = 101;//网络异常
	private final int APPLY_CODE_FAIL = 102;//密码设置失败(用于关闭弹出框)
	private static final int ACCOUNT_LOGIN_SUCCESS =1;
	
	
	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, so update
	 * only posts codes and leaves the dialog and tab work to this queue.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case APPLY_CODE_FAIL:
				CustomDialog.Builder.closeProgressDialog();
				break;
				
			case APPLY_CODE_SUCCESS:
				Toast.makeText(InputPswActivity.this, "设置密码成功,正在登录", Toast.LENGTH_LONG).show();
				// The progress dialog stays open here and is closed only when the login result
				// arrives.
				loginWithAccount(phoneNum, psw);
				break;
				
			case ACCOUNT_LOGIN_SUCCESS:
				CustomDialog.Builder.closeProgressDialog();
				Toast.makeText(mContext, "登录成功", Toast.LENGTH_LONG).show();
				((MainActivity)MainActivity.mContext).setCurrentTab(4);
				InputPswActivity.this.finish();
				break;
				
			case LOGIN_FAIL:
				CustomDialog.Builder.closeProgressDialog();
				Toast.makeText(InputPswActivity.this, "网络异常", Toast.LENGTH_LONG).show();
				break;
				
			case 5:
				//显示进度框
				CustomDialog.Builder.showProgressDialog(InputPswActivity.this);
				break;
				
			default:
				break;
			}
		}
	};
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inputpsw);
		preferencesUtils = PreferencesUtils.getInstance();
		
	}
	
	@Override
	protected void initView() {
		Intent intent =getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras, or bundle is null and these reads throw;
		// authcodeid and phoneNum are needed later by submitPassWord and loginWithAccount.
		authcodeid = bundle.getString("authcodeid");
		phoneNum = bundle.getString("phoneNum");
		MLog.e("authcodeid:"+authcodeid+"phoneNum:"+phoneNum);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("输入密码");
		
		layout_left_menu = (LinearLayout) findViewById(R.id.layout_left_menu);
		layout_left_menu.setOnClickListener(this);

		tv_right_menu = (TextView) findViewById(R.id.tv_right_menu);
		tv_right_menu.setBackgroundDrawable(null);
		useragrement = (TextView) findViewById(R.id.useragrement);
		useragrement.setOnClickListener(this);
		privacy = (TextView) findViewById(R.id.privacy);
		privacy.setOnClickListener(this);
		cb_haveread =(CheckBox) findViewById(R.id.cb_haveread);
		
		ed_number =(EditText) findViewById(R.id.et_number);
		et_code = (EditText) findViewById(R.id.et_code);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);
		
	}
	
	private boolean isPhone(String inputText) {
		// Matches exactly 11 digits starting with 13, 15, 17 or 18; for example "13812345678"
		// matches but "12812345678" does not.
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
		case R.id.bt_ok:		
			String pswagin = ed_number.getText().toString().trim();
			String code = et_code.getText().toString().trim();
			// The checks run in this order: agreement ticked, both fields non-empty, fields equal,
			// then length; only the first failing check shows a toast.
			boolean state = cb_haveread.isChecked();
			if (state) {		
				if ( pswagin== null || pswagin.isEmpty()||code==null||code.isEmpty()) {
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else if(pswagin.equals(code)){
					if(isPsw(pswagin)){
						// Opens the dialog through the handler before the request, so a later
						// APPLY_CODE_FAIL or LOGIN_FAIL can close it.
						handler.sendEmptyMessage(5);
						submitPassWord(pswagin);
					}else{
						Toast.makeText(this, "密码格式不对", Toast.LENGTH_SHORT).show();
				}
				}else{
					Toast.makeText(this, "两次输入的密码不相同，请重新输入", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "注册需要同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.useragrement:
			Bundle budle = new Bundle();
			// State 1 opens the user agreement and state 2 the privacy policy in the same
			// activity.
			budle.putInt("state", 1);
			Util.startActivity(mContext,
					UserAgrementAndPrivacyActivity.class, budle);
			break;
		case R.id.privacy:
			Bundle budle2 = new Bundle();
			budle2.putInt("state", 2);
			Util.startActivity(mContext,
					UserAgrementAndPrivacyActivity.class, budle2);
			break;	
		
		default:
			break;
		}
	}
	
	/**
	 * 判断输入的密码是否符合要求(长度6到16位)
	 * @param code
	 * @return
	 */
	@SuppressLint("NewApi")
private boolean isPsw(String code){
		boolean flag = false ;
		if(!code.isEmpty()){
			int length =code.length();
			// Counts characters of the trimmed text: "abc123" (6) passes, while "abcde" (5) and a
			// 17-character string fail.
			if(length>=6 && length<=16){
				flag =true;
			}
		}
		return flag;
		
	}
	
	private void submitPassWord(String password) {
		String transPsw = "";
		try {
			// If encoding throws, transPsw stays "" and the request is still sent with that value.
			transPsw = AES.encode(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Keeps the plain password so the APPLY_CODE_SUCCESS handler can log in with it.
		psw = password;
		// "223" is the request code passed to mManager, along with the device IMEI; the reply
		// comes back to update through this activity.
		mManager.inputPassWord(mContext, "223", Util.getImei(mContext),
				authcodeid, transPsw, this);
	}

	@Override
	public void update(Observable o, BaseResponse response) {
		// Both the password reply and the login reply pass through here, and each needs errorCode
		// 0 and msg "success" to count as success.
		if ( response != null && response.errorCode == 0) {
			if (response instanceof InputPassWordResponse) {//设置密码信息	
				InputPassWordResponse response1 = (InputPassWordResponse) response;
				String msg = response1.getMsg();
				if ("success".equals(msg)) {
					handler.sendEmptyMessage(APPLY_CODE_SUCCESS);
				} else {
					psw ="";
					Toast.makeText(mContext, "请求失败，请稍后尝试", Toast.LENGTH_LONG)
							.show();
					handler.sendEmptyMessage(APPLY_CODE_FAIL);
				}
			}else if(response instanceof AccountLoginResponse){//登录返回的信息
				AccountLoginResponse lr = (AccountLoginResponse) response;
				String msg = lr.getMsg();
				if (("success").equals(msg)) {//登录成功
					String sign ="";
					try {
						// Sign is the MD5 of id, "&", token; for id "7" and token "abc" it hashes
						// "7&abc", and it stays "" if MD5 is unavailable.
						sign = MD5.encryptMD5(lr.getId() + "&" + lr.getToken());
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					preferencesUtils.saveSharedPreferences(this,
							"sid",
							lr.getSid());
					preferencesUtils.saveSharedPreferences(this,
							"sign",
							sign);
					preferencesUtils.saveSharedPreferences(this,
							"id",
							lr.getId());
					//发送登录成功的消息去设置UI
					handler.sendEmptyMessage(ACCOUNT_LOGIN_SUCCESS);
				} else {
					Toast.makeText(mContext, lr.getMsg(), Toast.LENGTH_LONG)
							.show();
					handler.sendEmptyMessage(APPLY_CODE_FAIL);
				}
			}	
			

		} else {
			// A null reply or a non-zero errorCode on either request ends in the same network
			// error toast.
			handler.sendEmptyMessage(LOGIN_FAIL);
		}

	}
	
	private void loginWithAccount(String email, String password) {
		// The email parameter receives phoneNum; if either value is empty, the dialog left open
		// from the submit is closed here.
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
			Toast.makeText(mContext, "请输入合法的用户名和密码", Toast.LENGTH_LONG).show();
			CustomDialog.Builder.closeProgressDialog();
		} else {
			String transPsw = "";
			try {
				transPsw = AES.encode(password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// "211" is the login request code; its AccountLoginResponse is handled in update.
			mManager.accountLogin(mContext, "211", email, transPsw, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics sessions are opened here and closed in onPause, so both calls stay paired.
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
