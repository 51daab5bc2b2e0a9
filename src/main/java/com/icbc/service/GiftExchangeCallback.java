/*
 * Inject callback whose service name is giftexchange; that name becomes the opened menu's id.
 */
package com.icbc.service;

class GiftExchangeCallback extends InjectServiceCallback {

	GiftExchangeCallback(ICBCInjectToAppService service) {
		super(service, "giftexchange");
	}
}
