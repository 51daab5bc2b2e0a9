/*
 * Drives the share-to-platform steps by message code: 0 shares, 1 loads the image and 2 applies
 * the template. Each step receives its own code, and callbacks post code+1 to move on.
 */
package com.icbc.activity.share;

import android.os.Handler;
import android.os.Message;

class ShareToPlatformHandler extends Handler {
	final ShareToOtherPlatformActivity activity;

	ShareToPlatformHandler(final ShareToOtherPlatformActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.shareToPlatform(msg.what);
			break;
		case 1:
			activity.loadShareImage(msg.what);
			break;
		case 2:
			activity.applyShareTemplate(msg.what);
			break;
		default:
			// do nothing
		}
	}
}
