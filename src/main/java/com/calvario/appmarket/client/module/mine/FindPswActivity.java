/*
 * Runs a two-step password recovery: first request a code for an entered phone number or email,
 * then verify the code the user types. Tapping tv_getnum opens a confirmation dialog, and its OK
 * button posts a message to handler. handler then calls applyCode with "215" and shows a progress
 * dialog. bt_ok shows progress and calls verifyCode with "216". Server replies arrive in update,
 * which turns them into handler messages that close the progress dialog and start a 60-second
 * countdown on tv_getnum. After a successful verification, handler instead hands sid, token and id
 * to ResetPswActivity and finishes this screen.
 */
package com.calvario.appmarket.client.module.mine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import com.calvario.appmarket.httpclient.response.FindPswResponse;
import com.calvario.appmarket.httpclient.response.FindPswVerifyResponse;
import com.calvario.appmarket.util.TimeCountUtil;
import com.calvario.appmarket.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPswActivity extends TitleBarActivity implements
		View.OnClickListener {
	private EditText ed_number, et_code;
	private TextView tv_getnum;
	private LinearLayout layout_left_menu;
	private TextView tv_title, tv_right_menu;
	private String imei;
	private Button bt_ok;

	/**
	 * These message codes share handler's switch with the literal codes 1, 2, 4, 5 and 6, so new
	 * values must not collide with those.
	 */
	private final int APPLY_CODE_SUCCESS = 100;
	private final int LOGIN_FAIL = 101;
	private final int CODE_ERRO = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpsw);
		// The IMEI is read once here and reused by both applyCode and verifyCode.
		imei = Util.getImei(mContext);
	}

	protected void applyCode(String contact) {
		mManager.findPsw(mContext, "215", imei, contact, this);
	}

	@Override
	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("找回密码");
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
	 * Accepts exactly 11 digits starting with 13, 15, 17 or 18. For example, "13800000000"
	 * matches, while a number starting with 14, or one only 10 digits long, does not.
	 */
	private boolean isPhone(String inputText) {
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
			String code = et_code.getText().toString();
			// Any non-empty code is sent; the four-digit hint appears only for empty input.
			// Message 5 shows the progress dialog before the request goes out.
			if (code != null && !code.isEmpty()) {
				handler.sendEmptyMessage(5);
				verifyCode(code);
			} else {
				Toast.makeText(this, "请输入4位验证码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_getnum:
			String num = ed_number.getText().toString();
			// Any non-empty text is accepted as the target; state 1 asks the dialog to word it as
			// a text-message send.
			if (num != null && !num.isEmpty()) {
				showConfirm(num, 1);
			} else {
				Toast.makeText(this, "请输入手机号或者邮箱地址", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void verifyCode(String code) {
		mManager.findPswVerify(mContext, "216", imei, code, "2", this);
	}

	@SuppressLint("NewApi")
	private void showConfirm(final String num, final int state) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View view = getLayoutInflater().inflate(
				R.layout.dialog_message_screeninsure, null);
		TextView message = (TextView) view.findViewById(R.id.message);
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
		// The custom view is set after show, so it replaces the default layout that AlertDialog
		// installs when it is first shown.
		dialog.show();
		dialog.setContentView(view);

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 获取验证码
				String num = (String) msg.obj;
				applyCode(num);
				CustomDialog.Builder.showProgressDialog(FindPswActivity.this);
				break;
			case 2:// 点击语音获取验证码
				// Case 2 reads the number but, in this handler, only shows the progress dialog.
				String obj = (String) msg.obj;
				CustomDialog.Builder.showProgressDialog(FindPswActivity.this);
				break;
			case 4:// 成功

				CustomDialog.Builder.closeProgressDialog();

				// Counts down 60000 ms in 1000 ms ticks on tv_getnum. The final argument is 2 here
				// and 1 in the APPLY_CODE_SUCCESS branch.
				TimeCountUtil tcu1 = new TimeCountUtil(FindPswActivity.this, 60000L,
						1000L, tv_getnum, null, 2);
				tcu1.start();
				Toast.makeText(FindPswActivity.this, "请求成功，请稍后输入收到的验证码",
						Toast.LENGTH_LONG).show();
				break;
			case 5:// 验证中
				CustomDialog.Builder.showProgressDialog(FindPswActivity.this);
				break;
			case 6:// 验证成功

				CustomDialog.Builder.closeProgressDialog();
				Toast.makeText(FindPswActivity.this, "验证成功", Toast.LENGTH_LONG)
						.show();
				// msg.obj carries the verification reply that update attached to message 6.
				FindPswVerifyResponse r = (FindPswVerifyResponse) msg.obj;
				Bundle date = new Bundle();
				date.putString("sid", r.getSid());
				date.putString("token", r.getToken());
				date.putString("id", r.getId());
				// Passes sid, token and id under those keys to ResetPswActivity, then finishes, so
				// Back does not return to this screen.
				Util.startActivity(mContext, ResetPswActivity.class, date);
				finish();
				break;
			// This only closes the progress dialog; update has already shown the matching error
			// toast before posting.
			case CODE_ERRO:
				CustomDialog.Builder.closeProgressDialog();

				break;
			case LOGIN_FAIL:// 网络异常
				CustomDialog.Builder.closeProgressDialog();
				Toast.makeText(FindPswActivity.this, "网络异常", Toast.LENGTH_LONG)
						.show();

				break;
			case APPLY_CODE_SUCCESS:
				CustomDialog.Builder.closeProgressDialog();
				// 验证获取时间
				TimeCountUtil tcu = new TimeCountUtil(FindPswActivity.this, 60000L,
						1000L, tv_getnum, null, 1);
				tcu.start();
				Toast.makeText(FindPswActivity.this, "请求成功，请稍后输入收到的验证码",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void update(Observable observable, BaseResponse response) {
		// Covers both request types. Each "success" message becomes a handler code, any other
		// message shows a toast plus CODE_ERRO, and a null or failed reply becomes LOGIN_FAIL.
		if (response != null && response.errorCode == 0) {
			if (response instanceof FindPswResponse) {
				FindPswResponse r = (FindPswResponse) response;
				if ("success".equals(r.getMsg())) {
					handler.sendEmptyMessage(APPLY_CODE_SUCCESS);
				} else {
					// The server's own message text is shown as the error.
					Toast.makeText(mContext, r.getMsg(), Toast.LENGTH_LONG)
							.show();
					handler.sendEmptyMessage(CODE_ERRO);
				}
			} else if (response instanceof FindPswVerifyResponse) {
				FindPswVerifyResponse r = (FindPswVerifyResponse) response;
				if ("success".equals(r.getMsg())) {
					Message msg = Message.obtain();
					msg.obj = r;
					msg.what = 6;
					handler.sendMessage(msg);
				} else {
					Toast.makeText(mContext, "验证失败，您输入的验证码错误",
							Toast.LENGTH_LONG).show();
					handler.sendEmptyMessage(CODE_ERRO);
				}

			}

		} else {
			// A null reply or a nonzero errorCode from either request is reported as a network
			// error.
			handler.sendEmptyMessage(LOGIN_FAIL);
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
