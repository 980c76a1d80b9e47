/*
 * Extends CountDownTimer to drive a "get again" control. The caller builds it with a total time
 * and a tick interval, then starts it. On each tick the TextView is made unclickable and grey, and
 * when state is 1 it shows the remaining seconds with the first two characters in red. onFinish
 * puts back the retry label, makes the view clickable again and turns it red.
 */
package com.calvario.appmarket.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.TextView;

import com.calvario.appmarket.R;

public class TimeCountUtil extends CountDownTimer {
	private TextView btn;
	private Button getvoice;
	private int state;
	private Activity mActivity;

	public TimeCountUtil(Activity mActivity,long millisInFuture, long countDownInterval, TextView btn,Button getvoice,int state) {
		super(millisInFuture, countDownInterval);
		this.mActivity = mActivity;
		this.btn = btn;
		this.getvoice = getvoice;
		this.state = state;
	}

	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {
		// Reapplied on every tick, so taps do nothing until onFinish makes the view clickable
		// again.
		btn.setClickable(false);
		btn.setTextColor(mActivity.getResources().getColor(R.color.app_desc_gray));
		if(state==1){
			// Integer division truncates the count. For example, 59,600 ms left shows as "59".
			btn.setText(millisUntilFinished / 1000 + "秒后获取");
            // highlight the leading seconds count
            Spannable span = new SpannableString(btn.getText().toString());
            // Indices 0 to 2 cover a two-digit count such as "59". With a one-digit count such as
            // "5", the span also colors the character that follows the digit.
            span.setSpan(new ForegroundColorSpan(Color.RED),0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            btn.setText(span);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() {
		btn.setText("重新获取");
		btn.setClickable(true);
		btn.setTextColor(mActivity.getResources().getColor(R.color.app_desc_red));
	}
}
