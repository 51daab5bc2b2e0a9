/*
 * Shows a web page only after a forward check. onCreate sets up the WebView but loads nothing and
 * sends the URL through ThirdPartyForwarder. ForwardCheck then loads that URL on success, or shows
 * a toast and closes the screen on failure. With no url extra the screen stays blank.
 */
package com.icbc.chat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.icbc.directbank.R;
import com.icbc.im.connection.ForwardListener;
import com.icbc.im.connection.ThirdPartyForwarder;
import com.icbc.im.utils.android.ToastUtils;

/** A web page opened from a chat (extra "url") once the bank allows it; links stay in this page. */
public class WebViewActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			ThirdPartyForwarder forwarder = new ThirdPartyForwarder();
			forwarder.setCallback(new ForwardCheck(this, url));
			// Loading waits for the result, which arrives in ForwardCheck.
			forwarder.sendForwardRequest(url);
		}
	}

	/** The bank allows the page (I0056): it loads; else the screen closes. */
	static class ForwardCheck implements ForwardListener {
		/**
		 * Holds the activity and URL so the callback can act after onCreate has returned.
		 */
		final WebViewActivity activity;
		final String url;

		ForwardCheck(WebViewActivity activity, String url) {
			this.activity = activity;
			this.url = url;
		}

		@Override
		public void onSuccess() {
			activity.webView.loadUrl(url);
		}

		@Override
		public void onFailure() {
			ToastUtils.show(R.string.im_menu_unavailable);
			activity.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history before the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
