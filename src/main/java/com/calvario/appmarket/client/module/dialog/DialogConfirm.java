/*
 * Builds the dialog's texts from the constructor arguments, but finds its views only in onCreate,
 * which runs when the dialog is first shown. Button clicks go to the listener field, and its
 * doConfirm may then read getIsCheck to learn the checkbox state.
 */
package com.calvario.appmarket.client.module.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvario.appmarket.R;

/**
 * A confirm dialog with a message and two buttons, optionally with a "同时删除文件" checkbox. The
 * buttons call the listener set last, so it may be set after show(); the listener dismisses the
 * dialog itself.
 */
public class DialogConfirm extends Dialog {

	private String message;
	private String confirmText;
	private String cancelText;
	private boolean showCheck;
	private CheckBox checkBox;
	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	/**
	 * Same as the five-argument form with showCheck false, so the checkbox is hidden and
	 * getIsCheck always returns false.
	 */
	public DialogConfirm(Context context, String message, String confirmText, String cancelText) {
		this(context, message, confirmText, cancelText, false);
	}

	public DialogConfirm(Context context, String message, String confirmText, String cancelText,
			boolean showCheck) {
		// Applies the unInstall_dialog theme from resources to every instance.
		super(context, R.style.unInstall_dialog);
		this.message = message;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
		this.showCheck = showCheck;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call here; the views do not exist until
		// then.
		setContentView(R.layout.dialog_confirm);
		((TextView) findViewById(R.id.confirm_message)).setText(message);
		checkBox = (CheckBox) findViewById(R.id.confirm_check);
		// GONE rather than INVISIBLE, so a hidden checkbox also takes no space in the layout.
		checkBox.setVisibility(showCheck ? View.VISIBLE : View.GONE);
		Button confirmBtn = (Button) findViewById(R.id.confirm_ok);
		confirmBtn.setText(confirmText);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a click does nothing and the dialog stays open, because
				// nothing here dismisses it.
				if (clickListenerInterface != null) {
					clickListenerInterface.doConfirm();
				}
			}
		});
		Button cancelBtn = (Button) findViewById(R.id.confirm_cancel);
		cancelBtn.setText(cancelText);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListenerInterface != null) {
					clickListenerInterface.doCancel();
				}
			}
		});
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/** Whether "同时删除文件" is checked; false when the box is not shown. */
	public boolean getIsCheck() {
		// Each guard returns false on its own: showCheck false gives false even if the box was
		// ticked, and before onCreate runs checkBox is still null, so the call cannot throw.
		return showCheck && checkBox != null && checkBox.isChecked();
	}
}
