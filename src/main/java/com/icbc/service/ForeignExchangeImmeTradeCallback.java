/*
 * Inject callback whose service name is foreignexchangeimmetrade; that name becomes the opened
 * menu's id.
 */
package com.icbc.service;

class ForeignExchangeImmeTradeCallback extends InjectServiceCallback {

	ForeignExchangeImmeTradeCallback(ICBCInjectToAppService service) {
		super(service, "foreignexchangeimmetrade");
	}
}
