/*
 * Progress of a received image's download: the thumbnail and each numbered package, each step with
 * its own failure callback.
 */
package com.dalnetix.cinclient.dialog;

public interface Event4ReceiveImage {
	void onThumbReceived(ClientImage image, byte[] thumb);

	void onThumbReceiveFaild(ClientImage image);

	void onPackageReceived(ClientImage image, int packageIndex, byte[] data);

	void onPackageReceiveFailed(ClientImage image, int packageIndex);
}
