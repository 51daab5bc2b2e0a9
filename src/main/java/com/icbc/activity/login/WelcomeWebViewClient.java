/*
 * Adds no overrides, so the welcome web view gets default WebViewClient behaviour.
 */
package com.icbc.activity.login;

import android.webkit.WebViewClient;

class WelcomeWebViewClient extends WebViewClient {
    final WelcomeActivity activity;

    WelcomeWebViewClient(WelcomeActivity welcomeactivity) {
        super();
        activity = welcomeactivity;
    }
}
