package com.icbc.im.datastruct;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.icbc.im.config.AppPaths;

/** The stored portrait of a user, or null when none was downloaded. */
public class PortraitLoader {
	private final long userId;

	public PortraitLoader(long userId) {
		this.userId = userId;
	}

	public static String path(long userId) {
		return AppPaths.portraitDir + userId + "_thumb.jpg";
	}

	public Bitmap load() {
		return BitmapFactory.decodeFile(path(userId));
	}
}
