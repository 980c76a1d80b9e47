/*
 * Lets the user either change the phone number tied to the account or bind a first number with a
 * password, depending on the "changePhone" intent extra. The flow has two server round trips
 * through mManager, with this activity as the observer. First, tv_getnum validates the input,
 * opens a confirmation dialog, and applyCode asks for a verification code. Then bt_ok runs
 * okProcess, which submits that code. Each reply reaches update(), which turns it into a Handler
 * message so that progress dialogs, toasts, the saved phone number and finish() all happen on the
 * UI thread.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.ui.CustomDialog;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.AlterPhoneAuthResponse;
import com.calvario.appmarket.httpclient.response.AlterPhoneResponse;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.BindPhoneResponse;
import com.calvario.appmarket.httpclient.response.RegisterResponse;
import com.calvario.appmarket.util.AES;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.TimeCountUtil;
import com.calvario.appmarket.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 更换手机号
 * 
 */

public class ChangePhoneActivity extends TitleBarActivity implements
		View.OnClickListener {
	private EditText ed_number, psw1, psw2, et_code, old_phone;
	private Button bt_ok;
	private TextView tv_getnum;
	
	/**
	 * Visibility of these layouts depends on the mode: change mode shows only the old-number row,
	 * and bind mode shows only the two password rows.
	 */
	private RelativeLayout old_phoneLayout, psw1Layout;
	private LinearLayout psw2Layout;
	
	private String phone;
	
  //以下变量启动时赋予值
  	private String sid;
  	private String sign;
  	
  	private PreferencesUtils mPreferencesUtils;
  	
  	//更换手机号时被赋予的值
  	//当前的手机号
  	private String oldPhone;
  	//将要更换的手机号
  	private String newPhone;
  	
  	//标记，更新绑定手机号时为true  绑定手机号时为false
  	private boolean changePhone;
	
  	/**
  	 * The handler switches on the literals 100 to 103, not on these names, so the two must be kept
  	 * equal.
  	 */
  	private final int APPLY_CODE_SUCCESS = 100;//申请验证码成功
  	private final int LOGIN_FAIL = 101;//请求失败
  	private final int CODE_ERRO = 102;//验证失败
  	private final int NEW_PHONE = 103;//通知修改新手机号
  	
  	/**
  	 * The Handler is built during field initialisation on the main thread, so messages sent from
  	 * update() run on the UI thread.
  	 */
  	private Handler handler = new Handler() {
  		@Override
  		public void handleMessage(Message msg) {
  			switch (msg.what) {
  			case 100://申请验证码成功
  				CustomDialog.Builder.closeProgressDialog();
  				// Called with 60 * 1000 = 60000 and 1000 (milliseconds) and the get-code TextView;
  				// the final 1 separates this call from the one in case 4, which passes 2.
  				TimeCountUtil timeCount = new TimeCountUtil(ChangePhoneActivity.this, 60 * 1000, 1000, tv_getnum, null, 1);
  				timeCount.start();
  				Toast.makeText(ChangePhoneActivity.this, "请求成功，请稍后输入收到的验证码",
  						Toast.LENGTH_LONG).show();
  				break;
  			case 101://请求失败
  				CustomDialog.Builder.closeProgressDialog();
  				Toast.makeText(ChangePhoneActivity.this,
  						"网络异常", Toast.LENGTH_LONG)
  						.show();
  				break;
  			case 102://验证失败
  				CustomDialog.Builder.closeProgressDialog();
  				break;
  			case 103://通知修改新手机号
  				// Requests a code with flag "7", the bind path. applyCode already opens a progress
  				// dialog, and this line opens it again.
  				applyCode("7");
  				CustomDialog.Builder.showProgressDialog(ChangePhoneActivity.this);
  				break;
  			case 1:
  				String millisUntilFinished = (String) msg.obj;
  				applyCode("1");
  				CustomDialog.Builder.showProgressDialog(ChangePhoneActivity.this);
  				break;
  			case 2:
  				String time = (String) msg.obj;
  				CustomDialog.Builder.showProgressDialog(ChangePhoneActivity.this);
  				break;
  			case 4:
  				CustomDialog.Builder.closeProgressDialog();
  				TimeCountUtil timeCount2 = new TimeCountUtil(ChangePhoneActivity.this, 60 * 1000, 1000, tv_getnum, null, 2);
  				timeCount2.start();
  				Toast.makeText(ChangePhoneActivity.this, "请求成功，请稍后输入收到的验证码",
  						Toast.LENGTH_LONG).show();
  				break;
  			case 5:
  				CustomDialog.Builder.showProgressDialog(ChangePhoneActivity.this);
  				break;
  			case 6://验证成功
  				CustomDialog.Builder.closeProgressDialog();
  				Toast.makeText(ChangePhoneActivity.this, "修改成功", Toast.LENGTH_LONG)
  						.show();
  				// newPhone holds the number last read by okProcess or applyCode; it becomes the
  				// stored "user_phone" before the screen closes.
  				mPreferencesUtils.saveSharedPreferences(ChangePhoneActivity.this, "user_phone", newPhone);
  				finish();
  				break;
  			case 7://验证成功
  				CustomDialog.Builder.closeProgressDialog();
  				Toast.makeText(ChangePhoneActivity.this, "恭喜您绑定成功！奖励100辣币！", Toast.LENGTH_LONG)
  						.show();
  				mPreferencesUtils.saveSharedPreferences(ChangePhoneActivity.this, "user_phone", newPhone);
  				finish();
  				break;
  			default:
  				break;
  			}
  		}
  	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_change_phone);
		//获取成功登陆后的sid和sign
	    sid = Util.getPfData(mContext, "sid");
	    sign = Util.getPfData(mContext, "sign");
	    
	    phone = Util.getPfData(mContext, "user_phone");
	    
	    // The mode defaults to false (bind) when the extra is missing.
	    changePhone = getIntent().getExtras().getBoolean("changePhone",false);
	    
	    mPreferencesUtils = PreferencesUtils.getInstance();
	    
	    // bt_ok, tvTitle and the layouts must already be bound when this runs, or these calls
	    // fail.
	    if(changePhone){
	    	tvTitle.setText("更换手机号");
	    	bt_ok.setText("确认修改");
	    	old_phoneLayout.setVisibility(View.VISIBLE);
	    	psw1Layout.setVisibility(View.GONE);
	    	psw2Layout.setVisibility(View.GONE);
	    }else{
	    	tvTitle.setText("绑定手机号");
	    	bt_ok.setText("确认绑定");
	    	old_phoneLayout.setVisibility(View.GONE);
	    	psw1Layout.setVisibility(View.VISIBLE);
	    	psw2Layout.setVisibility(View.VISIBLE);
	    }
	}
	@Override
	protected void initView() {
		ed_number = (EditText) findViewById(R.id.et_number);
		et_code = (EditText) findViewById(R.id.et_code);
		psw1 = (EditText) findViewById(R.id.psw1);
		psw2 = (EditText) findViewById(R.id.psw2);
		
		//旧号码
		old_phone = (EditText) findViewById(R.id.old_phone);
		
		old_phoneLayout = (RelativeLayout) findViewById(R.id.old_phoneLayout);
		psw1Layout = (RelativeLayout) findViewById(R.id.psw1Layout);
		psw2Layout = (LinearLayout) findViewById(R.id.psw2Layout);
		
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);
		tv_getnum = (TextView) findViewById(R.id.tv_getnum);
		tv_getnum.setOnClickListener(this);
	}
	/**
     * 判断是否为手机号
     * true 格式正确
     * 
     */
    private boolean isPhone(String inputText) {
        // Accepts exactly 11 digits starting with 13, 15, 17 or 18. For example, "13812345678"
        // matches, while "14812345678" (prefix 14) and "1381234567" (10 digits) do not.
        Pattern p = Pattern.compile("^(13|15|17|18)\\d{9}$");
        Matcher m = p.matcher(inputText);
        return  m.matches();
    }
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left_menu: {
			finish();
		}
			break;
		case R.id.bt_ok:
			okProcess();// 确认点击
			break;
		case R.id.tv_getnum:
			//更换手机号
			if(changePhone){
	    		oldPhone = old_phone.getText().toString();
	    		
	    		if(oldPhone == null || oldPhone.isEmpty()){
	        		Toast.makeText(this, "原绑定手机号不能为空", Toast.LENGTH_SHORT).show();
	        		return;
	        	}else if(!isPhone(oldPhone)){
	        		Toast.makeText(this, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
	        		return;
	        	}else if(!oldPhone.equals(Util.getPfData(this, "user_phone"))){
	        		//原绑定手机输入错误
	        		Toast.makeText(this, "原绑定手机输入错误", Toast.LENGTH_SHORT).show();
	        		return;
	        	}
	    	}
			//申请验证码点击事件
			String num = ed_number.getText().toString();
			if (num == null || num.isEmpty() || !isPhone(num)) {
                Toast.makeText(this, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
			// Both branches pass state 1, so the dialog shows the SMS wording. The flag passed
			// here decides which request applyCode makes when the user confirms.
			if(changePhone){
				showConfirm("1", 1);
			}else{
				showConfirm("7", 1);
			}
			break;

		default:
			break;
		}
	}
	@SuppressLint("NewApi")
	private void okProcess(){
		String p1 = psw1.getText().toString();
		String p2 = psw2.getText().toString();
		
		oldPhone = old_phone.getText().toString();
		newPhone = ed_number.getText().toString();
		//验证新手机号码
     	if(newPhone == null || newPhone.isEmpty() || !isPhone(newPhone)){
     		Toast.makeText(this, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
     		return;
     	}
		if(changePhone){
			
			if(oldPhone == null || oldPhone.isEmpty() || !isPhone(oldPhone)){
				Toast.makeText(this, "原绑定手机号格式错误", Toast.LENGTH_SHORT).show();
        		return;
        	}else if(!oldPhone.equals(Util.getPfData(this, "user_phone"))){
        		//原绑定手机输入错误
        		Toast.makeText(this, "原绑定手机号输入错误", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	
		}else{
			// Both entries must be 6 to 16 characters long and identical. For example, "abc123"
			// twice passes, "abc12" fails on length, and "abc123"/"abc124" fails on equality.
			if (p1 == null || p1.isEmpty() || p2 == null || p2.isEmpty()) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (p1.length() < 6 || p2.length() < 6 || p1.length() > 16 || p2.length() > 16) {
				Toast.makeText(this, "密码个数必须为6-16位", Toast.LENGTH_SHORT).show();
				return;
			} else if (!p1.equals(p2)) {
				Toast.makeText(this, "两次密码必须相同", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		String code = et_code.getText().toString();
		// Only emptiness of the code is checked here; its length and content are left to the
		// server.
		if (code != null && !code.isEmpty()) {
			CustomDialog.Builder.showProgressDialog(ChangePhoneActivity.this);
			if(changePhone){
				// Change mode submits the code with sid/sign and type "4". Bind mode instead sends
				// the IMEI, the code, type "7" and the AES-encoded password from psw1.
				mManager.alterPhone(mContext, "219", sid, sign, code, "4", this);
			}else{
				String psw = "";
		    	try {
					psw = AES.encode(psw1.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				mManager.bindPhone(mContext, "227", Util.getImei(mContext), sid, sign, code, "7",
				psw, this);
			}
			
		}  else {
			Toast.makeText(this, "请输入4位验证码", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("NewApi")
	private void showConfirm(final String flag, int state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View view = getLayoutInflater().inflate(
				R.layout.dialog_message_screeninsure, null);
		TextView message = (TextView) view.findViewById(R.id.message);
		String num = ed_number.getText().toString();
		// State 2 chooses the voice-call wording and any other value the SMS wording. The callers
		// here pass only 1.
		if (state == 2) {
			message.setText("我们将向如下号码：" + num + "拨打语音电话，告知您验证码");
		} else {
			message.setText("我们将向如下号码：" + num + "发送验证码");
		}
		view.findViewById(R.id.confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The request starts before the dialog closes. The confirm button is the
						// only path from the dialog to applyCode.
						applyCode(flag);
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
		dialog.show();
		// The custom view is installed after show(), replacing the content of the dialog window
		// that show() created.
		dialog.setContentView(view);

	}

	/**
	 * num 1更换手机号时申请验证码，7绑定手机号时申请验证码
	 */
	protected void applyCode(String num) {

		// The progress dialog opens before the flag is checked, so a flag other than "1" or "7"
		// opens it without sending any request.
		CustomDialog.Builder.showProgressDialog(ChangePhoneActivity.this);
		newPhone = ed_number.getText().toString();
		if ("1".equals(num)) {
			mManager.alterPhoneAuth(mContext, "217", sid, sign, newPhone, this);
		} else if ("7".equals(num)) {
			mManager.register(mContext, "221", Util.getImei(mContext), newPhone,
					num, this);
		}

	}

	@Override
	public void update(Observable observable, BaseResponse response) {
		// A null response or a non-zero errorCode is treated as a network error (101). Otherwise
		// the response type picks the step: RegisterResponse and AlterPhoneAuthResponse are code
		// requests, and AlterPhoneResponse and BindPhoneResponse are code checks. Each succeeds
		// only when getMsg() equals "success" exactly.
		if (response != null && response.errorCode == 0) {
			if (response instanceof RegisterResponse) {
				// 绑定手机号的验证码申请
				RegisterResponse resp = (RegisterResponse) response;
				if ("success".equals(resp.getMsg())) {
					// 验证码请求成功 弹出Toast
					handler.sendEmptyMessage(100);
				} else {
					// 验证码请求失败 弹出Toast
					Toast.makeText(mContext, resp.getMsg(), Toast.LENGTH_LONG).show();
					handler.sendEmptyMessage(102);//走异常
				}
			}else if(response instanceof AlterPhoneAuthResponse){//请求验证码申请
				AlterPhoneAuthResponse resp = (AlterPhoneAuthResponse) response;
				if("success".equals(resp.getMsg())) {
					//验证码请求成功
					handler.sendEmptyMessage(100);
				} else {
					// 验证码请求失败 弹出Toast
					Toast.makeText(mContext, resp.getMsg(), Toast.LENGTH_LONG).show();
					handler.sendEmptyMessage(102);//走异常
				}
			}else if(response instanceof AlterPhoneResponse){//验证验证码				
				AlterPhoneResponse resp = (AlterPhoneResponse) response;
				
				 if ("success".equals(resp.getMsg())) {
					//修改成功
					handler.sendEmptyMessage(6);
				}else{
					//验证失败
					Toast.makeText(mContext, "验证失败，您输入的验证码错误", Toast.LENGTH_LONG).show();
					handler.sendEmptyMessage(102);//走异常
				 }
			}else if(response instanceof BindPhoneResponse){//绑定手机号验证验证码				
				BindPhoneResponse resp = (BindPhoneResponse) response;
				if ("success".equals(resp.getMsg())) {
					//绑定成功
					handler.sendEmptyMessage(7);
				}else{
					//验证失败
					Toast.makeText(mContext, "验证失败，您输入的验证码错误", Toast.LENGTH_LONG).show();
					handler.sendEmptyMessage(102);//走异常
				 }
			}
		} else {
			// 请求出现异常，需要相应的做出对应操作
			handler.sendEmptyMessage(101);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The two analytics agents are notified here and again in onPause, so each resume is
		// paired with a pause.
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
