/*
 * Binder callbacks that publish the bank SE interface and its bound flag on the owning card
 * service when connected, and clear both on disconnect. This keeps bankBound and bankSeService in
 * step.
 */
package com.icbc.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.gov.gallador.se.client.android.bank.service.remote.IServiceForBank;

/**
 * 绑定TSM客户端的银行服务
 */
class BankServiceConnection implements ServiceConnection {

	final ICBCSpecailCardService service;

	BankServiceConnection(ICBCSpecailCardService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service.bankSeService = IServiceForBank.Stub.asInterface(binder);
		service.bankBound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service.bankSeService = null;
		service.bankBound = false;
	}
}
