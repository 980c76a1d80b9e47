/*
 * Shows the signed-in user's profile screen. initView reads optional login extras, binds the views
 * and sets the coin count once. onResume then reloads the name, level, experience and
 * phone-binding state from stored preferences whenever the screen returns to the front. Tapping a
 * row opens another screen; two of them are opened for a result with request code 4, and
 * onActivityResult closes this screen when that result carries Personal set to true. A separate
 * avatar path offers the gallery or the camera, a square crop, and saving the bitmap as head.jpg
 * under path, from where setHeadPortrait loads it back into the portrait view.
 */
package com.calvario.appmarket.client.module.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.QQLogininfo;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.util.AnimationUtil;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 个人中心
 * */
public class PersonalCenterActivity extends TitleBarActivity {

	private ImageView user_head_portrait;
	private TextView user_name;
	private TextView la_coin;
	private Bitmap head;
	private LinearLayout personal_info_layout;
	private LinearLayout personal_level_layout;
	private LinearLayout account_security_layout;

	private LinearLayout la_coin_layout;

	/**
	 * Directory for the saved avatar: setPicToView creates it and writes head.jpg there, and
	 * setHeadPortrait reads the same file. It is public, static and not final, so changing it
	 * moves both.
	 */
	public static String path = "/sdcard/myHead/";

	private ImageView phone;
	private ImageView lock;
	private TextView account_securityTv;

	private TextView level_text; // 等级
	private TextView level_experience_proportion; // 经验比例
	private TextView remain_experience;// 剩余经验

	private TextView grade_pre;// 当前等级
	private TextView grade_later;// 下一个等级
	private ProgressBar level_progressbar;// 等级经验进度

	private PreferencesUtils mPreferencesUtils;
	/**
	 * Set from the extras in initView; when it is non-empty, onResume shows it in place of any
	 * other user name.
	 */
	private String weibologinmessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		tvTitle.setText("个人中心");
	}

	@Override
	protected void initView() {
		// Extras are optional: with no bundle, info and weibologinmessage stay null, so onResume
		// keeps the stored user name.
		Intent data = this.getIntent();
		Bundle bd = data.getExtras();
		if (bd != null) {
			String loginmessage = bd.getString("loginmessage");
			// the login JSON may carry tokens, so it is not written to the log
			MLog.e("test", "PersonalCenterActivity");
			weibologinmessage = bd.getString("weibologinmessage");
			if (!TextUtils.isEmpty(loginmessage)) {
				// Parsed only for a non-empty string; onResume reads info only for its openid.
				info = JSON.parseObject(loginmessage, QQLogininfo.class);
			}
		}
		account_security_layout = (LinearLayout) findViewById(R.id.account_security_layout);
		la_coin_layout = (LinearLayout) findViewById(R.id.la_coin_layout);
		personal_info_layout = (LinearLayout) findViewById(R.id.personal_info_layout);
		personal_level_layout = (LinearLayout) findViewById(R.id.personal_level_layout);
		user_head_portrait = (ImageView) findViewById(R.id.user_head_portrait);
		user_name = (TextView) findViewById(R.id.user_name);
		la_coin = (TextView) findViewById(R.id.la_coin);
		phone = (ImageView) findViewById(R.id.phone);
		lock = (ImageView) findViewById(R.id.lock);
		account_securityTv = (TextView) findViewById(R.id.account_securityTv);

		// The activity itself is the listener for every row and for the portrait, so onClick
		// routes by view id.
		personal_info_layout.setOnClickListener(this);
		personal_level_layout.setOnClickListener(this);
		account_security_layout.setOnClickListener(this);
		la_coin_layout.setOnClickListener(this);
		user_head_portrait.setOnClickListener(this);
		mPreferencesUtils = PreferencesUtils.getInstance();
		// The coin count is read once, when the views are set up; onResume does not refresh it.
		la_coin.setText(Util.getPfData(this, "lacount"));

		level_text = (TextView) findViewById(R.id.level_text);
		level_experience_proportion = (TextView) findViewById(R.id.level_experience_proportion);
		remain_experience = (TextView) findViewById(R.id.remain_experience);
		grade_pre = (TextView) findViewById(R.id.grade_pre);
		grade_later = (TextView) findViewById(R.id.grade_later);
		level_progressbar = (ProgressBar) findViewById(R.id.level_progressbar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes to the front, so preference values changed on other
		// screens appear on return.
		user_name.setText(mPreferencesUtils.getStringValue(mContext,
				"user_name", "未设置"));
		// Each level value defaults to 1 when missing. For example, grade 3, exps 30 and expup 100
		// show level 3, "30/100", 70 remaining, and 3 and 4 at the ends of the bar.
		int grade = mPreferencesUtils.getIntValue(mContext, "grade", 1);
		int exps = mPreferencesUtils.getIntValue(mContext, "exps", 1);
		int expup = mPreferencesUtils.getIntValue(mContext, "expup", 1);
		int expsmax = mPreferencesUtils.getIntValue(mContext,
				"expsmax", 1);
		int currentexps = mPreferencesUtils.getIntValue(mContext, "currentexps",
				1);
		level_text.setText(grade + "");
		level_experience_proportion.setText(exps + "/" + expup);
		remain_experience.setText((expup - exps) + "");
		grade_pre.setText(grade + "");
		grade_later.setText((grade + 1) + "");
		// The bar uses its own pair of values, expsmax and currentexps, not exps and expup, so its
		// fill can differ from the text ratio.
		level_progressbar.setMax(expsmax);
		level_progressbar.setProgress(currentexps);
		// Later assignments win: a weibo identifier replaces a QQ openid, which in turn replaces
		// the stored name.
		if (info != null) {
			user_name.setText("QQ登录唯一标识：" + info.getOpenid());
		}

		if (!TextUtils.isEmpty(weibologinmessage)) {
			user_name.setText("微博登录唯一标识：" + weibologinmessage);
		}

		String p = Util.getPfData(this, "user_phone");
		// An empty stored phone means no number is bound, which shows the red prompt and the
		// unbound icons; otherwise the gray hint and the bound icons are shown.
		if (p.isEmpty()) {
			account_securityTv.setText("（绑定手机号会有辣币赠送哦）");
			account_securityTv
					.setTextColor(getResources().getColor(R.color.app_desc_red));
			phone.setImageDrawable(getResources().getDrawable(
					R.drawable.phone2));
			lock.setImageDrawable(getResources().getDrawable(R.drawable.lock2));
		} else {
			account_securityTv.setText("（点击进入修改手机或密码）");
			account_securityTv.setTextColor(getResources().getColor(R.color.gray));
			phone.setImageDrawable(getResources().getDrawable(
					R.drawable.phone1));
			lock.setImageDrawable(getResources().getDrawable(R.drawable.lock1));
		}
		// The analytics sessions opened here are paired with the calls in onPause.
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layout_left_menu:
			this.finish();
			break;
		// There is no break: the portrait falls through to the personal info case and opens the
		// same edit screen.
		case R.id.user_head_portrait://点击头像进入修改用户信息界面

		case R.id.personal_info_layout:
			Util.startActivity(mContext, EditUserDateActivity.class);
			break;
		case R.id.personal_level_layout:
			Util.startActivity(mContext, MyLevelActivity.class);
			break;
		case R.id.la_coin_layout:
			// Both screens use request code 4; onActivityResult finishes this activity if either
			// returns Personal set to true.
			Util.startActivityForResult(this, MyLaCoinActivity.class, 4);
			break;
		case R.id.account_security_layout:
			Util.startActivityForResult(this, MyAccountAndSecurityActivity.class, 4);
			break;
		default:
			break;
		}
	}

	private void showDialog() {

		// The index passed to the callback follows the order of items: 0 picks from the gallery
		// and 1 takes a photo.
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent(
									Intent.ACTION_PICK, null);
							// 如果限制上传到服务器的图片类型时可以直接写如：image/jpeg
							// 和image/png等或者是根据用户多这些格式的时候判断用户选择的
							// 是哪一种格式
							intentFromGallery.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes its full image to head.jpg at the root of external
							// storage, not under path; the result returns with
							// CAMERA_REQUEST_CODE.
							intentFromCapture.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(),
											"head.jpg")));
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onPause() {
		// A zero in either animation id skips the override and keeps the default transition; when
		// both are set, they are applied and AnimationUtil.clear() is called.
		if (AnimationUtil.ANIM_IN != 0 && AnimationUtil.ANIM_OUT != 0) {
			super.overridePendingTransition(AnimationUtil.ANIM_IN,
					AnimationUtil.ANIM_OUT);
			AnimationUtil.clear();
		}
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * Order matters here, because showDialog maps the clicked index to these entries.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";

	private QQLogininfo info;

	/* 请求码 */
	private static final int IMAGE_REQUEST_CODE = 1;
	/**
	 * Codes 1 to 3 belong to the avatar flow; onActivityResult acts only on 4 and passes every
	 * code on to the superclass.
	 */
	private static final int CAMERA_REQUEST_CODE = 2;
	private static final int RESULT_REQUEST_CODE = 3;

	private void setHeadPortrait() {
		// decodeFile returns null when the file is missing or is not an image; in that case the
		// current portrait is kept.
		Bitmap bt = BitmapFactory.decodeFile(path + "head.jpg");
		if (bt != null) {
			@SuppressWarnings("deprecation")
			Drawable drawable = new BitmapDrawable(bt);
			user_head_portrait.setImageDrawable(drawable);
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MLog.e("Personal requestCode=" + requestCode);

		switch (requestCode) {
		case 4:
			// A null intent is ignored; otherwise Personal=true in its extras closes this screen.
			if (data != null) {
				Bundle ba = data.getExtras();
				if (ba.getBoolean("Personal")) {
					finish();
				}
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 剪切图片
	 */
	public void cropPhoto(Uri uri) {
		// 调用系统中自带的图片剪切
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Requests a 1:1 crop scaled to 150x150, returned as bitmap data in the result instead of
		// a file, under RESULT_REQUEST_CODE.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param mBitmap
	 */
	private void setPicToView(Bitmap mBitmap) {

		// Nothing is written unless external storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(path);
			// The folder must exist before the stream is opened, or FileOutputStream throws
			// FileNotFoundException.
			file.mkdirs();// 创建文件夹
			String fileName = path + "head.jpg";// 图片名字
			FileOutputStream b = null;
			try {
				b = new FileOutputStream(fileName);
				// Writes JPEG at quality 100. A FileNotFoundException is only printed, so the
				// caller gets no signal that the write failed, and the finally block flushes and
				// closes any stream that was opened.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (b != null) {
					try {
						b.flush();
						b.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}

	}

}
