/*
 * Registers itself for connectivity broadcasts when constructed. Each change is passed to the
 * single listener as connected or disconnected, judged by the active network at that moment.
 */
package com.icbc.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/** Tells its listener when the network comes up or goes down. */
public class PushReceiver extends BroadcastReceiver {
	private NetworkStateListener listener;

	public PushReceiver(Context context) {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this, filter);
		}
	}

	public void setListener(NetworkStateListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The sticky broadcast delivered at registration reports the current state, not a change,
		// so it is skipped. Events that arrive before a listener is set are lost.
		if (listener == null || isInitialStickyBroadcast()) {
			return;
		}
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network at all counts as disconnected.
		if (info != null && info.isConnected()) {
			listener.onConnected();
		} else {
			listener.onDisconnected();
		}
	}
}
