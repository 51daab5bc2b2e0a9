/*
 * Inject callback whose service name is giftquery; that name becomes the opened menu's id.
 */
package com.icbc.service;

class GiftQueryCallback extends InjectServiceCallback {

	GiftQueryCallback(ICBCInjectToAppService service) {
		super(service, "giftquery");
	}
}
