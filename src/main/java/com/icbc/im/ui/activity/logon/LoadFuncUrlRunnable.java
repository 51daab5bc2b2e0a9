/*
 * Marks the login service as logged in, stores the session and server ids statically, and loads
 * the function page built from the activity's resultMap into the WebView.
 */
package com.icbc.im.ui.activity.logon;

import java.util.HashMap;

class LoadFuncUrlRunnable implements Runnable {
    final LogonWapActivity activity;

    LoadFuncUrlRunnable(LogonWapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loginService.setLoggedIn(true);
        // resultMap must already hold both an "opdata" map and a "parameter" map when this runs.
        HashMap opdata = (HashMap) activity.resultMap.get("opdata");

        HashMap parameterHash = (HashMap) activity.resultMap.get("parameter");
        LogonWapActivity.sessionId = (String) parameterHash.get("dse_sessionId");
        LogonWapActivity.serverId = (String) parameterHash.get("serverId");

        // The URL joins the stored host prefix, the opdata FuncUrl, and the two ids as query
        // parameters; for example, prefix P, FuncUrl /f?a=1, session S and server V give
        // P/f?a=1&dse_sessionId=S&wapAppServerid=V.
        String mFuncUrl = LogonWapActivity.funcUrlIpPort
                + opdata.get("FuncUrl") + "&dse_sessionId="
                + LogonWapActivity.sessionId + "&wapAppServerid="
                + LogonWapActivity.serverId;

        activity.webView.loadUrl(mFuncUrl);
    }
}
