package com.icbc.im.service;

import com.icbc.im.pojo.HttpRespEntity;

/** Answer of the bank IM server to a request that succeeded. */
public interface HttpCallback {
	void onCallBack(HttpRespEntity entity);
}
