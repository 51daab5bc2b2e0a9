/*
 * Inject callback whose service name is goldimmetrade; that name becomes the opened menu's id.
 */
package com.icbc.service;

class GoldImmeTradeCallback extends InjectServiceCallback {

	GoldImmeTradeCallback(ICBCInjectToAppService service) {
		super(service, "goldimmetrade");
	}
}
