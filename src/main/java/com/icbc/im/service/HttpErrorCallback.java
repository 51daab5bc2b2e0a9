package com.icbc.im.service;

import com.icbc.im.pojo.HttpRespEntity;

/** Answer to a failed request: no connection, an HTTP error or a RETCODE other than 0. */
public interface HttpErrorCallback {
	void onCallBack(HttpRespEntity entity);
}
