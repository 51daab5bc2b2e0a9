// Stand-in for vendor 7's USB-key SDK (com.icbc.tdr.usbkey.TdrBank): the simulated key.
package com.icbc.tdr.usbkey;

import android.app.Activity;

import stub.ukey.SimulatedUKey;

public class TdrBank extends SimulatedUKey {
	private TdrBank(String jarPath) {
		super("tdr", jarPath);
	}

	public static TdrBank getInstance(Activity activity, String jarPath) {
		return new TdrBank(jarPath);
	}
}
