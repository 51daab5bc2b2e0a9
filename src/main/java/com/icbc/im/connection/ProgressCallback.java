/*
 * Callback for progress updates and a final completion signal.
 */
package com.icbc.im.connection;

public interface ProgressCallback {

	void onProgress(int progress);

	void onFinish();

}
