package com.icbc.service;

import com.icbc.pojo.HttpRespEntity;

/** Receives the reply of a request that ended with HTTP_REQUEST_OK. */
public interface HttpCallback {
	void onCallBack(HttpRespEntity respEntity);
}
