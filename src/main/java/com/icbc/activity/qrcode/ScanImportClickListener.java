/*
 * Stops the scan capture before the system picker opens, then asks for an image from external
 * storage. The chosen image comes back under request code 1000, which the scan activity's result
 * handling has to match.
 */
package com.icbc.activity.qrcode;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 从相册选择二维码图片：先暂停扫描，选中的图片以请求码1000回到扫码页面解码。
 */
class ScanImportClickListener implements OnClickListener {
	final QRCodeScanActivity activity;

	ScanImportClickListener(QRCodeScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.stopCapture();
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, 1000);
	}
}
