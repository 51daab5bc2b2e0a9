/*
 * Inject callback whose service name is foreignexchangeentrusttrade; that name becomes the opened
 * menu's id.
 */
package com.icbc.service;

class ForeignExchangeEntrustTradeCallback extends InjectServiceCallback {

	ForeignExchangeEntrustTradeCallback(ICBCInjectToAppService service) {
		super(service, "foreignexchangeentrusttrade");
	}
}
