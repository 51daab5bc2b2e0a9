/*
 * Minimal HttpURLConnection client with 30-second connect and read timeouts. getBytes appends
 * URL-encoded query parameters and wraps the body bytes in an HttpRespEntity, while post sends a
 * form body and returns the text. Both go through open and read, and read closes the stream and
 * disconnects, so each connection is used once.
 */
package com.icbc.util;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.pojo.HttpRespEntity.HttpRespResultType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {

	private static final int TIMEOUT = 30000;

	// GET 请求，返回响应字节
	public static HttpRespEntity getBytes(String url, Map<String, String> params) {
		try {
			if (params != null && !params.isEmpty())
				url += (url.indexOf('?') < 0 ? "?" : "&") + ParamUtils.encodeParams(params);
			HttpURLConnection conn = open(url);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				// A non-200 status is its own result type, with the status code in the message,
				// apart from network failure.
				return new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_OK_NOT200, "服务器返回错误：" + code);
			}
			HttpRespEntity result = new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_OK);
			result.setResultByte(read(conn));
			return result;
		} catch (Exception e) {
			AppLogger.logError(e);
			// Any exception, timeouts and malformed URLs included, is logged and reported as a
			// failed request.
			return new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_FAILED, "网络连接失败，请稍后再试。");
		}
	}

	// 以 charset 编码的表单 POST，返回响应文本；失败返回 null
	public static String post(String url, Map<String, String> params, String charset) {
		try {
			String body = ParamUtils.encodeParams(params, charset);
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			try {
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body.getBytes(charset));
				} finally {
					out.close();
				}
			} catch (Exception e) {
				// Disconnects before rethrowing so that a failed write leaves no open connection;
				// the outer catch then returns null.
				conn.disconnect();
				throw e;
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				// Callers get null for a non-200 reply just as for a network error.
				return null;
			}
			// The reply is decoded with the same charset used to send the body.
			return new String(read(conn), charset);
		} catch (Exception e) {
			AppLogger.logError(e);
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static byte[] read(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
