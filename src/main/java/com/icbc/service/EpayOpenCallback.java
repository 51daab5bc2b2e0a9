/*
 * Inject callback whose service name is epayopen; that name becomes the opened menu's id.
 */
package com.icbc.service;

class EpayOpenCallback extends InjectServiceCallback {

	EpayOpenCallback(ICBCInjectToAppService service) {
		super(service, "epayopen");
	}
}
