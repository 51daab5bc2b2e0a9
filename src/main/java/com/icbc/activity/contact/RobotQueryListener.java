/*
 * Sends the typed robot question to an external web view. A blank question only shows a toast.
 * Otherwise the trimmed text is URL-encoded as UTF-8 and appended as the title parameter to the
 * configured robot URL.
 */
package com.icbc.activity.contact;

import android.view.View;

import com.icbc.directbank.R;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService.MenuType;
import com.icbc.view.ToastUtil;

import java.net.URLEncoder;

class RobotQueryListener implements View.OnClickListener {

	RobotQueryListener( ContactActivity activity) {
		this.activity= activity;
	}

	@Override
	public void onClick(View view) {
		try {
			String		query = activity.aQuery.id(R.id.robot_editText).getEditText().getText().toString().trim();

			if ("".equals(query)) {
				ToastUtil.show(activity.thisActivity, "请输入您的问题");
			} else {
				MenuEntity entity = new MenuEntity();
				entity.setType(MenuType.externalwebview.toString());
				String url = activity.getConfiguration().getContactRobotUrl();
				// The "?" assumes the configured URL has no query string yet. A question "a b"
				// yields "...?wapbank=1&title=a+b".
				url += "?wapbank=1&title=";
				url += URLEncoder.encode(query, "UTF-8");
				entity.setParam(url);

				activity.navigationService.navigate(entity);
			}
		} catch (Exception e) {
			/* exceptions are ignored */
		}
	}

	final ContactActivity activity;
}
