/*
 * Callback with no arguments, run when some action takes place.
 */
package com.icbc.im.connection;

public interface ActionCallback {

	void onAction();

}
