/*
 * A setting group on one preference file whose load reads nothing.
 */
package com.icbc.im.setting;

import android.content.Context;

public class SecuritySetting extends FileSetting {

	public SecuritySetting(Context context, String file) {
		super(context, file);
	}

	@Override
	public void load() {
	}
}
