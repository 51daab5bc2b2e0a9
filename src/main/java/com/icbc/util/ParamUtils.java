/*
 * Converts between parameter maps and "k=v&k=v" strings. parseParams fills an insertion-ordered
 * ParamMap, and buildParams joins raw values. encodeParams URL-encodes the values in a given
 * charset (UTF-8 by default) and is what HttpUtils uses for queries and form bodies.
 */
package com.icbc.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ParamUtils {

	// 解析 "k1=v1&k2=v2"，值不做解码（可含 "="）
	public static ParamMap<String, String> parseParams(String params) {
		ParamMap<String, String> map = new ParamMap<String, String>();
		if (params == null)
			return map;
		for (String pair : params.split("&")) {
			if (pair.length() == 0)
				continue;
			// Splits at the first '=': "a=b=c" gives key "a" with value "b=c", and "a" alone gives
			// value "". A repeated key keeps its last value but its first position.
			int i = pair.indexOf('=');
			if (i < 0)
				map.put(pair, "");
			else
				map.put(pair.substring(0, i), pair.substring(i + 1));
		}
		return map;
	}

	// 拼接 "k1=v1&k2=v2"，值不做编码
	public static String buildParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	// 拼接并对值做UTF-8 URL编码
	public static String encodeParams(Map<String, String> params) {
		return encodeParams(params, "UTF-8");
	}

	static String encodeParams(Map<String, String> params, String charset) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				// Keys are not encoded and null values become ""; URLEncoder also turns spaces
				// into '+'.
				sb.append(e.getKey()).append('=').append(URLEncoder.encode(defaultIfNull(e.getValue(), ""), charset));
			}
		} catch (UnsupportedEncodingException e) {
			AppLogger.logError(e);
		}
		return sb.toString();
	}

	public static String defaultIfNull(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}

	// 去除地址中的空白字符
	public static String formatUrl(String url) {
		return url.replaceAll("[\\r\\n\\t\\s]+", "");
	}
}
