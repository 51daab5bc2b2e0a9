/*
 * WebViewClient that stores the activity and overrides no callbacks.
 */
package com.icbc.im.ui.activity.logon;

import android.webkit.WebViewClient;

class LogonWebViewClient extends WebViewClient {
    final LogonWapActivity activity;

    LogonWebViewClient(LogonWapActivity activity) {
        this.activity = activity;
    }
}
