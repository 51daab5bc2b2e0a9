/*
 * Picker click handler that starts the share-to-platform screen for the chosen icon.
 */
package com.icbc.service;

import android.content.DialogInterface;
import android.content.Intent;

import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.share.ShareToOtherPlatformActivity;
import com.icbc.pojo.ShareIconEntity;

import java.util.ArrayList;

/**
 * 选中分享平台后打开分享到该平台的页面。
 */
class ShareIconClickListener implements DialogInterface.OnClickListener {

	final BaseActivity activity;
	final ArrayList<ShareIconEntity> icons;

	ShareIconClickListener(BaseActivity activity, ArrayList<ShareIconEntity> icons) {
		this.activity = activity;
		this.icons = icons;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, ShareToOtherPlatformActivity.class);
		// which is the row position, which matches the order of icons used to build the rows. The
		// entity is passed whole as an extra, so it must be Serializable or Parcelable.
		intent.putExtra("shareIconEntity", icons.get(which));
		// The context is an activity, so no NEW_TASK flag is needed.
		activity.startActivity(intent);
	}
}
