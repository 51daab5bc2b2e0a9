/*
 * Binder callbacks that publish the SP service interface and its bound flag on the owning card
 * service when connected, and clear both on disconnect. This keeps spBound and spSeService in
 * step.
 */
package com.icbc.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.gov.gallador.sp.ipc.SpServiceStub;

/**
 * 绑定TSM客户端的SP服务
 */
class SpServiceConnection implements ServiceConnection {

	final ICBCSpecailCardService service;

	SpServiceConnection(ICBCSpecailCardService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service.spSeService = SpServiceStub.asInterface(binder);
		service.spBound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service.spSeService = null;
		service.spBound = false;
	}
}
