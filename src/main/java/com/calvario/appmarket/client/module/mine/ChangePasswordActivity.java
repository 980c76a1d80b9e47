/*
 * Lets a signed-in user change the password: the old password and a new one entered twice are
 * checked locally, then both are AES-encoded and sent with the stored sid and sign through the
 * request manager, with this activity receiving the reply in update. Outcomes are posted as
 * message codes to a Handler that opens or closes the progress dialog, shows toasts and finishes
 * the screen. The handler also accepts a code whose payload is a FindPswVerifyResponse and
 * forwards its sid, token and id to ResetPswActivity.
 */
package com.calvario.appmarket.client.module.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.FindPswVerifyResponse;
import com.calvario.appmarket.httpclient.response.ResetPswResponse;
import com.calvario.appmarket.util.AES;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;

/**
 * 修改密码
 * 
 *
 */
public class ChangePasswordActivity extends TitleBarActivity implements
		View.OnClickListener {

	/**
	 * Handler codes 100, 101 and 102 come from these fields; the literal codes 5 and 6 are handled
	 * separately in handleMessage.
	 */
	private final int APPLY_CODE_SUCCESS = 100;
	private final int LOGIN_FAIL = APPLY_CODE_SUCCESS + 1;
	private final int CODE_ERRO = LOGIN_FAIL + 1;

	private EditText ed_number;
	private EditText et_code;
	private EditText et_code_confirmed;
	private Button bt_ok;

	private LinearLayout layout_left_menu;
	private TextView tv_title;
	private TextView tv_right_menu;
	private String imei;
	/**
	 * Created during construction, so this Handler is bound to the main thread's Looper and its
	 * toasts, dialog changes and finish calls run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CODE_ERRO:
				CustomDialog.Builder.closeProgressDialog();
				break;
			case APPLY_CODE_SUCCESS:
				CustomDialog.Builder.closeProgressDialog();
				Toast.makeText(ChangePasswordActivity.this, "修改密码成功", Toast.LENGTH_LONG).show();
				ChangePasswordActivity.this.finish();
				break;
			case LOGIN_FAIL:
				CustomDialog.Builder.closeProgressDialog();
				Toast.makeText(ChangePasswordActivity.this, "网络异常", Toast.LENGTH_LONG).show();
				break;
			// Code 5 opens the progress dialog; each of the other cases except default closes it.
			case 5:
				CustomDialog.Builder.showProgressDialog(ChangePasswordActivity.this);		
				break;			
			case 6:	
				CustomDialog.Builder.closeProgressDialog();
				Toast.makeText(ChangePasswordActivity.this, "验证成功", Toast.LENGTH_LONG).show();
				// msg.obj must be a FindPswVerifyResponse, otherwise this cast throws
				// ClassCastException.
				FindPswVerifyResponse r =(FindPswVerifyResponse) msg.obj;
				Bundle date =new Bundle();
				date.putString("sid", r.getSid());	
				date.putString("token", r.getToken());
				date.putString("id", r.getId());
				Util.startActivity(mContext, ResetPswActivity.class, date);
				ChangePasswordActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		imei = Util.getImei(mContext);
		
	}

	@Override
	protected void initView() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改密码");
		layout_left_menu = (LinearLayout) findViewById(R.id.layout_left_menu);
		layout_left_menu.setOnClickListener(this);
		tv_right_menu = (TextView) findViewById(R.id.tv_right_menu);
		// Removes the right menu's background.
		tv_right_menu.setBackgroundDrawable(null);

		ed_number = (EditText) findViewById(R.id.et_number);
		et_code = (EditText) findViewById(R.id.et_code);
		et_code_confirmed = (EditText) findViewById(R.id.et_code_confirmed);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		String oldpsw;
		String psw1;
		String psw2;
		switch (v.getId()) {
		case R.id.layout_left_menu:
			this.finish();
			break;

		case R.id.bt_ok:
			oldpsw = ed_number.getText().toString().trim();
			psw1 = et_code.getText().toString().trim();
			psw2 = et_code_confirmed.getText().toString().trim();
			// Checks run in order: any empty field, then mismatch, then length; after trim, input
			// made only of spaces counts as empty.
			if (psw1 == null || psw1.isEmpty() || psw2 == null
					|| psw2.isEmpty() || oldpsw == null || oldpsw.isEmpty()) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (psw1.equals(psw2)) {
					if (isPsw(psw1)) {
						// The progress dialog is requested before the network call so that any
						// reply code can close it.
						handler.sendEmptyMessage(5);
						submitPassWord(oldpsw,psw1);
					} else {
						Toast.makeText(this, "密码格式不对", Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(this, "两次输入的密码不相同，请重新输入",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}


	@SuppressLint("NewApi")
	private boolean isPsw(String code) {
		boolean result = false;
		if (!code.isEmpty()) {
			int length = code.length();
			result = length >= 6&&length<=16 ? true : false;
		}
		return result;
	}
	


	private void submitPassWord( String oldpwd, String newpwd) {
		PreferencesUtils  preferencesUtils = PreferencesUtils.getInstance();
		String sid = preferencesUtils.getStringValue(mContext, "sid",
				"");
		String sign = preferencesUtils.getStringValue(mContext, "sign",
				"");
		// If encoding throws, the stack trace is printed and whatever values these variables hold
		// at that point are sent.
		String oldcode="",newcode="";
		try {
			oldcode=AES.encode(oldpwd);
			newcode=AES.encode(newpwd);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		// Passes request code "214" unchanged and this activity as the observer whose update gets
		// the reply.
		mManager.resetPsw(mContext, "214", sid, sign, oldcode, newcode, this);
	
	}

	
	@Override
	public void update(Observable arg0, BaseResponse response) {
		if (null != response && 0 ==response.errorCode) {			
			if(response instanceof ResetPswResponse){
				ResetPswResponse r =(ResetPswResponse)response;
				// Success needs errorCode 0 and a message exactly equal to "success", which posts
				// 100; any other message is shown as a toast and CODE_ERRO closes the dialog.
				if("success".equals(r.getMsg())){
					handler.sendEmptyMessage(100);
				}else{
					Toast.makeText(mContext,r.getMsg(), Toast.LENGTH_LONG).show();
					handler.sendEmptyMessage(CODE_ERRO);
				}				
			}				
		}else{
			// A null reply or a non-zero errorCode posts LOGIN_FAIL, which shows the network-error
			// toast.
			handler.sendEmptyMessage(LOGIN_FAIL);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics sessions that onPause ends.
		TCAgent.onResume(ChangePasswordActivity.this);
		MobclickAgent.onResume(ChangePasswordActivity.this);

	}

	@Override
	protected void onPause() {
		super.onPause();	
		TCAgent.onPause(ChangePasswordActivity.this);
		MobclickAgent.onPause(ChangePasswordActivity.this);
	}

}
