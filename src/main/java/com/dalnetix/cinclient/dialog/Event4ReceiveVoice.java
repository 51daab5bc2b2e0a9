/*
 * Steps of receiving a voice: the session result, each clip by index, and the end.
 */
package com.dalnetix.cinclient.dialog;

public interface Event4ReceiveVoice {
	void onRegSessionOk();

	void onRegSessionFailed();

	void onReceiveClip(long index, byte[] clip);

	void onReceiveEnd();
}
