/*
 * Inject callback whose service name is futuresgoldrealentrust; that name becomes the opened
 * menu's id.
 */
package com.icbc.service;

class FuturesGoldRealEntrustCallback extends InjectServiceCallback {

	FuturesGoldRealEntrustCallback(ICBCInjectToAppService service) {
		super(service, "futuresgoldrealentrust");
	}
}
