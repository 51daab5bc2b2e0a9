/*
 * Inject callback whose service name is realgoldentrustsell; that name becomes the opened menu's
 * id.
 */
package com.icbc.service;

class RealGoldEntrustSellCallback extends InjectServiceCallback {

	RealGoldEntrustSellCallback(ICBCInjectToAppService service) {
		super(service, "realgoldentrustsell");
	}
}
