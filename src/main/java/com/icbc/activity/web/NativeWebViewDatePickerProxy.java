/*
 * The page calls showDatePicker on the bridge thread. The proxy remembers the callback name, works
 * out the start date and shows the dialog on the UI thread. onDateSet answers by evaluating that
 * callback in webView.
 */
package com.icbc.activity.web;

import android.app.DatePickerDialog;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.icbc.activity.base.BaseActivity;

import java.util.Calendar;

/**
 * 页面日期选择(JS 对象 androidNativeProxy / DatePickerRequestService)：
 * showDatePicker('yyyy-MM-dd' 初始日期(可空), 回调函数名)，选定后回调 fn('yyyy-MM-dd')。
 */
public class NativeWebViewDatePickerProxy implements DatePickerDialog.OnDateSetListener {

	final BaseActivity activity;
	final WebView webView;
	private String callBackFuncName;

	public NativeWebViewDatePickerProxy(BaseActivity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	@JavascriptInterface
	public void showDatePicker(String date, String callBackFuncName) {
		// Only one pending callback is kept, so a second call before the first answer replaces it.
		this.callBackFuncName = callBackFuncName;
		Calendar c = Calendar.getInstance();
		// A null date, or one not shaped as four, two and two digits, leaves today's date.
		// Calendar months start at 0, so month 03 is stored as 2.
		if (date != null && date.matches("\\d{4}-\\d{2}-\\d{2}")) {
			String[] ymd = date.split("-");
			c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		}
		activity.runOnUiThread(() -> new DatePickerDialog(activity, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show());
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The month goes back to 1-based and every field is zero-padded, so month index 2 with day
		// 5 is sent as -03-05.
		webView.loadUrl("javascript:" + callBackFuncName + "('" + String.format("%04d-%02d-%02d", year, month + 1, day) + "')");
	}
}
