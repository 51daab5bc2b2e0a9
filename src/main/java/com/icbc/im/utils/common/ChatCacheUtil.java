/*
 * Static file helpers for a chat cache: recursive deletion, saving a bitmap as JPEG, and reading
 * or writing whole files as byte arrays. They keep no state, and deleteCacheDir just hands a File
 * to deleteFile.
 */
package com.icbc.im.utils.common;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Files of the chat cache: images, thumbnails and voice clips. */
public class ChatCacheUtil {

	public static void deleteCacheDir(String dir) {
		deleteFile(new File(dir));
	}

	/** Deletes a file, or a directory with everything in it. */
	public static void deleteFile(File file) {
		// listFiles returns null for a plain file, so the recursion ends there and only delete
		// runs.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// Children are removed first because a directory that still has entries cannot be deleted.
		file.delete();
	}

	public static void deleteCache(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	public static void saveBitmap(Context context, Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	public static byte[] getThumbBytes(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				// The buffer is sized from the file length; read may return fewer bytes than
				// asked, so the loop repeats until the buffer is full or read returns -1.
				byte[] data = new byte[(int) file.length()];
				int n = 0;
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static void writeBytes(File file, byte[] data) {
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
