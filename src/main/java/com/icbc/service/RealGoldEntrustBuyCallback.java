/*
 * Inject callback whose service name is realgoldentrustbuy; that name becomes the opened menu's
 * id.
 */
package com.icbc.service;

class RealGoldEntrustBuyCallback extends InjectServiceCallback {

	RealGoldEntrustBuyCallback(ICBCInjectToAppService service) {
		super(service, "realgoldentrustbuy");
	}
}
