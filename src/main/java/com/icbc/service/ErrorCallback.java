package com.icbc.service;

import com.icbc.pojo.HttpRespEntity;

/** Told when a request ends with an error result (see HttpRequestTask.handleResult). */
public interface ErrorCallback {
	void onError(HttpRespEntity respEntity);
}
