/*
 * The static factories build on each other. createAlertDialog, and through it
 * createMenuUnsupportedDialog, adds an OK button to a createConfirmDialog result, which sets the
 * small icon, the title and the message. The view and progress dialogs are set up separately, and
 * no factory calls show().
 */
package com.icbc.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.icbc.directbank.R;

/**
 * The app's dialogs: an alert with an OK button, a confirm dialog whose buttons the caller adds with
 * setButton, a dialog around a view, and the progress dialog of a running request.
 */
public class ICBCDialog extends AlertDialog {

	public enum ProgressDialogType {
		Normal, NoBackground, ICBC3DLogo
	}

	protected ICBCDialog(Context context) {
		super(context);
	}

	public static ICBCDialog createAlertDialog(Context context, String message) {
		ICBCDialog dialog = createConfirmDialog(context, message);
		// A null listener means the button only dismisses the dialog.
		dialog.setButton(BUTTON_POSITIVE, "确定", (OnClickListener) null);
		return dialog;
	}

	public static ICBCDialog createConfirmDialog(Context context, String message) {
		ICBCDialog dialog = new ICBCDialog(context);
		dialog.setIcon(R.drawable.small_icon);
		dialog.setTitle("提示");
		dialog.setMessage(message);
		return dialog;
	}

	public static ICBCDialog createViewDialog(Context context, View view, String title) {
		ICBCDialog dialog = new ICBCDialog(context);
		dialog.setTitle(title);
		dialog.setView(view);
		return dialog;
	}

	public static ICBCDialog createMenuUnsupportedDialog(Context context) {
		return createAlertDialog(context, "您的客户端版本暂不支持此功能。");
	}

	public static Dialog createProgressDialog(Context context, ProgressDialogType type) {
		Dialog dialog = new Dialog(context);
		// The title feature must be dropped before setContentView, which comes last.
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// Not cancelable, so Back does not close it; the caller must dismiss it when the request
		// ends.
		dialog.setCancelable(false);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		layout.addView(new ProgressBar(context));
		if (type == ProgressDialogType.NoBackground) {
			// NoBackground gives a transparent, undimmed window showing only the spinner, with no
			// text.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().setDimAmount(0f);
		} else {
			TextView text = new TextView(context);
			// Normal and ICBC3DLogo differ only in this text next to the spinner.
			text.setText(type == ProgressDialogType.ICBC3DLogo ? "页面加载中，请稍候..." : "正在处理，请稍候...");
			text.setPadding(20, 0, 0, 0);
			layout.addView(text);
		}
		dialog.setContentView(layout);
		return dialog;
	}
}
