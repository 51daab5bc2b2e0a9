/*
 * Registers a receiver for headset-plug and audio-becoming-noisy broadcasts as soon as it is
 * constructed, and turns each broadcast into an empty message on the given handler;
 * unRegisteReceiver must be called on the same object to unregister it from the stored context.
 */
package com.icbc.mpay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

/**
 * 监听耳机孔插拔：插入（state=1）时向 handler 发 what=1，拔出或音频变嘈杂时发 what=0
 */
public class InitUtils {
	private Context context;
	private BroadcastReceiver receiver;

	public InitUtils(Context context, final Handler handler) {
		this.context = context;
		receiver = new HeadsetPlugReceiver(handler);
		IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
		filter.addAction("android.media.AUDIO_BECOMING_NOISY");
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Calling this a second time makes Android throw IllegalArgumentException, because the
	 * receiver is no longer registered.
	 */
	public void unRegisteReceiver() {
		context.unregisterReceiver(receiver);
	}

	static class HeadsetPlugReceiver extends BroadcastReceiver {
		private Handler handler;

		HeadsetPlugReceiver(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A noisy-audio broadcast carries no state extra and counts as unplugged; a plug
			// broadcast that lacks the extra also reads 0 and counts as unplugged.
			boolean plugged = "android.intent.action.HEADSET_PLUG".equals(intent.getAction())
					&& intent.getIntExtra("state", 0) == 1;
			handler.sendEmptyMessage(plugged ? 1 : 0);
		}
	}
}
