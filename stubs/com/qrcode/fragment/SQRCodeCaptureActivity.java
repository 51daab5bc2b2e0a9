// Stand-in for the com.qrcode module's camera scanner fragment. There is no camera here: the phone (the
// launcher or a test) shows the running scanner a picture with scanFrame/scanFile, as the camera would a
// preview frame; a frame holding a QR code goes to the host screen's QRCodeResultCallback.
package com.qrcode.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qrcode.decode.QRCodeImageDecoder;

public class SQRCodeCaptureActivity extends Fragment {

	/** The scanner whose camera is open (its screen is in front), or null. */
	private static SQRCodeCaptureActivity active;

	private boolean scanning;

	public static SQRCodeCaptureActivity getActive() {
		return active;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout viewfinder = new FrameLayout(inflater.getContext());
		viewfinder.setBackgroundColor(Color.BLACK);
		return viewfinder;
	}

	@Override
	public void onResume() {
		super.onResume();
		active = this;
	}

	@Override
	public void onPause() {
		if (active == this)
			active = null;
		super.onPause();
	}

	public void resumeScan() {
		scanning = true;
	}

	public void pauseScan() {
		scanning = false;
	}

	/** No torch here: the flash button changes nothing the scanner sees. */
	public void setFlashOn(boolean on) {
	}

	/** A camera frame: true when it held a QR code and the host got its text (scanning then pauses). */
	public boolean scanFrame(Bitmap frame) {
		if (!scanning || frame == null)
			return false;
		String text = QRCodeImageDecoder.decode(frame);
		if (text == null)
			return false;
		pauseScan();
		((QRCodeResultCallback) getActivity()).onQRCodeResult(text);
		return true;
	}

	public boolean scanFile(String path) {
		return scanFrame(BitmapFactory.decodeFile(path));
	}
}
