/*
 * Callback that reports a change to a boolean state.
 */
package com.icbc.im.connection;

public interface StateCallback {

	void onStateChanged(boolean state);

}
