/*
 * Asks the user whether to quit with two buttons: confirm dismisses the dialog and finishes the
 * Activity passed in, while cancel only dismisses it. onCreate removes the title and sets the
 * layout, then sizes the window, and only then looks up the buttons and attaches their listeners.
 */
package com.calvario.appmarket.client.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.calvario.appmarket.R;

public class QuitDialog extends Dialog implements View.OnClickListener {

	private Button sureBtn;
	private Button cancelBtn;
	Activity activity;

	public QuitDialog(Activity context) {
		super(context);
		this.activity = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature must be requested before setContentView, or the window rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_quit);

		setDialogAttributes();

		initDialogView();

	}

	public void setDialogAttributes() {
		android.view.Window dialogWindow = getWindow();
		android.view.WindowManager.LayoutParams lp = dialogWindow
				.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		android.view.WindowManager wm = (android.view.WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		lp.gravity = Gravity.CENTER;
		// Sized from the screen: on a 1080 by 1920 display the window is 1920 / 3 + 10 = 650 high
		// and 1080 - 100 = 980 wide.
		lp.height = (wm.getDefaultDisplay().getHeight()) / 3 + 10;
		lp.width = wm.getDefaultDisplay().getWidth() - 100;

		dialogWindow.setAttributes(lp);

		// A fully transparent background leaves only the layout's own drawing visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	private void initDialogView() {
		sureBtn = (Button) findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sureBtn:
			// The dialog window is removed before the Activity that owns it finishes.
			dismiss();
			activity.finish();
			break;
		case R.id.cancelBtn:
			if (isShowing()) {
				dismiss();
			}
			break;
		default:
			break;
		}
	}
}
