// Stand-in for vendor 6's USB-key SDK (com.icbc.mw.usbkey.MWIBank): the simulated key.
package com.icbc.mw.usbkey;

import stub.ukey.SimulatedUKey;

public class MWIBank extends SimulatedUKey {
	public MWIBank(String jarPath) {
		super("mw", jarPath);
	}
}
