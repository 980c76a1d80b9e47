/*
 * Collects free-text feedback and an optional contact value, sends them through mManager.feedback,
 * and reacts to the server reply in update. initView wires the back and submit controls in the
 * title bar. It also attaches a text watcher that shows how many of 200 characters remain and
 * trims input beyond that limit. Tapping submit calls upData, which rejects empty content and
 * passes this activity as the reply callback. onResume and onPause forward the lifecycle to two
 * analytics agents.
 */
package com.calvario.appmarket.client.module.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.BaseActivity;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.FeedbackResponse;
import com.calvario.appmarket.util.Util;

/**
 * 反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * et_content holds the feedback text; et_num holds the contact value that is sent alongside
	 * it.
	 */
	private EditText et_content, et_num;

	private TextView tv_title, tv_leftnum;
	private LinearLayout layout_left_menu;
	private TextView tv_right_menu;
	private int versionCode;

	private int dversion;
	public String vm;
	public String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback);
	}

	@SuppressLint("NewApi")
	@Override
	protected void initView() {

		tv_title = (TextView) findViewById(R.id.tv_title);// 标题
		tv_title.setText(getString(R.string.mine_feedback));

		layout_left_menu = (LinearLayout) findViewById(R.id.layout_left_menu);

		layout_left_menu.setOnClickListener(this);

		tv_right_menu = (TextView) findViewById(R.id.tv_right_menu);

		tv_right_menu.setText("提交");
		// setBackground needs API 16, which is why initView carries the NewApi suppression.
		tv_right_menu.setBackground(null);
		tv_right_menu.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_leftnum = (TextView) findViewById(R.id.tv_leftnum);
		et_num = (EditText) findViewById(R.id.et_num);

		et_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the latest text so that afterTextChanged can test its length against the
				// 200 limit.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				int currentNum = getWordCount(et_content.getText().toString());

				// The counter is hidden when the box is empty; INVISIBLE keeps its layout space,
				// so the box does not shift.
				if (et_content.getText().toString().equals("")) {

					tv_leftnum.setVisibility(View.INVISIBLE);
				} else {
					tv_leftnum.setVisibility(View.VISIBLE);
				}

				// The remaining count is 200 minus the char count, so 150 characters shows 50, and
				// 201 characters briefly shows -1 until the trim below re-runs this watcher.
				int number = 200 - currentNum;
				tv_leftnum.setText("" + number);

				selectionStart = et_content.getSelectionStart();
				selectionEnd = et_content.getSelectionEnd();

				// Over the limit, the range from one before the selection start to the selection
				// end is deleted. setText then re-fires this watcher with the shorter text, which
				// refreshes the counter, and setSelection puts back the cursor position recorded
				// before the deletion.
				if (temp.length() > 200) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					et_content.setText(s);
					et_content.setSelection(tempSelection);
				}

			}
		});

	}

	/**
	 * Counts UTF-16 chars, not words: null or empty gives 0, and a character outside the basic
	 * plane, such as many emoji, counts as 2.
	 */
	private int getWordCount(String s) {
		int length = 0;

		if (TextUtils.isEmpty(s)) {
			length = 0;
		} else {
			char[] c = s.toCharArray();
			length = c.length;
		}

		return length;
	}

	private void upData() {

		String info = et_content.getText().toString();

		String contect = et_num.getText().toString();
		// Only non-empty content is sent. Emoji are replaced first, then the text goes out with
		// the literal "201", the contact text and the device IMEI.
		if (info != null && !TextUtils.isEmpty(info)) {
			info = Util.replaceEmoji(info);
			mManager.feedback(this, "201", contect, info, Util.getImei(mContext),
					this);
		} else {
			Toast.makeText(mContext, "请输入内容", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		case R.id.tv_right_menu:

			upData();
			break;

		default:
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, BaseResponse response) {
		// A null reply or a nonzero errorCode gives the retry toast. A FeedbackResponse whose
		// message is exactly "success" thanks the user and closes the screen. Any other message
		// shows a network-error toast.
		if (response != null && response.errorCode == 0) {
			if (response instanceof FeedbackResponse) {
				if (response.getMsg() != null
						&& "success".equals(response.getMsg())) {
					Toast.makeText(this, "感谢您的反馈，我们已经收到",
							Toast.LENGTH_SHORT).show();
					finish();

				} else {

					Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();

				}
			}
		} else {
			Toast.makeText(this, "反馈失败，请重试", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agents are paired with the matching calls in onPause.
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
