/*
 * Outcome of each step of sending an image (index, thumbnail, packages), refusals needing picture
 * verification or over quota, and onSendMessageToBlackFriend with a server time.
 */
package com.dalnetix.cinclient.dialog;

public interface Event4SendImage {
	void onSendIndexOK(ClientImage image, long serverTime);

	void onSendIndexFailed(ClientImage image);

	void onSendThumbOK(ClientImage image);

	void onSendThumbFailed(ClientImage image);

	void onSendPackageOK(ClientImage image, int packageIndex);

	void onSendPackageFailed(ClientImage image, int packageIndex);

	void onSendImageFailedNeedPicVerify(ClientImage image);

	void onSendImageFailedOverQuota(ClientImage image);

	void onSendMessageToBlackFriend(ClientImage image, long serverTime);
}
