/*
 * Shows text as a short Android toast; each call makes and shows a new one.
 */
package com.yi.lib.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class GToast {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
