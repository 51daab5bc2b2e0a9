package com.icbc.mpay.seadpater.extreader.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.icbc.mpay.driver.ReceiveStatus;
import com.icbc.mpay.seadpater.extreader.IExtReaderAdpter;

import stub.card.SimCard;

/**
 * Stands in for the Vanstone audio-jack reader: works while a headset with microphone is plugged
 * (sticky HEADSET_PLUG state=1); the modem hands each received byte to ReceiveDataCallback.
 */
public class VeReaderAdapter implements IExtReaderAdpter {
	private static VeReaderAdapter instance;

	boolean headsetPlugged;
	ReceiveStatus receiveStatus;
	StringBuilder receivedText = new StringBuilder();
	String commandResult;
	AudioHandler audioHandler = new AudioHandler();
	Transport transport = new Transport();
	private HeadsetReceiver headsetReceiver;
	private Context context;
	private ReceiveDataCallback callback = new ReceiveDataCallback(this);

	public static IExtReaderAdpter getInstance() {
		if (instance == null) {
			instance = new VeReaderAdapter();
		}
		return instance;
	}

	@Override
	public boolean initAudio(Context ctx) {
		uninitAudio();
		context = ctx;
		headsetReceiver = new HeadsetReceiver(this, (byte) 0);
		IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
		filter.addAction("android.media.AUDIO_BECOMING_NOISY");
		Intent sticky = ctx.registerReceiver(headsetReceiver, filter);
		headsetPlugged = sticky != null && sticky.getIntExtra("state", 0) == 1 && sticky.getIntExtra("microphone", 0) == 1;
		audioHandler.setStopped(!headsetPlugged);
		return headsetPlugged;
	}

	@Override
	public boolean uninitAudio() {
		if (headsetReceiver != null) {
			context.unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
		}
		audioHandler.stop();
		return true;
	}

	@Override
	public boolean initReader() {
		return cardATR() != null;
	}

	@Override
	public String cardATR() {
		if (!transport.send(new byte[0])) {
			return null;
		}
		return receivedText.toString();
	}

	@Override
	public String sendApdu(String apdu) {
		return transport.send(SimCard.bytes(apdu)) ? receivedText.toString() : null;
	}

	@Override
	public boolean isCardConnected() {
		return headsetPlugged && !audioHandler.stopped;
	}

	@Override
	public boolean closeCard() {
		SimCard.get().reset();
		return true;
	}

	@Override
	public String getDeviceVersion() {
		return "VE-AUDIO";
	}

	@Override
	public String getAdapterName() {
		return "Vanstone";
	}

	@Override
	public String getAdapterVersion() {
		return "1.0";
	}

	void setMode(int mode) {
	}

	void setReading(boolean reading) {
	}

	void setListening(boolean listening) {
	}

	void resetAudio(Context ctx) {
	}

	class AudioHandler {
		boolean stopped = true;

		void setStopped(boolean stopped) {
			this.stopped = stopped;
		}

		void stop() {
			stopped = true;
		}
	}

	/** The audio modem: sends a command to the reader and hands the reply to the callback byte by byte. */
	class Transport {
		/**
		 * No audio passes over the headset jack here, unlike a real audio-jack reader. The reply
		 * comes straight from the simulated card: its ATR after a reset for an empty command, or
		 * else its answer to the APDU. Each byte is handed to the callback before send returns.
		 */
		boolean send(byte[] cmd) {
			if (!headsetPlugged || audioHandler.stopped) {
				return false;
			}
			receivedText.setLength(0);
			SimCard card = SimCard.get();
			if (cmd.length == 0) {
				card.reset();
			}
			for (byte b : cmd.length == 0 ? SimCard.bytes(card.atr()) : card.transmit(cmd)) {
				callback.onReceiveData(b & 0xFF, ReceiveStatus.DATA);
			}
			callback.onReceiveData(0, ReceiveStatus.Success);
			return true;
		}

		void close() {
			audioHandler.stop();
		}
	}
}
