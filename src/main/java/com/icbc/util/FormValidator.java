/*
 * Fields are checked in array order and each must be an EditText, or the cast throws.
 * Whitespace-only text counts as empty, and an empty array returns true.
 */
package com.icbc.util;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Toast;

// 必输项校验：第一个为空的输入框获得焦点并提示，返回 false
public class FormValidator {

	public static boolean validate(Activity activity, Object[] fields) {
		for (Object field : fields) {
			EditText input = (EditText) field;
			if (input.getText().toString().trim().length() == 0) {
				CharSequence hint = input.getHint();
				Toast.makeText(activity, hint != null && hint.length() > 0 ? hint : "请输入完整信息。", Toast.LENGTH_SHORT).show();
				input.requestFocus();
				return false;
			}
		}
		return true;
	}
}
