/*
 * Checks ParamUtils parsing and rebuilding of query strings, its form encoding of values and its
 * URL cleanup, plus PaddingUtils.pad.
 */
package com.icbc.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

public class ParamUtilsTest {

	@Test
	public void parsesAndRebuildsInOrder() {
		// Splits only at the first =, so YT0x== stays whole; the empty piece between && gives no
		// key, a bare flag gets "", and values are not decoded.
		ParamMap<String, String> map = ParamUtils.parseParams("startType=PORTALINJECT&injectParams=YT0x==&&flag&NativeFlag=0&menuId=a+b%20");
		assertEquals("YT0x==", map.get("injectParams"));
		assertEquals("", map.get("flag"));
		assertEquals("a+b%20", map.get("menuId"));
		// Remove then put moves NativeFlag to the end of the rebuilt string, since ParamMap keeps
		// insertion order.
		map.remove("NativeFlag");
		map.put("NativeFlag", "1");
		assertEquals("startType=PORTALINJECT&injectParams=YT0x==&flag=&menuId=a+b%20&NativeFlag=1", ParamUtils.buildParams(map));
		// null input gives an empty map, not null.
		assertEquals(0, ParamUtils.parseParams(null).size());
	}

	@Test
	public void encodesValuesAndFormatsUrls() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("xml", "<a b=\"1\">&中</a>");
		assertEquals("xml=%3Ca+b%3D%221%22%3E%26%E4%B8%AD%3C%2Fa%3E", ParamUtils.encodeParams(map));
		// formatUrl trims the ends and removes CR, LF and tab inside the URL.
		assertEquals("http://h/p?a=1&b=2", ParamUtils.formatUrl(" http://h/p?a=1\r\n&b=2\t"));
		assertEquals("00012", PaddingUtils.pad("12", 5, "0"));
		// pad does not cut a value that is already longer than the width.
		assertEquals("123456", PaddingUtils.pad("123456", 5, "0"));
	}
}
