/*
 * HTTP success callback that reports success only when the response's ForwardFlag is "1". Any
 * other value, or an exception while reading the response, is reported as failure.
 */
package com.icbc.im.connection;

import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpCallback;

class ForwardResponseHandler implements HttpCallback {
    final ThirdPartyForwarder owner;

    ForwardResponseHandler(ThirdPartyForwarder forwarder) {
        owner = forwarder;
    }

    @Override
    public void onCallBack(HttpRespEntity respEntity) {
        try {
            // Calling equals on the literal means a missing flag gives false, which leads to
            // onFailure, not an exception.
            if ("1".equals(respEntity.getStringValue("ForwardFlag"))) {
                owner.callback.onSuccess();
            } else {
                owner.callback.onFailure();
            }
        } catch (Exception e) {
            owner.callback.onFailure();
            e.printStackTrace();
        }

    }

}
