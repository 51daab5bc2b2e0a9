/*
 * Inject callback whose service name is fundsubscribe; that name becomes the opened menu's id.
 */
package com.icbc.service;

class FundSubscribeCallback extends InjectServiceCallback {

	FundSubscribeCallback(ICBCInjectToAppService service) {
		super(service, "fundsubscribe");
	}
}
