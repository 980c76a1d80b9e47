/*
 * Runs the first step of phone registration. The user confirms a number, the app requests a
 * verification code for it, and then the user submits the code. On success, the returned auth code
 * id and the number are handed to InputPswActivity, and this screen closes. Button clicks and
 * server replies both post messages to handler, which runs the progress dialog, the 60-second
 * resend countdown on tv_getnum and the navigation. Replies arrive through update(), because this
 * activity is passed as the callback to both manager requests.
 */
package com.calvario.appmarket.client.module.mine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.RegisterResponse;
import com.calvario.appmarket.httpclient.response.RegisterVerifyResponse;
import com.calvario.appmarket.util.TimeCountUtil;
import com.calvario.appmarket.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends TitleBarActivity implements View.OnClickListener {

	private TextView tv_title;
	private LinearLayout layout_left_menu;
	private TextView tv_right_menu;
	private EditText ed_number;
	private EditText et_code;
	private Button bt_ok;
	private TextView tv_getnum;
	private String phoneNum;
	/**
	 * These three codes are above 1 to 6, the other what values the handler switches on, so they
	 * cannot collide with them.
	 */
	private final int APPLY_CODE_SUCCESS = 100;
	private final int LOGIN_FAIL = 101;
	private final int CODE_ERRO = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screeninsure_layout);
	}

	/**
	 * The reply reaches update() because this activity is passed as the callback; a success there
	 * posts APPLY_CODE_SUCCESS.
	 */
	protected void applyCode(String number) {
		mManager.register(mContext, "221", Util.getImei(mContext), number, "1",
				this);
	}

	@Override
	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("欢迎注册");
		layout_left_menu = (LinearLayout) findViewById(R.id.layout_left_menu);
		layout_left_menu.setOnClickListener(this);
		tv_right_menu = (TextView) findViewById(R.id.tv_right_menu);
		tv_right_menu.setBackgroundDrawable(null);
		ed_number = (EditText) findViewById(R.id.et_number);
		et_code = (EditText) findViewById(R.id.et_code);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);
		tv_getnum = (TextView) findViewById(R.id.tv_getnum);
		tv_getnum.setOnClickListener(this);
	}

	/**
	 * 判断用户是否输入手机号码
	 */
	private boolean isPhone(String inputText) {
		// Accepts exactly 11 digits starting with 13, 15, 17 or 18; a 10-digit string, or one
		// starting with 14, is rejected.
		Pattern p = Pattern
				.compile("^(13|15|17|18)\\d{9}$");
		Matcher m = p.matcher(inputText);
		return m.matches();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.layout_left_menu:
			this.finish();
			break;
		case R.id.bt_ok:
			String code = et_code.getText().toString();
			// Only emptiness is checked before sending; what 5 shows the progress dialog while the
			// verify request runs.
			if (code != null && !code.isEmpty()) {
				handler.sendEmptyMessage(5);
				verifyCode(code);
			} else {
				Toast.makeText(this, "请输入4位验证码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_getnum:
			// The number is kept in a field because the success step reads it later. It is
			// stored only once the code request is confirmed for it.
			String num = ed_number.getText().toString();
			if (num != null && !num.isEmpty()) {
				// The request is not sent here; showConfirm sends it with state 1 once the user
				// confirms.
				showConfirm(num, 1);
			} else {
				Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Uses the same callback path as applyCode; a success reply carries the auth code id used on
	 * the next screen.
	 */
	private void verifyCode(String code) {
		mManager.registerVerify(mContext, "222", Util.getImei(mContext), code,
				"1", this);
	}

	/**
	 * 确认发送对话框
	 */
	@SuppressLint("NewApi")
	private void showConfirm(final String num, final int state) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final AlertDialog dialog = builder.create();

		View view = getLayoutInflater().inflate(
				R.layout.dialog_message_screeninsure, null);
		TextView message = (TextView) view.findViewById(R.id.message);
		// state picks the wording: 1 for an SMS code and 2 for a voice call. Any other value
		// leaves the message text as the layout defines it.
		if (state == 1) {
			message.setText("我们将向如下号码：" + num + "发送验证码");
		} else if (state == 2) {
			message.setText("我们将向如下号码：" + num + "拨打语音电话，告知您验证码");
		}
		Button ok = (Button) view.findViewById(R.id.confirm);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm hands the state and the number to the handler as what and obj, so state
				// 1 becomes the send-code step.
				Message msg = Message.obtain();
				msg.what = state;
				msg.obj = num;
				handler.sendMessage(msg);
				dialog.dismiss();

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// setContentView comes after show() so that the inflated layout replaces the content the
		// dialog builds when it is first shown.
		dialog.show();
		dialog.setContentView(view);
	}

	@Override
	public void update(Observable observable, BaseResponse response) {

		// A null reply or a non-zero errorCode goes to LOGIN_FAIL, whatever the request was; only
		// error-free replies are told apart by their type.
		if (response != null && response.errorCode == 0) {
			if (response instanceof RegisterResponse) {
				RegisterResponse r = (RegisterResponse) response;
				if ("success".equals(r.getMsg())) {
					// 后台已接收，去发送短信，并等待用户输入验证码，执行onClick()

					handler.sendEmptyMessage(APPLY_CODE_SUCCESS);
				} else {
					// A blank server message falls back to a network-error toast; CODE_ERRO then
					// only closes the progress dialog.
					if(r.getMsg() != null && !TextUtils.isEmpty(r.getMsg())){
						Toast.makeText(mContext, r.getMsg(), Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
					}
					handler.sendEmptyMessage(CODE_ERRO);
				}
			} else if (response instanceof RegisterVerifyResponse) {

				RegisterVerifyResponse r = (RegisterVerifyResponse) response;
				if ("success".equals(r.getMsg())) {
					Message msg = Message.obtain();
					// Posted as what 6 with the auth code id, which the handler forwards together
					// with phoneNum.
					msg.obj = r.getAuthcodeid();
					msg.what = 6;
					handler.sendMessage(msg);
				} else {
					Toast.makeText(mContext, "验证失败，您输入的验证码错误",
							Toast.LENGTH_LONG).show();
					handler.sendEmptyMessage(CODE_ERRO);
				}
			}
		}else{
			handler.sendEmptyMessage(LOGIN_FAIL);
		}
	}

	/**
	 * Created on the activity's thread, so every case runs there and may touch views and dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int i = msg.what;
			switch (i) {
			case 1:
				String phone = (String) msg.obj;
				// Stored before the request is made; case 6 later reads it.
				phoneNum = phone;
				applyCode(phone);
				CustomDialog.Builder.showProgressDialog(RegisterActivity.this);
				break;
			case 2:
				// Only shows the progress dialog; no request is issued in this case.
				String number = (String) msg.obj;
				CustomDialog.Builder.showProgressDialog(RegisterActivity.this);
				break;
			// This case and APPLY_CODE_SUCCESS differ only in the countdown's last argument, 2
			// versus 1; both count down 60 000 ms in 1 000 ms ticks on tv_getnum.
			case 4:
				CustomDialog.Builder.closeProgressDialog();
				TimeCountUtil tcu = new TimeCountUtil(RegisterActivity.this,
						60 * 1000, 1000, tv_getnum, null, 2);
				tcu.start();
				Toast.makeText(RegisterActivity.this, "请求成功，请稍后输入收到的验证码",
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				CustomDialog.Builder.showProgressDialog(RegisterActivity.this);
				break;
			case 6:
				CustomDialog.Builder.closeProgressDialog();

				Toast.makeText(RegisterActivity.this, "验证成功", Toast.LENGTH_LONG)
						.show();
				String authcodeid = (String) msg.obj;
				Bundle date = new Bundle();
				date.putString("authcodeid", authcodeid);
				date.putString("phoneNum", phoneNum);
				// Both values go to InputPswActivity, and this screen finishes, so going back does
				// not return to it.
				Util.startActivity(mContext, InputPswActivity.class,date);
				RegisterActivity.this.finish();
				break;
			case APPLY_CODE_SUCCESS:
				CustomDialog.Builder.closeProgressDialog();
				TimeCountUtil tcu1 = new TimeCountUtil(RegisterActivity.this,
						60 * 1000, 1000, tv_getnum, null, 1);
				tcu1.start();
				Toast.makeText(RegisterActivity.this, "请求成功，请稍后输入收到的验证码",
						Toast.LENGTH_LONG).show();
				break;
			case LOGIN_FAIL:
				CustomDialog.Builder.closeProgressDialog();
				Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_LONG)
						.show();
				break;
			case CODE_ERRO:
				CustomDialog.Builder.closeProgressDialog();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics sessions opened here are paired with the calls in onPause.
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
