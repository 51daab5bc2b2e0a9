/*
 * Handles the share image download for the share-to-platform screen. It decodes the bytes into the
 * share image view and makes that view visible, caches the bytes under "temp" when the file is not
 * already there, and records the full path. Each branch sends index+1 to the activity handler, so
 * the step after image loading runs even on empty data or a failed write.
 */
package com.icbc.activity.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.androidquery.AQuery;
import com.icbc.directbank.R;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;
import com.icbc.util.DeviceInfo;

class ShareImageCallback implements HttpCallback {
	final ShareToOtherPlatformActivity activity;
	final int index;
	final String filePath;

	ShareImageCallback(final ShareToOtherPlatformActivity activity,
			final int index, final String filePath) {
		this.activity = activity;
		this.index = index;
		this.filePath = filePath;
	}

	@Override
	public void onCallBack(HttpRespEntity respEntity) {
		final byte[] data = respEntity.getResultByte();
		// Empty data leaves the image view untouched and imagePath at its earlier value.
		if (data.length == 0) {
			activity.handler.sendEmptyMessage(index+1);
		} else {

			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

			((AQuery) activity.aQuery
					.id(R.id.share_imageview).visible()).image(bitmap);
			if (!DeviceInfo.directoryExists("temp")) {
				DeviceInfo.createDir("temp");
			}
			if (!DeviceInfo.fileExists(filePath)) {
				try {
					DeviceInfo.writeFile(
							filePath, data);
				} catch (Exception e) {
					// A failed write returns before imagePath is set, so a later share uses
					// whatever imagePath held before.
					activity.handler.sendEmptyMessage(index+1);
					return;
				}
			}
			// imagePath is set only once the file is in place.
			activity.imagePath = DeviceInfo.getFileDir()
					+ filePath;
			activity.handler.sendEmptyMessage(index+1);

		}

	}
}
