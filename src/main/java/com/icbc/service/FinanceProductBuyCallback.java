/*
 * Inject callback whose service name is financeproductbuy; that name becomes the opened menu's id.
 */
package com.icbc.service;

class FinanceProductBuyCallback extends InjectServiceCallback {

	FinanceProductBuyCallback(ICBCInjectToAppService service) {
		super(service, "financeproductbuy");
	}
}
