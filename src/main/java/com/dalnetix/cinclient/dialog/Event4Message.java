package com.dalnetix.cinclient.dialog;

public interface Event4Message {
	void setMobileNo();

	/**
	 * @param serverTime the server's time of the message, or -1 when the reply had none
	 */
	void sendOK(ClientMessage msg, long serverTime);

	void sendFailed();

	void onSendMessageFailedNeedPicVerify(ClientMessage msg);

	void onSendMessageFailedOverQuota(ClientMessage msg);

	void onSendMessageToBlackFriend(ClientMessage msg, long serverTime);
}
