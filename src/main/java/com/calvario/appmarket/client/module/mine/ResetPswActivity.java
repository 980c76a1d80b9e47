/*
 * Lets the user set a new password, which must be non-empty, typed the same twice and 6 to 16
 * characters long. A valid click first posts message 5 to show a progress dialog. submitPassWord
 * then encrypts the password with AES, signs id and token with MD5 and sends them through
 * mManager.resetPsw, with this activity as the observer. update maps the reply to one of three
 * message codes. handler closes the dialog, shows a toast and finishes the screen on success.
 */
package com.calvario.appmarket.client.module.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.ui.CustomDialog;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.ResetPswResponse;
import com.calvario.appmarket.util.AES;
import com.calvario.appmarket.util.MD5;
import com.calvario.appmarket.util.Util;

import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPswActivity extends TitleBarActivity implements android.view.View.OnClickListener {
	private TextView tv_title;
	private LinearLayout layout_left_menu;
	private TextView tv_right_menu;
	private EditText ed_number;
	private EditText et_code;
	private Button bt_ok;
	private String sid;
	private String token;
	private String authcodeid;
	private String id;
	private LinearLayout ll_useragrement;
	private TextView useragrement;
	private TextView privacy;
	private CheckBox cb_haveread;
	/**
	 * Message codes shared by update and handler; the progress dialog uses the literal 5, which
	 * must stay distinct from these three values.
	 */
	private final int APPLY_CODE_SUCCESS = 100;
	private final int APPLY_CODE_FAIL = 102;
	private final int LOGIN_FAIL = 101;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpsw);
	}
	@Override
	protected void initView() {
		// getExtras is dereferenced without a check, so this screen must be started with a Bundle;
		// with no extras the getString calls would throw a NullPointerException.
		Intent localIntent = getIntent();
		Bundle localBundle = localIntent.getExtras();
		sid = localBundle.getString("sid");
		token = localBundle.getString("token");
		id = localBundle.getString("id");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置密码");
		layout_left_menu = (LinearLayout) findViewById(R.id.layout_left_menu);
		ll_useragrement = (LinearLayout) findViewById(R.id.ll_useragrement);
		ll_useragrement.setVisibility(View.GONE);
		layout_left_menu.setOnClickListener(this);
		tv_right_menu = (TextView) findViewById(R.id.tv_right_menu);
		tv_right_menu.setBackgroundDrawable(null);
		useragrement = (TextView) findViewById(R.id.useragrement);
		useragrement.setOnClickListener(this);
		privacy = (TextView) findViewById(R.id.privacy);
		privacy.setOnClickListener(this);
		cb_haveread = (CheckBox) findViewById(R.id.cb_haveread);
		// Despite the names, ed_number holds the first password entry and et_code the
		// confirmation; onClick compares the two.
		ed_number = (EditText) findViewById(R.id.et_number);
		et_code = (EditText) findViewById(R.id.et_code);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);
	}

	/**
	 * 电话号码验证
	 * 
	 * @param str
	 * @return 验证通过返回true
	 */
	private boolean isPhone(String str) {
		// Accepts exactly 11 digits starting with 13, 15, 17 or 18, e.g. "13800000000" matches
		// while "14800000000" or any 10-digit string does not.
		Pattern p1 = Pattern.compile("^(13|15|17|18)\\d{9}$");
		Matcher m = p1.matcher(str);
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
			// Both entries are trimmed before any check, so leading or trailing spaces are never
			// submitted and an all-space entry counts as empty.
			String psw1=ed_number.getText().toString().trim();
			String psw2=et_code.getText().toString().trim();
			// The rules are tested in the order empty, mismatch, length, so only the first failing
			// rule produces a toast.
			if(psw1 != null && !psw1.isEmpty() && psw2 != null && !psw2.isEmpty()){
				if(psw1.equals(psw2)){
					if(isPsw(psw1)){
						// The dialog is requested before the request is started; handler closes it
						// for each of the three result codes that update can post.
						handler.sendEmptyMessage(5);
						submitPassWord(psw1);
					}else{
						Toast.makeText(this, "密码格式不对", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "两次输入的密码不相同，请重新输入", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.useragrement:
			Bundle bundle = new Bundle();
			// state 1 makes UserAgrementAndPrivacyActivity load the user agreement page; state 2
			// below loads the privacy page.
			bundle.putInt("state", 1);
			Util.startActivity(mContext, UserAgrementAndPrivacyActivity.class, bundle);
			break;
		case R.id.privacy:
			Bundle bundle1 = new Bundle();
			bundle1.putInt("state", 2);
			Util.startActivity(mContext, UserAgrementAndPrivacyActivity.class, bundle1);
			break;
		default:
			break;
		}
	}
	@SuppressLint("NewApi")
	private boolean isPsw(String str)
	{
		// Length is counted in chars: "abc123" (6) passes, while "abc12" (5) and any string of 17
		// or more fail; an empty string skips the block and stays false.
		boolean myinfo = false;
		if(!str.isEmpty()){
			int len = str.length();
			if (len < 6 || len > 16){
				myinfo=false;
			}else{
				myinfo=true;
			}
		}
		return myinfo;
	}
	private void submitPassWord(String psw) {
		String code = "";
		String phone = "";
		try {
			// Both encodings share one try block, so if the first call throws, code keeps its
			// empty default and the request is still sent with it.
			phone=AES.encode("");
			code = AES.encode(psw);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String sign = "";
		try {
			// The signature is the MD5 of id and token joined by "&", e.g. id "7" and token "abc"
			// sign the string "7&abc"; if MD5 is unavailable the empty sign is sent.
			sign = MD5.encryptMD5(id +"&" +token);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// The last argument registers this activity as the observer whose update method receives
		// the reply.
		mManager.resetPsw(mContext, "228", sid, sign, phone, code, this);
	}
	@Override
	public void update(Observable observable, BaseResponse response) {
		// A null response or a nonzero errorCode is reported as a network error through
		// LOGIN_FAIL.
		if (response == null || response.errorCode != 0) {
			handler.sendEmptyMessage(LOGIN_FAIL);
			return;
		}
		if(response instanceof ResetPswResponse){
			// Only the exact message "success" counts; anything else shows a retry toast here and
			// then closes the dialog through APPLY_CODE_FAIL.
			if ("success".equals(((ResetPswResponse)response).getMsg())) {
				handler.sendEmptyMessage(APPLY_CODE_SUCCESS);
			}else{
				Toast.makeText(mContext, "请求失败，请稍后尝试", Toast.LENGTH_LONG).show();
				handler.sendEmptyMessage(APPLY_CODE_FAIL);
			}
		}
	}
	
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * the main thread's looper and the UI work posted from update runs there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case APPLY_CODE_SUCCESS:
				CustomDialog.Builder.closeProgressDialog();
				Toast.makeText(ResetPswActivity.this, "设置密码成功", Toast.LENGTH_LONG).show();
				finish();
				break;
			case LOGIN_FAIL:
				CustomDialog.Builder.closeProgressDialog();
				Toast.makeText(ResetPswActivity.this, "网络异常", Toast.LENGTH_LONG).show();
				break;
			case APPLY_CODE_FAIL:
				CustomDialog.Builder.closeProgressDialog();
				break;
			case 5:
				CustomDialog.Builder.showProgressDialog(ResetPswActivity.this);
				break;
			default:
				break;
			} 
		}
	};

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
