/*
 * Runs each request on a shared cached thread pool. send builds a form from the request params,
 * posts it and turns the reply into an HttpRespEntity. run then posts that entity to the main
 * thread, where an OK result goes to the success callback and any other result to the error
 * callback. Exceptions become a FAILED result and non-200 codes a NOT200 result, so run always has
 * an entity to deliver. read picks the body parser from the RETUAN_PACKAGE_TYPE param.
 */
package com.icbc.im.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.icbc.im.datastruct.ValuePackage;
import com.icbc.im.pojo.HttpReqEntity;
import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.pojo.HttpRespEntity.HttpRespResultType;
import com.icbc.im.utils.DebugLog;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts the request's parameters as a form to its URL in the background and hands the answer to
 * the callbacks on the main thread. RETUAN_PACKAGE_TYPE 3 answers are kept as bytes, type 2 answers
 * are JSON maps (opdata, parameter); the others
 * are the XML package &lt;CC&gt;&lt;PUB&gt;..&lt;/PUB&gt;&lt;OUT&gt;..&lt;/OUT&gt;&lt;/CC&gt;, read into
 * "publicMap" and "privateMap", and succeed when PUB's RETCODE is empty or 0.
 */
public class HttpRequest implements Runnable {
	/**
	 * Threads are created as needed and reused, so concurrent requests do not wait for each other.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private final HttpReqEntity request;
	private final HttpCallback callback;
	private final HttpErrorCallback errorCallback;

	public HttpRequest(HttpReqEntity request, Context context, HttpCallback callback, HttpErrorCallback errorCallback) {
		this.request = request;
		this.callback = callback;
		this.errorCallback = errorCallback;
	}

	public void execute() {
		executor.execute(this);
	}

	@Override
	public void run() {
		// send returns every failure as an entity instead of throwing, so the post to the main
		// thread always happens.
		final HttpRespEntity resp = send();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Either callback may be null, and that outcome is then dropped.
				if (resp.getResult() == HttpRespResultType.HTTP_REQUEST_OK) {
					if (callback != null) {
						callback.onCallBack(resp);
					}
				} else if (errorCallback != null) {
					errorCallback.onCallBack(resp);
				}
			}
		});
	}

	HttpRespEntity send() {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// Pairs are joined with '&' in the map's iteration order, with key and value
			// URL-encoded in UTF-8; for example, {a=1, b=x y} gives a=1&b=x+y.
			for (Object o : request.getReqParams().entrySet()) {
				Map.Entry e = (Map.Entry) o;
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			// 15 s to connect and 30 s for each read; a timeout throws and so ends as a FAILED
			// result.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any other code, other 2xx codes included, gives NOT200 with the text "HTTP "
			// followed by the code.
			if (conn.getResponseCode() != 200) {
				return new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_OK_NOT200, "HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies 4 KB at a time until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			// The param is passed through String.valueOf, so a missing RETUAN_PACKAGE_TYPE becomes
			// "null" and takes the XML branch.
			return read(body.toByteArray(), String.valueOf(request.getReqParams().get("RETUAN_PACKAGE_TYPE")));
		} catch (Exception e) {
			DebugLog.error("HttpRequest " + request.getUrl() + ": " + e);
			// getMessage may be null, and String.valueOf then stores "null".
			return new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_FAILED, String.valueOf(e.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Type 3 and type 2 bodies always come back OK; only the XML form can report an error code. A
	 * parse failure throws to send, which turns it into FAILED.
	 */
	static HttpRespEntity read(byte[] body, String packageType) throws Exception {
		if ("3".equals(packageType)) {
			HttpRespEntity resp = new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_OK);
			resp.setResultByte(body);
			return resp;
		}
		if ("2".equals(packageType)) {
			return new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_OK, toMap(new JSONObject(new String(body, "UTF-8"))),
					"", "");
		}
		ValuePackage vp = new ValuePackage(new ByteArrayInputStream(body));
		HashMap map = new HashMap();
		// Shallow copies of the parsed attribute maps, so the result does not share the package's
		// maps.
		map.put("publicMap", new HashMap(vp.publicObject.attributes));
		map.put("privateMap", new HashMap(vp.values.attributes));
		String retCode = vp.getPublicValue("RETCODE");
		// A null, empty or "0" RETCODE means success; "1" gives OK_ERRORCODE, carrying the code
		// and RETMSG.
		boolean ok = retCode == null || retCode.length() == 0 || "0".equals(retCode);
		return new HttpRespEntity(ok ? HttpRespResultType.HTTP_REQUEST_OK : HttpRespResultType.HTTP_REQUEST_OK_ERRORCODE,
				map, retCode, vp.getPublicValue("RETMSG"));
	}

	/**
	 * Nested objects become nested maps. Every other value, arrays and JSON null included, becomes
	 * its string form.
	 */
	private static HashMap toMap(JSONObject json) {
		HashMap map = new HashMap();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = json.opt(key);
			map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : String.valueOf(value));
		}
		return map;
	}
}
