/*
 * download starts a TakePortrait request with this object as the event receiver. On success,
 * non-empty bytes are written to the path PortraitLoader gives for that user; failures are
 * ignored. Neither int argument is used.
 */
package com.icbc.im.task;

import com.dalnetix.cinclient.service.TakePortrait;
import com.dalnetix.cinclient.service.event.Event4TakePortrait;
import com.icbc.im.datastruct.PortraitLoader;
import com.icbc.im.utils.common.ChatCacheUtil;

import java.io.File;

/** Fetches a user's portrait from the IM server and stores it where PortraitLoader reads it. */
public class PortraitDownloader implements Event4TakePortrait {
	public PortraitDownloader(int unused) {
	}

	public void download(long userId, int unused) {
		TakePortrait take = new TakePortrait();
		take.setEvent(this);
		take.takePortrait(userId);
	}

	@Override
	public void onTakePortraitOK(long portraitId, long userId, byte[] data) {
		// Null or empty data leaves any existing portrait file untouched.
		if (data != null && data.length > 0) {
			ChatCacheUtil.writeBytes(new File(PortraitLoader.path(userId)), data);
		}
	}

	@Override
	public void onTakePortraitFailed(long userId) {
	}
}
