package com.icbc.activity.web;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Test shadow of the WebView: keeps every load (Robolectric's own shadow keeps only the last and
 * leaves postUrl out), and fetches the current page from the server as the WebView would.
 */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
	public final List<String> loads = new ArrayList<String>();
	public String postBody;

	/** The page of the top activity. */
	public static PageShadow on(Activity activity) {
		return Shadow.extract(find(activity.getWindow().getDecorView()));
	}

	private static WebView find(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		WebView found = null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found = find(((ViewGroup) v).getChildAt(i));
		return found;
	}

	@Implementation
	protected void postUrl(String url, byte[] data) {
		postBody = new String(data, StandardCharsets.UTF_8);
		loads.add(url);
		pushEntryToHistory(url);
	}

	@Override
	@Implementation
	protected void loadUrl(String url) {
		super.loadUrl(url);
		postBody = url.startsWith("javascript:") ? postBody : null;
		loads.add(url);
	}

	/** The last load that starts with this text, or null. */
	public String last(String prefix) {
		for (int i = loads.size() - 1; i >= 0; i--)
			if (loads.get(i).startsWith(prefix))
				return loads.get(i);
		return null;
	}

	/** The page the current URL (POSTed with its body, if any) gets from the server. */
	public String page() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(last("http")).openConnection();
		if (postBody != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(postBody.getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			in.transferTo(page);
		}
		return page.toString("UTF-8");
	}
}
