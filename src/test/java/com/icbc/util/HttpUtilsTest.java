/*
 * Runs HttpUtils against a JDK HttpServer on a loopback port, started before and stopped after
 * each test. /echo returns the raw query of a GET. For a POST it returns the form body,
 * URL-decoded from GBK, wrapped in <r> tags and sent in GBK. /missing answers 404 with no body.
 */
package com.icbc.util;

import static org.junit.Assert.*;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.pojo.HttpRespEntity.HttpRespResultType;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// 回显：GET 返回查询串，POST 以 GBK 返回请求体
		server.createContext("/echo", ex -> {
			byte[] out;
			if ("POST".equals(ex.getRequestMethod())) {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				in.transferTo(b);
				// Reading the body as ISO-8859-1 keeps each byte as it is before the URL-decoding
				// as GBK.
				out = ("<r>" + java.net.URLDecoder.decode(b.toString("ISO-8859-1"), "GBK") + "</r>").getBytes("GBK");
			} else {
				out = ex.getRequestURI().getRawQuery().getBytes("UTF-8");
			}
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.createContext("/missing", ex -> {
			// A length of -1 sends the 404 with no body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getsBytesWithEncodedParams() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("param", "a b&c");
		HttpRespEntity resp = HttpUtils.getBytes(base + "/echo", params);
		assertEquals(HttpRespResultType.HTTP_REQUEST_OK, resp.getResult());
		// The space becomes + and & becomes %26, as form encoding gives.
		assertEquals("param=a+b%26c", new String(resp.getResultByte(), "UTF-8"));
		// A 404 still counts as an answer, reported as OK_NOT200 rather than failed.
		assertEquals(HttpRespResultType.HTTP_REQUEST_OK_NOT200, HttpUtils.getBytes(base + "/missing", null).getResult());
		server.stop(0);
		// With the server stopped, the connection fails and the result is HTTP_REQUEST_FAILED.
		assertEquals(HttpRespResultType.HTTP_REQUEST_FAILED, HttpUtils.getBytes(base + "/echo", null).getResult());
	}

	@Test
	public void postsFormInCharset() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("param", "<x>卡</x>");
		// post encodes the form in GBK and decodes the reply in GBK, so 卡 comes back unchanged.
		assertEquals("<r>param=<x>卡</x></r>", HttpUtils.post(base + "/echo", params, "GBK"));
		// A reply that is not 200 makes post return null.
		assertNull(HttpUtils.post(base + "/missing", params, "GBK"));
	}
}
