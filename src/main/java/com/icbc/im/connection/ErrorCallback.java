/*
 * Callback with no arguments, used to signal an error.
 */
package com.icbc.im.connection;

public interface ErrorCallback {

	void onError();

}
