// Stand-in for vendor 5's USB-key SDK (com.icbc.ft.usbkey.ftBank): the simulated key.
package com.icbc.ft.usbkey;

import stub.ukey.SimulatedUKey;

public class ftBank extends SimulatedUKey {
	private ftBank(String jarPath) {
		super("ft", jarPath);
	}

	public static ftBank getInstance(String jarPath) {
		return new ftBank(jarPath);
	}
}
