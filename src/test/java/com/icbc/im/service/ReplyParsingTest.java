/*
 * Checks how HttpRequest.read turns a servlet reply into an HttpRespEntity. Type "1" is an XML
 * package whose PUB part holds RETCODE and whose OUT part holds the fields, type "2" is a JSON map
 * and type "3" is the raw bytes. RETCODE decides the result kind.
 */
package com.icbc.im.service;

import static org.junit.Assert.assertEquals;

import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.pojo.HttpRespEntity.HttpRespResultType;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

/** Replies of the bank's IM servlet: the XML package (PUB/OUT, any case of key), its RETCODE, bytes and JSON maps. */
public class ReplyParsingTest {

	/**
	 * Encodes the body as UTF-8 before reading, as the servlet's bytes would arrive.
	 */
	static HttpRespEntity read(String body, String type) throws Exception {
		return HttpRequest.read(body.getBytes(StandardCharsets.UTF_8), type);
	}

	@Test
	public void xmlPackageGivesFieldsAndOutcome() throws Exception {
		// The escaped entities inside RETUAN_JSON_STRING come back unescaped, and field lookups
		// ignore the case of the key.
		HttpRespEntity ok = read("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CC><PUB><RETCODE>0</RETCODE></PUB><OUT><IMUserId>1000000001</IMUserId>"
				+ "<RETUAN_JSON_STRING>{\"PRIVATE\":{\"a\":\"&lt;b&amp;c&gt;\"}}</RETUAN_JSON_STRING><Empty></Empty></OUT></CC>", "1");
		assertEquals(HttpRespResultType.HTTP_REQUEST_OK, ok.getResult());
		assertEquals("1000000001", ok.getStringValue("IMUserId"));
		assertEquals("1000000001", ok.getStringValue("imuserid"));
		assertEquals("{\"PRIVATE\":{\"a\":\"<b&c>\"}}", ok.getStringValue("RETUAN_JSON_STRING"));
		assertEquals("", ok.getStringValue("Empty") + ok.getStringValue("Missing"));
		// A non-zero RETCODE still parses but gives the error-code result. A PUB part without any
		// RETCODE counts as plain success.
		HttpRespEntity error = read("<CC><PUB><RETCODE>L99990003</RETCODE></PUB><OUT></OUT></CC>", "1");
		assertEquals(HttpRespResultType.HTTP_REQUEST_OK_ERRORCODE, error.getResult());
		assertEquals("L99990003", error.getPublicValue("retcode"));
		assertEquals(HttpRespResultType.HTTP_REQUEST_OK, read("<CC><PUB></PUB><OUT><A>1</A></OUT></CC>", "1").getResult());
	}

	@Test
	public void bytesAndJsonReplies() throws Exception {
		// Type "3" hands the body back byte for byte, and type "2" gives nested maps.
		assertEquals("{\"errorcode\":\"0\"}", new String(read("{\"errorcode\":\"0\"}", "3").getResultByte(), StandardCharsets.UTF_8));
		Map<?, ?> map = read("{\"opdata\":{\"SuccessFlag\":\"1\"},\"parameter\":{\"dse_sessionId\":\"s\"}}", "2").getResultHashMap();
		assertEquals("1", ((Map<?, ?>) map.get("opdata")).get("SuccessFlag"));
		assertEquals("s", ((Map<?, ?>) map.get("parameter")).get("dse_sessionId"));
	}
}
