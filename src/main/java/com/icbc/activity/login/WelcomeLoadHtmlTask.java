/*
 * Runnable that loads the HTML from buildCNCustomerHtml into cnCustomerWebView as UTF-8 text/html,
 * with no base URL and no history URL.
 */
package com.icbc.activity.login;

class WelcomeLoadHtmlTask implements Runnable {
    final WelcomeActivity activity;

    WelcomeLoadHtmlTask(WelcomeActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        activity.cnCustomerWebView.loadDataWithBaseURL(null,
                activity.buildCNCustomerHtml(), "text/html", "utf-8", null);
    }
}
