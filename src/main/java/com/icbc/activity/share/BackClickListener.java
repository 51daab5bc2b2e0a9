/*
 * Back-button listener for the microblog binding screen; a click finishes the activity held by
 * that screen.
 */
package com.icbc.activity.share;

import android.view.View;

// 返回按钮监听器
class BackClickListener implements View.OnClickListener {
	final BindMicroBlogActivity activity;

	BackClickListener(BindMicroBlogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.thisActivity.finish();
	}
}
