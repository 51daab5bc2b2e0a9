/*
 * Handles two system broadcasts for a VeReaderAdapter. A HEADSET_PLUG broadcast with state 1 maxes
 * the music-stream volume and sets the adapter's headsetPlugged flag. An AUDIO_BECOMING_NOISY
 * broadcast clears that flag and calls the adapter's reading, listening, audio and transport
 * teardown methods.
 */
package com.icbc.mpay.seadpater.extreader.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Listens for the headset being plugged in or removed.
 */
final class HeadsetReceiver extends BroadcastReceiver {
	private VeReaderAdapter adapter;

	private HeadsetReceiver(VeReaderAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * The byte argument is ignored; this package-private constructor just forwards to the private
	 * one.
	 */
	HeadsetReceiver(VeReaderAdapter adapter, byte unused) {
		this(adapter);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("android.intent.action.HEADSET_PLUG")) {
			// headset plugged in: raise the music stream to full volume
			if (intent.hasExtra("state")
					&& intent.getIntExtra("state", 0) == 1) {
				AudioManager audioManager = (AudioManager) context
						.getSystemService("audio");
				audioManager.setStreamVolume(3,
						audioManager.getStreamMaxVolume(3), 0);
				// A plug broadcast with state 0 changes nothing here; headsetPlugged is cleared
				// only by the noisy branch below.
				adapter.headsetPlugged = true;
			}
		} else if (action.equals(
				"android.media.AUDIO_BECOMING_NOISY")) {
			// headset removed: stop all audio communication
			adapter.setMode(0);
			adapter.headsetPlugged = false;
			adapter.setReading(false);
			adapter.setListening(false);
			adapter.resetAudio(context);
			adapter.audioHandler.setStopped(true);
			adapter.audioHandler.stop();
			adapter.transport.close();
		}
	}
}
