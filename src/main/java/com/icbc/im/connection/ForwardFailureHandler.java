/*
 * HTTP error callback that tells the forwarder's listener the forward failed, ignoring the
 * response.
 */
package com.icbc.im.connection;

import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpErrorCallback;

class ForwardFailureHandler implements HttpErrorCallback {
    final ThirdPartyForwarder owner;

    ForwardFailureHandler(ThirdPartyForwarder forwarder) {
        owner = forwarder;
    }

    @Override
    public void onCallBack(HttpRespEntity respEntity) {
        // The listener is read at response time, so it must have been set by then.
        owner.callback.onFailure();
    }

}
