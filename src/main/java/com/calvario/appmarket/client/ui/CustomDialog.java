package com.calvario.appmarket.client.ui;

import android.app.Dialog;
import android.content.Context;

import com.calvario.appmarket.R;

/**
 * A small dialog with a spinner and a waiting text. Its Builder keeps the one progress dialog that
 * screens show while a request runs.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.dialog_progress);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Shows and closes the shared progress dialog. Both calls may be repeated: a second show for
	 * the same screen keeps the dialog, a close with nothing shown does nothing.
	 */
	public static class Builder {

		private static CustomDialog progressDialog;
		private static Context progressContext;

		public static void showProgressDialog(Context context) {
			if (progressDialog != null && progressDialog.isShowing() && progressContext == context) {
				return;
			}
			// A dialog left from another screen is closed before the new one is shown.
			closeProgressDialog();
			progressContext = context;
			progressDialog = new CustomDialog(context);
			progressDialog.show();
		}

		public static void closeProgressDialog() {
			if (progressDialog != null) {
				try {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (IllegalArgumentException e) {
					// Its screen has already gone, and the window with it.
				}
				progressDialog = null;
				progressContext = null;
			}
		}
	}
}
