/*
 * Pairs an Ok and a Failed callback for the start, each clip and the end of sending a voice, plus
 * the same refusal callbacks as images.
 */
package com.dalnetix.cinclient.dialog;

public interface Event4SendVoice {
	void onSendStartOk();

	void onSendStartFailed();

	void onSendClipOk();

	void onSendClipFailed();

	void onSendEndOk();

	void onSendEndFailed();

	void onSendVoiceFailedNeedPicVerify(ClientVoice voice);

	void onSendVoiceFailedOverQuota(ClientVoice voice);

	void onSendMessageToBlackFriend(ClientVoice voice, long serverTime);
}
