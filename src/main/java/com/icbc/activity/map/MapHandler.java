/*
 * Forwards messages to the map activity on this handler's thread: what 95 passes msg.obj as a
 * String to handleMapResult, 951 calls refreshMap, and other codes are ignored.
 */
package com.icbc.activity.map;

import android.os.Handler;
import android.os.Message;

class MapHandler extends Handler {

	final ICBCMapActivity activity;
	
	MapHandler(ICBCMapActivity icbcMapActivity) {
		activity = icbcMapActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 95: {
			String addr = (String) msg.obj;
			activity.handleMapResult(addr);
		}
			break;
		case 951: {
			
			activity.refreshMap();
		}
			break;
		}
	}
}
