/*
 * AsyncTask that calls checkKeepAlive on the owning CinClientManager from a worker thread.
 */
package com.icbc.im.connection;

import android.os.AsyncTask;

class BackgroundTask extends AsyncTask {
	final CinClientManager owner;

	BackgroundTask(CinClientManager manager) {
		owner = manager;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// doInBackground runs off the main thread, so the keep-alive check cannot block the UI.
		owner.checkKeepAlive();
		return null;
	}
}
