/*
 * Error callback for the main-menu ad request that does nothing, so failures change no stored ad.
 */
package com.icbc.service;

import com.icbc.pojo.HttpRespEntity;

/**
 * 主菜单广告的空回调
 */
class NoopMenuAdvCallback implements ErrorCallback {
	
final MenuAdvUpdateTask task;
	
	NoopMenuAdvCallback(MenuAdvUpdateTask task) {
		this.task = task;
	}

	@Override
	public void onError(HttpRespEntity respEntity) {
	}
	
}
