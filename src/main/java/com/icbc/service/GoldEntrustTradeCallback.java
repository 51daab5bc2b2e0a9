/*
 * Inject callback whose service name is goldentrusttrade; that name becomes the opened menu's id.
 */
package com.icbc.service;

class GoldEntrustTradeCallback extends InjectServiceCallback {

	GoldEntrustTradeCallback(ICBCInjectToAppService service) {
		super(service, "goldentrusttrade");
	}
}
