/*
 * Scans QR codes with the camera fragment and sends each decoded text to the QR code service as a
 * session request. Text arrives either from the fragment through onQRCodeResult or from an image
 * picked for import and decoded in onActivityResult. Capture resumes in onResume. The handlers
 * built here also resume it after a FAILED service result or when the tab bar hides, and pause it
 * when the tab bar shows. The back key is routed to the return button, which opens MainActivity.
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
import com.icbc.service.ICBCQRCodeService;
import com.icbc.view.ICBCDialog;
import com.qrcode.decode.QRCodeImageDecoder;
import com.qrcode.fragment.QRCodeResultCallback;
import com.qrcode.fragment.SQRCodeCaptureActivity;

public class QRCodeScanActivity extends BaseActivity implements QRCodeResultCallback {

	/**
	 * Found by id in initViews and null until then. startCapture and stopCapture catch the
	 * resulting exception.
	 */
	SQRCodeCaptureActivity captureFragment;
	
	private ICBCQRCodeService qrCodeService;
	
	private Handler tabbarHandler = new TabbarFlagHandler(this);
	private OnClickListener detailClickListener = new OpenDetailClickListener(this);
	private OnClickListener importClickListener = new ScanImportClickListener(this);
	private OnClickListener flashClickListener = new ScanFlashToggleListener(this);
	private Handler resultHandler=new ScanResultHandler(this);
	private OnClickListener returnClickListener=new ScanReturnListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qrcode);
		
		// resultHandler resumes capture when it receives FAILED, so a rejected code lets the user
		// scan again.
		qrCodeService = new ICBCQRCodeService(thisActivity, resultHandler);
		initTabbar(tabbarHandler);
		initViews();
	}
	
	private void initViews(){
		aQuery.id(R.id.return_btn).clicked(returnClickListener);
		
		aQuery.id(R.id.qrcode_import_btn).clicked(importClickListener);
		aQuery.id(R.id.qrcode_flash_btn).clicked(flashClickListener);
		// The flash button's tag holds the torch state as a Boolean. The toggle listener casts it
		// on every click, so it must be set before the first one.
		aQuery.id(R.id.qrcode_flash_btn).tag(false);
		aQuery.id(R.id.qrcode_detail_btn).clicked(detailClickListener);

		FragmentManager fm=thisActivity.getSupportFragmentManager();
		captureFragment=(SQRCodeCaptureActivity)fm.findFragmentById(R.id.qrcodeFragment);
	}
	
	final void startCapture(){
		try{
			captureFragment.resumeScan();
		}catch(Exception e){}
	}
	
	final void stopCapture(){
		try{
			captureFragment.pauseScan();
		}catch(Exception e){}
	}
	
	/**
	 * 接收扫描结果
	 */
	@Override
	public void onQRCodeResult(String str) {
		qrCodeService.requestSessionForQrCode(str, true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		try {
			// Only a successful result under request code 1000 is handled. A null cursor, a
			// missing DATA column or a decoder error lands in the catch and shows the retry
			// dialog.
			if (resultCode == RESULT_OK && requestCode == 1000) {
				Uri uri = data.getData();
				String filePath = null;
				
				// For content URIs, the DATA column of the first row is taken as the file path. File URIs
				// give the path directly. Any other scheme is dropped silently.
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
				// A null or empty decode shows the same dialog as an exception. Its button starts
				// another import and resumes capture.
				if (strResult == null || "".equals(strResult)) {
					AlertDialog dialog = ICBCDialog.createAlertDialog(thisActivity, "对不起，您的二维码无法完成解码，请选择其他二维码照片。");
					dialog.setButton(Dialog.BUTTON_POSITIVE, "确定", new ScanImportRetryListener(this));
					dialog.show();
				} else {
					qrCodeService.requestSessionForQrCode(strResult, true);
				}
			}
		} catch (Exception e) {
			AlertDialog dialog = ICBCDialog.createAlertDialog(thisActivity, "对不起，您的二维码无法完成解码，请选择其他二维码照片。");
			dialog.setButton(Dialog.BUTTON_POSITIVE, "确定", new ScanImportRetryListener(this));
			dialog.show();
		}
	}
	
	/**
	 * 获取/物理/返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key is handled, by clicking the return button.
		// Repeats and other keys return false, so they are not consumed.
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
		if (captureFragment != null) {
			captureFragment.setFlashOn(false);
			aQuery.id(R.id.qrcode_flash_btn).image(R.drawable.flash_btn_normal);
		}
		super.onPause();
	}
}
