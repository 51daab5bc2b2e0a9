/*
 * Scans one QR code for a caller that passes a serializable map under "param", and returns that
 * map with the text added under scanQRCodeResult. Text comes from the capture fragment or from a
 * picked image decoded in onActivityResult, and both paths go through finishWithResult. Cancelling
 * through the return button, and so the back key, returns an empty string the same way.
 */
package com.icbc.activity.qrcode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View.OnClickListener;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.view.ICBCDialog;
import com.qrcode.decode.QRCodeImageDecoder;
import com.qrcode.fragment.QRCodeResultCallback;
import com.qrcode.fragment.SQRCodeCaptureActivity;

import java.util.HashMap;

public class QRCodeScanForWebViewActivity  extends BaseActivity implements QRCodeResultCallback {

	SQRCodeCaptureActivity captureFragment;
	
	/**
	 * The caller's map, reused for the reply. It must be present, since finishWithResult writes
	 * into it.
	 */
	private HashMap<String, String> params;
	
	private OnClickListener importClickListener=new WebViewImportClickListener(this);
	private OnClickListener flashClickListener = new WebViewFlashToggleListener(this);
	private Handler resultHandler=new WebViewResultHandler(this);
	private OnClickListener returnClickListener=new WebViewCancelListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qrcode_for_webview);
		
		initViews();
	}
	
	private void initViews(){
		@SuppressWarnings("unchecked")
		HashMap<String, String> param=(HashMap<String, String>)getIntent().getSerializableExtra("param");
		params=param;
		
		aQuery.id(R.id.return_btn).clicked(returnClickListener);
		
		aQuery.id(R.id.qrcode_import_btn).clicked(importClickListener);
		aQuery.id(R.id.qrcode_flash_btn).clicked(flashClickListener);
		// The tag holds the torch state as a Boolean, which the flash toggle listener reads.
		aQuery.id(R.id.qrcode_flash_btn).tag(false);

		FragmentManager fm=thisActivity.getSupportFragmentManager();
		captureFragment=(SQRCodeCaptureActivity)fm.findFragmentById(R.id.qrcodeFragment);
	}
	
	final void startCapture(){
		try{
			captureFragment.resumeScan();
		}catch(Exception e){}
	}
	
	/**
	 * Returns RESULT_OK even on cancel. The caller tells a cancel apart only by an empty
	 * scanQRCodeResult.
	 */
	final void finishWithResult(String result){
		Intent intent = new Intent();
		params.put("scanQRCodeResult", result);
		intent.putExtra("param", params);
		thisActivity.setResult(RESULT_OK, intent);
		thisActivity.finish();
	}
	
	/**
	 * 接收扫描结果
	 */
	@Override
	public void onQRCodeResult(String str) {
		finishWithResult(str);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		try {
			// Only a successful result under request code 1000 is read. A null cursor, a missing
			// DATA column or a decoder error falls into the catch and shows the retry dialog.
			if (resultCode == RESULT_OK && requestCode == 1000) {
				Uri uri = data.getData();
				String filePath = null;
				
				// For content URIs, the DATA column of the first row is the path. File URIs give it
				// directly. Other schemes are dropped silently.
				if (uri.toString().startsWith("content")) {

					Cursor cursor = this.getContentResolver().query(uri, null,
							null, null, null);

					try {
						cursor.moveToFirst();

						filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					} finally {
						cursor.close();
					}

				} else if (uri.toString().startsWith("file")) {
					filePath = uri.getPath();
				} else {
					return;
				}

				String strResult = QRCodeImageDecoder.decodeFromFile(getApplicationContext(),
						filePath);
				// A null or empty decode shows the retry dialog instead of finishing. Its button
				// starts another import and resumes capture.
				if (strResult == null || "".equals(strResult)) {
					AlertDialog dialog = ICBCDialog.createAlertDialog(thisActivity, "对不起，您的二维码无法完成解码，请选择其他二维码照片。");
					dialog.setButton(Dialog.BUTTON_POSITIVE, "确定", new WebViewImportRetryListener(this));
					dialog.show();
				} else {
					finishWithResult(strResult);
				}
			}
		} catch (Exception e) {
			AlertDialog dialog = ICBCDialog.createAlertDialog(thisActivity, "对不起，您的二维码无法完成解码，请选择其他二维码照片。");
			dialog.setButton(Dialog.BUTTON_POSITIVE, "确定", new WebViewImportRetryListener(this));
			dialog.show();
		}
	}
	
	/**
	 * 获取/物理/返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key clicks the return button, which finishes with an
		// empty result. Other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			aQuery.id(R.id.return_btn).click();
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		aQuery.id(R.id.return_btn).click();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startCapture();
	}
	
	@Override
	protected void onPause() {
		// The torch is switched off and its normal image restored before pausing, so the light
		// does not stay on while the screen is hidden.
		if (captureFragment != null) {
			captureFragment.setFlashOn(false);
			aQuery.id(R.id.qrcode_flash_btn).image(R.drawable.flash_btn_normal);
		}
		super.onPause();
	}
}
