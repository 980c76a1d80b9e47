/*
 * An activity shown as an untitled dialog that reports the user's choice to its caller as a result
 * code and then finishes. Cancel gives 1; OK gives 2 if the checkbox is ticked, otherwise 3. Back
 * is swallowed, so the screen can only be left through a button.
 */
package com.calvario.appmarket.client.module.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.calvario.appmarket.R;

public class FirstOpenDialog extends Activity implements View.OnClickListener {

	private CheckBox cb_haveread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_firstopendialog);
		initView();
	}
	
	/***
	 * @description: 初始化控件
	 */
	protected void initView() {
		Button bt_cancel=(Button)findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(this);
		Button bt_ok=(Button)findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);
		cb_haveread=(CheckBox)findViewById(R.id.cb_haveread);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			setResult(1);
			break;
		case R.id.bt_ok:
			if(cb_haveread.isChecked())
				setResult(2);
			else {
				setResult(3);
			}
			break;

		default:
			break;
		}
		// Runs after every click, so a click with an unmatched id finishes without setting a
		// result.
		FirstOpenDialog.this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Returning here without calling super skips the default back handling.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
