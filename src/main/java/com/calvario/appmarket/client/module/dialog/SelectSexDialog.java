/*
 * Shows a dialog with two radio buttons for choosing sex and pre-checks the one matching the value
 * passed in. Every selection change is reported straight to the hosting EditUserDateActivity, so
 * the context must be that activity for the listener's cast to work.
 */
package com.calvario.appmarket.client.module.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calvario.appmarket.R;
import com.calvario.appmarket.client.module.mine.EditUserDateActivity;

/**
 *  选择性别
 */
public class SelectSexDialog extends Dialog  {

	
	private Context mContext;

	private String sex = "未设置";
	private RadioGroup group;
	private RadioButton man,woman;

	
	public SelectSexDialog(Context context,String sex) {
		super(context);
		this.mContext = context;
	    // sex must not be null, because initDialogView calls equals on it.
	    this.sex = sex;
}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature request must come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_select_sex);
		setDialogAttributes();
		initDialogView();
	}

	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow
				.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		lp.gravity = Gravity.CENTER;
		// The dialog is the screen width minus 100 px.
		lp.width = wm.getDefaultDisplay().getWidth()-100;
		dialogWindow.setAttributes(lp);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	private void initDialogView() {
		man = (RadioButton)findViewById(R.id.man);
		woman = (RadioButton)findViewById(R.id.woman);
		
		// Any value other than the two expected labels leaves both buttons unchecked.
		if(sex.equals("男")){
			man.setChecked(true);
		}else if (sex.equals("女")){
			woman.setChecked(true);
		}
		
		group = (RadioGroup)findViewById(R.id.radioGroup1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup gp, int checkedId) {
				int radioButtonId = gp.getCheckedRadioButtonId();
				// The visible label text of the checked button, not its id, is what the activity
				// receives.
				RadioButton rb = (RadioButton)findViewById(radioButtonId);
				String sex = rb.getText().toString();
				((EditUserDateActivity)mContext).SelectSex(sex);
			}
		});

	}


}
