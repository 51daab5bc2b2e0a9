/*
 * Builds an AlertDialog that cannot be dismissed by the back key, so only the buttons the caller
 * adds can close it.
 */
package com.icbc.im.ui.support;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogFactory {

	/** A message dialog; callers add its buttons. */
	public static AlertDialog create(Context context, String message) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(message);
		dialog.setCancelable(false);
		return dialog;
	}
}
