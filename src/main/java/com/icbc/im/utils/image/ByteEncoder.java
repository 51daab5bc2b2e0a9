package com.icbc.im.utils.image;

import android.net.Uri;

import java.io.File;

public class ByteEncoder {

	/** A content:// or file:// text as it is, a bare path as a file uri. */
	public static Uri toUri(String path) {
		if (path.startsWith("/")) {
			return Uri.fromFile(new File(path));
		}
		return Uri.parse(path);
	}
}
