/*
 * Lets the user view and edit profile fields: nickname, sex, birthday, the hobby field shown in
 * the phone row, and QQ. Each field is kept in preferences and the full set is pushed to the
 * server through mManager.editData. onResume reloads every field and the session sid/sign from
 * preferences, so preferences hold the current values between screens. Text fields are edited in
 * SetUserNameActivity and come back through onActivityResult. SelectSex and SetBirthday are public
 * entry points that store a chosen value and dismiss their dialog, so they assume that dialog was
 * opened first. Each change is saved locally, then sent by commitService, and server replies
 * arrive through update.
 */
package com.calvario.appmarket.client.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.UserInfo;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.module.dialog.SelectSexDialog;
import com.calvario.appmarket.client.module.dialog.SetBirthdayDialog;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.EditDataResponse;
import com.calvario.appmarket.httpclient.response.GetUserInfoResponse;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;

public class EditUserDateActivity extends TitleBarActivity implements Observer{
    private RelativeLayout user_name_layout,user_sex_layout,user_birthday_layout,
    						user_hobby_layout,user_qq_layout;
    private TextView user_name,user_sex,user_birthday,user_hobby,user_qq,tv_user_name;//真实姓名
	
 	/**
 	 * Working copies of the profile. commitService sends them all together, so each must be
 	 * current before a change is sent. name2 is the real name and is only displayed.
 	 */
 	private String name,sex,birthday,qq,hobby,name2;
 	private String sid,sign;
 	private PreferencesUtils mPreferencesUtils;
 	private SelectSexDialog mSelectSexDialog;
 	private SetBirthdayDialog mSetBirthdayDialog;
    
	/**
	 * Birthday parts passed to SetBirthdayDialog. They stay 0 until parseDate succeeds, and keep
	 * the last parsed date when a later birthday cannot be parsed.
	 */
	private int  year;
	private int month;
	private int  day ;
	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_date);
		
		tvTitle.setText("编辑资料");
	}

	@Override
	protected void initView() {
		
		user_name_layout=(RelativeLayout) findViewById(R.id.user_name_layout);//用户名称
		user_sex_layout=(RelativeLayout) findViewById(R.id.user_sex_layout);//性别
		user_birthday_layout = (RelativeLayout) findViewById(R.id.user_birthday_layout);//生日
		// The phone row edits the hobby field: its layout and text view are bound to user_hobby.
		user_hobby_layout = (RelativeLayout) findViewById(R.id.user_phone_layout);//手机
		user_qq_layout = (RelativeLayout) findViewById(R.id.user_qq_layout);//QQ
		
		user_name=(TextView) findViewById(R.id.user_name);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		user_sex=(TextView) findViewById(R.id.user_sex);
		user_birthday=(TextView) findViewById(R.id.user_birthday);
		user_hobby=(TextView) findViewById(R.id.user_phone);
		user_qq=(TextView) findViewById(R.id.user_qq);
		
		user_name_layout.setOnClickListener(this);
		user_sex_layout.setOnClickListener(this);
		user_birthday_layout.setOnClickListener(this);
		user_hobby_layout.setOnClickListener(this);
		user_qq_layout.setOnClickListener(this);
		mPreferencesUtils = PreferencesUtils.getInstance();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reread on every resume, which also runs after onActivityResult. Edits must therefore be
		// saved to preferences before that point, or they would be overwritten here.
		name2 = mPreferencesUtils.getStringValue(mContext, "user_real_name", "");
		hobby = mPreferencesUtils.getStringValue(mContext, "user_hobby", "");
		qq = mPreferencesUtils.getStringValue(mContext, "user_qq", "");
		name = mPreferencesUtils.getStringValue(mContext, "user_name", "");
		sex = mPreferencesUtils.getStringValue(mContext, "user_sex", "");
		birthday = mPreferencesUtils.getStringValue(mContext, "user_birthday", "");
		sid = mPreferencesUtils.getStringValue(mContext, "sid", "");
		sign = mPreferencesUtils.getStringValue(mContext, "sign", "");
		showData();
		
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	private void showData() {
		user_birthday.setText(birthday);
		// Any other stored value, such as an unmapped server code, leaves the sex view's previous
		// text.
		if("男".equals(sex) || "女".equals(sex)){
			user_sex.setText(sex);
		}
		user_name.setText(name);
		user_hobby.setText(hobby);
		user_qq.setText(qq);
		tv_user_name.setText(name2);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		case R.id.user_name_layout://用户名称
			 bundle=new Bundle();
			bundle.putString("TYPE", "name");
			// The current text is passed so the editor can start from it. Request codes 1, 2 and 3
			// pick the field in onActivityResult, and all three return their value under
			// "KEY_NAME".
			bundle.putString("USER_NAME", user_name.getText().toString());
			Util.startActivityForResult(this, SetUserNameActivity.class,bundle, 1);
			break;
		case R.id.user_sex_layout://性别
			mSelectSexDialog = new SelectSexDialog(this,sex);
			mSelectSexDialog.show();
			break;
		case R.id.user_birthday_layout://生日
			// Parsing first lets the dialog open on the stored birthday; for example "1990-5-12"
			// opens at 1990, 5, 12.
			parseDate();
			mSetBirthdayDialog = new SetBirthdayDialog(this,year, month, day);
			mSetBirthdayDialog.show();
			break;
		case R.id.user_phone_layout://手机
			 bundle=new Bundle();
			bundle.putString("TYPE", "hobby");
			bundle.putString("USER_PHONE", user_hobby.getText().toString());
			Util.startActivityForResult(this, SetUserNameActivity.class,bundle, 2);
			break;
		case R.id.user_qq_layout://qq
			 bundle=new Bundle();
			 bundle.putString("TYPE", "qq");
			bundle.putString("USER_QQ", user_qq.getText().toString());
			Util.startActivityForResult(this, SetUserNameActivity.class,bundle, 3);
			break;
		}
	}
	
	//设置性别
	public void SelectSex(String sex){
		this.sex=sex;
		user_sex.setText(sex);
		// mSelectSexDialog is only created by a click on the sex row, so calling this before that
		// throws NullPointerException.
		mSelectSexDialog.dismiss();
		mPreferencesUtils.saveSharedPreferences(mContext, "user_sex", sex);
		commitService();
	}
	
	/**
	 * 上传到服务器
	 */
	private void commitService(){
		if(sex.equals("男")){
			
		}else if(sex.equals("女")){
			
		}
		// Sends every field, not only the changed one, with the fixed code "203".
		mManager.editData(mContext, "203", name, sex, birthday, qq, sid, sign, hobby, this);
	}
	
	//设置时间
	public void SetBirthday(String birthday){
		this.birthday=birthday;
		// Parsed again right away so a reopened birthday dialog starts at the date just chosen.
		parseDate();
		user_birthday.setText(birthday);
		mSetBirthdayDialog.dismiss();
		mPreferencesUtils.saveSharedPreferences(mContext, "user_birthday", birthday);
		commitService();
	}
	
	/**
	 * 界面跳转回调方法
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1://用户名称
			// RESULT_OK is taken to mean data carries "KEY_NAME"; a canceled editor leaves the
			// field untouched.
			if (resultCode == RESULT_OK) {
				name = data.getStringExtra("KEY_NAME");
				user_name.setText(name);
				mPreferencesUtils.saveSharedPreferences(mContext, "user_name", name);
			}
			break;
		case 2://手机
			if (resultCode == RESULT_OK) {
				hobby = data.getStringExtra("KEY_NAME");
				user_hobby.setText(hobby);
				mPreferencesUtils.saveSharedPreferences(mContext, "user_hobby", hobby);
			}
			break;
		case 3://qq
			if (resultCode == RESULT_OK) {
				qq = data.getStringExtra("KEY_NAME");
				user_qq.setText(qq);
				mPreferencesUtils.saveSharedPreferences(mContext, "user_qq", qq);
			}
			
			break;
		}
		// Runs for every request code and result, including a canceled edit, in which case it
		// resends the unchanged profile.
		commitService();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void update(Observable arg0, BaseResponse response) {
		// A null response is ignored; a reply with a non-zero errorCode reaches the toast branch
		// below.
		if(response != null && response.errorCode == 0){
			if(response instanceof GetUserInfoResponse ){
				GetUserInfoResponse ra = (GetUserInfoResponse) response;
				UserInfo userInfo =  ra.getUserInfo();
				if( ra.getUserInfo() != null){//个人信息
					setData(userInfo);
				}
			}else if(response instanceof EditDataResponse){
				//编辑成功
			}
		}else if(response != null){
			// A code of -4 shows the local network error string; any other code shows the server's
			// message.
			int errorCode = response.errorCode ;
			// 编辑失败：告诉用户，"我的"页下次取回服务器上的资料
			Toast.makeText(mContext, errorCode == -4 ? getString(R.string.network_error) : response.getMsg(),
					Toast.LENGTH_LONG).show();
		}
	}

	private void setData(UserInfo userInfo) {
		   
		qq = userInfo.getQq();
		name = userInfo.getNickname();
		sex = userInfo.getSex();
		birthday = userInfo.getBirthday();
		hobby = userInfo.getHobby();
		
		// The server sends sex as "1" or "0"; other values are kept raw and then hidden by
		// showData. sex must be non-null here.
		if(sex.equals("1")){
			sex = "男";
		}else if(sex.equals("0")){
			sex = "女";
		}
		// Saved so that the next onResume, which rereads preferences, keeps the server values.
		mPreferencesUtils.saveSharedPreferences(mContext, "user_name", name);
		mPreferencesUtils.saveSharedPreferences(mContext, "user_hobby", hobby);
		mPreferencesUtils.saveSharedPreferences(mContext, "user_qq", qq);
		mPreferencesUtils.saveSharedPreferences(mContext, "user_birthday", birthday);
		mPreferencesUtils.saveSharedPreferences(mContext, "user_sex", sex);
		showData();
	}
	
	/**
	 * 解析生日日期
	 */
	public void parseDate(){
		// Needs a "year-month-day" string whose first dash is not at index 0. Anything else
		// returns early and leaves year, month and day unchanged.
		if(birthday== null || birthday.indexOf("-")<=0){
			return;
		}
		String year1 =birthday.substring(0, birthday.indexOf("-"));
		String remain =birthday.substring( birthday.indexOf("-")+1 ); 
		// With only one dash, indexOf gives -1 and substring throws. Non-numeric parts make
		// parseInt throw NumberFormatException.
		String month1 =remain.substring(0, remain.indexOf("-"));
		String day1 =remain.substring( remain.indexOf("-")+1 );
		
		year = Integer.parseInt(year1);
		month = Integer.parseInt(month1);
		day = Integer.parseInt(day1);
		
		MLog.e( "year:"+year+" month:"+month+" day："+day);
		
	}
}
