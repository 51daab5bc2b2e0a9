/*
 * Every method answers as if no card were present, and closeCard reports success because there is
 * nothing to close.
 */
package com.icbc.mpay.seadpater.simcard;

import android.content.Context;

import com.icbc.mpay.seadpater.ISeAdapter;

/**
 * SIM卡安全元件：客户端没有访问SIM卡安全元件的通道，始终报告无卡
 */
public class SimCardFactory implements ISeAdapter {

	public SimCardFactory(Context context) {
	}

	@Override
	public String cardATR() {
		return null;
	}

	@Override
	public boolean closeCard() {
		return true;
	}

	@Override
	public boolean isCardConnected() {
		return false;
	}

	@Override
	public String sendApdu(String apdu) {
		return null;
	}
}
