// Stand-in for the com.qrcode module's result interface, implemented by the screen that holds the scanner.
package com.qrcode.fragment;

public interface QRCodeResultCallback {

	void onQRCodeResult(String text);
}
