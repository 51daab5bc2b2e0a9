/*
 * Connection lifecycle callbacks, plus the byte count of each send and each receive.
 */
package com.dalnetix.cinclient.socket;

public interface ICinSocketCallback {
	void onconnected();

	void disconnected();

	void connectFailed();

	void onSendBack(int bytes);

	void onRecvBack(int bytes);
}
