/*
 * Callbacks for the network becoming connected or disconnected.
 */
package com.icbc.im.receiver;

public interface NetworkStateListener {
	void onConnected();

	void onDisconnected();
}
