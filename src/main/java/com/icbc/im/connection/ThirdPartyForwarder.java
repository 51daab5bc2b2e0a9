/*
 * Sends a forward URL, without its query string, to the IM server's third-party servlet over HTTP.
 * ForwardResponseHandler and ForwardFailureHandler report the result to the listener in the
 * callback field. setCallback has to be called before the response arrives, because both handlers
 * read that field when the response comes back.
 */
package com.icbc.im.connection;

import com.icbc.im.constant.Constants;
import com.icbc.im.pojo.HttpReqEntity;
import com.icbc.im.service.HttpRequest;

import java.util.HashMap;

/**
 * 第三方转发信息请求服务
 */

public class ThirdPartyForwarder {

    ForwardListener callback;

    public void setCallback(ForwardListener callback){
        this.callback = callback;
    }

    public void sendForwardRequest(String fullUrl) {

        String url = fullUrl;
        // Drops everything from the first "?" onward. For example, "a/b?x=1&y=2" becomes "a/b",
        // and a URL without "?" is sent unchanged.
        if (fullUrl.indexOf("?") != -1) {
            url = fullUrl.substring(0, fullUrl.indexOf("?"));
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Channel", "IM");
        params.put("fCode", "I0056");
        params.put("ForwardUrl", url);
        params.put("RETUAN_PACKAGE_TYPE", "1");

        HttpReqEntity httpReqEntity = new HttpReqEntity();
        httpReqEntity.setReqParams(params);
        httpReqEntity.setUrl(Constants.serverUrl+"/IMServiceServer/servlet/ThirdPartyServlet");

        // The handlers take this forwarder, not the listener, so the listener is looked up only
        // when the response arrives.
        new HttpRequest(httpReqEntity, null, new ForwardResponseHandler(this), new ForwardFailureHandler(this)).execute();

    }

}
