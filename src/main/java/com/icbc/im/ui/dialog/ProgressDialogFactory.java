/*
 * Builds a ProgressDialog with the given title, message, indeterminate and cancelable settings,
 * and returns it without showing it.
 */
package com.icbc.im.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogFactory {

	public static ProgressDialog create(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		return dialog;
	}
}
