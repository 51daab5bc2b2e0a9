/*
 * Error callback for the loading-ad request that does nothing, so stored loading-ad data is
 * untouched.
 */
package com.icbc.service;

import com.icbc.pojo.HttpRespEntity;

class NoopAdvCallback implements ErrorCallback {
final AdvUpdateTask task;
	
	NoopAdvCallback(AdvUpdateTask task) {
		this.task = task;
	}

	@Override
	public void onError(HttpRespEntity respEntity) {
	}
	
}
