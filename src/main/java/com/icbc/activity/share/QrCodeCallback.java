/*
 * Handles the QR code image download for ShareActivity. It decodes the bytes, shows them in the QR
 * image view, caches them in the QR image directory and records the cached path. Every branch ends
 * by sending message 2 to the activity's handler, so the next share step runs whether or not the
 * image arrived or was saved.
 */
package com.icbc.activity.share;

import android.graphics.BitmapFactory;

import com.androidquery.AQuery;
import com.icbc.application.Constants;
import com.icbc.directbank.R;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;
import com.icbc.util.DeviceInfo;

class QrCodeCallback implements HttpCallback {
	final ShareActivity activity;
	final String imagePath;

	QrCodeCallback(final ShareActivity activity, final String imagePath) {
		this.activity = activity;
		this.imagePath = imagePath;
	}

	@Override
	public void onCallBack(HttpRespEntity respEntity) {
		final byte[] data = respEntity.getResultByte();
		// An empty response skips display and caching, and leaves qrImagePath at its earlier
		// value.
		if (data.length == 0) {
			activity.handler.sendEmptyMessage(2);
		} else {

			activity.qrBitmap = BitmapFactory.decodeByteArray(data, 0,
					data.length);

			((AQuery) activity.aQuery.id(R.id.qrcode_imageview))
					.image(activity.qrBitmap);
			// The directory is created before the write so that writeFile has a parent folder to
			// put the file in.
			if (!DeviceInfo.directoryExists(Constants.qrcodeImageDir)) {
				DeviceInfo.createDir(Constants.qrcodeImageDir);
			}
			// An existing file is reused, not rewritten; qrImagePath keeps its value if the write
			// throws.
			if (!DeviceInfo.fileExists(imagePath)) {
				try {
					DeviceInfo.writeFile(imagePath, data);
				} catch (Exception e) {
					activity.handler.sendEmptyMessage(2);
					return;
				}
			}
			// The stored path is the app file directory joined with the relative imagePath. This
			// is the path ShareWeiboClickListener passes to the share service.
			activity.qrImagePath = DeviceInfo.getFileDir() + imagePath;
			activity.handler.sendEmptyMessage(2);

		}

	}
}
