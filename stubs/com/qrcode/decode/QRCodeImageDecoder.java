// Stand-in for the com.qrcode module's picture decoder; the decoding itself is done by zxing core.
package com.qrcode.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeImageDecoder {

	/** The text of the QR code in the picture file, or null when there is none. */
	public static String decodeFromFile(Context context, String path) {
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		return bitmap == null ? null : decode(bitmap);
	}

	/** The text of the QR code in the picture, or null when there is none. */
	public static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
