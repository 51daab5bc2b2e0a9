// Stand-in for vendor 4's USB-key SDK (com.icbc.hh.usbkey.hhBank): the simulated key.
package com.icbc.hh.usbkey;

import stub.ukey.SimulatedUKey;

public class hhBank extends SimulatedUKey {
	public hhBank(String jarPath) {
		super("hh", jarPath);
	}
}
