package com.icbc.im.datastruct;

/** Result of updating the user's own card on the server. */
public interface SelfCardUpdateCallback {
	void onSuccess();

	void onFailure();
}
