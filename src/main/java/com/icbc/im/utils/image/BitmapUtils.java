/*
 * Reads an image through a content resolver and returns it as JPEG bytes scaled to fit a target
 * box. compress decodes twice: first for the bounds only, then as a subsampled RGB_565 bitmap, and
 * ends with an exact scale.
 */
package com.icbc.im.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	public static BitmapFactory.Options decodeOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and has no alpha, which halves memory against
		// ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return options;
	}

	/**
	 * JPEG of the image at uri, scaled down (keeping its shape) to fit width x height; null when the
	 * image cannot be read.
	 */
	public static byte[] compress(Context context, Uri uri, int quality, int width, int height) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			decode(context, uri, bounds);
			BitmapFactory.Options options = decodeOptions();
			options.inSampleSize = 1;
			// The sample size doubles while the next power still keeps both sides at or above the
			// target. For example, 4000x3000 into 800x600 stops at 4 and decodes 1000x750.
			while (bounds.outWidth / (options.inSampleSize * 2) >= width
					&& bounds.outHeight / (options.inSampleSize * 2) >= height) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = decode(context, uri, options);
			if (bitmap == null) {
				return null;
			}
			// The scale is capped at 1, so smaller images are never enlarged; in the example
			// above, min(0.8, 0.8) gives 800x600.
			float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
			if (scale < 1f) {
				// Math.max(1, ...) keeps each side at least one pixel for very thin images.
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
						Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each call opens a new stream, because the bounds pass uses up the first one.
	 */
	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
