/*
 * Replaces an on-page keyboard with a dialog holding one EditText. The three call methods differ
 * only in title and input type. show parses the JSON, remembers the callback name and builds the
 * dialog, and pressing OK sends the typed text to that callback. Both the callback name and the
 * input are fields, so each new dialog replaces the previous target, and callCleanAmountKeyBoard
 * clears whichever target was last set.
 */
package com.icbc.activity.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.icbc.activity.base.BaseActivity;

/**
 * 页面输入框的本地键盘(由 prompt 调用)。代替厂商安全键盘：在对话框中输入密码或金额，
 * 确定后回调页面 callBackFuncName('值')；参数 JSON {callBackFuncName, maxLength}。
 */
public class NativeWebViewSafeKeyBoard implements DialogInterface.OnClickListener {

	final BaseActivity activity;
	final WebView webView;
	private String callBackFuncName;
	private EditText input;

	public NativeWebViewSafeKeyBoard(BaseActivity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	public void callSoftKeyBoard(String json) {
		// The number class with the password variation masks the digits and allows no decimal
		// point.
		show(json, "请输入密码", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	}

	public void callNewAmountKeyBoard(String json) {
		// The decimal flag allows a point, so 12.50 can be typed.
		show(json, "请输入金额", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	public void callCustomAmountKeyBoard(String json) {
		// Uses the same input as callNewAmountKeyBoard.
		show(json, "请输入金额", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	// 清空当前金额输入框
	public void callCleanAmountKeyBoard() {
		// Before any dialog has been shown, callBackFuncName is null and nothing is sent.
		if (callBackFuncName != null)
			webView.loadUrl("javascript:" + callBackFuncName + "('')");
	}

	/**
	 * Hides the soft keyboard tied to the WebView's window token. Flag 0 hides it however it was
	 * shown.
	 */
	public void hideSystemKeyBoard() {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(webView.getWindowToken(), 0);
	}

	private void show(String json, String title, int inputType) {
		JSONObject param = JSONObject.parseObject(json);
		callBackFuncName = param.getString("callBackFuncName");
		input = new EditText(activity);
		input.setInputType(inputType);
		// Without maxLength the field has no limit; a value of 6 caps input at six characters.
		if (param.containsKey("maxLength"))
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(param.getIntValue("maxLength")) });
		new AlertDialog.Builder(activity).setTitle(title).setView(input).setPositiveButton("确定", this)
				.setNegativeButton("取消", null).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Backslash is doubled before quotes are escaped, so the added backslashes are not doubled
		// again. For example, a'b is sent as a\'b inside the single-quoted argument.
		String value = input.getText().toString().replace("\\", "\\\\").replace("'", "\\'");
		webView.loadUrl("javascript:" + callBackFuncName + "('" + value + "')");
	}
}
