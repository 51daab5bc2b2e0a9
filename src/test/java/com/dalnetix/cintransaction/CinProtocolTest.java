/*
 * Checks the CIN message layer end to end: headers and bodies survive a round trip through toBytes
 * and CinMessageReader.parse, CinMessageParser cuts a byte stream into whole messages however the
 * reads fall, and the transaction manager matches replies by key, times requests out and fails
 * them. The transaction test connects a real CinSocket to a ServerSocket on a free loopback port
 * and plays the server with send and read. Listener and Callback turn transaction and connection
 * events into strings on one shared queue, so the test asserts on what arrives and in what order.
 */
package com.dalnetix.cintransaction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnetix.cinclient.socket.CinSocket;
import com.dalnetix.cinclient.socket.ICinSocketCallback;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageParser;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Framing, parsing and the transaction rules, against a bare socket that plays the server. */
public class CinProtocolTest {

	@Test
	public void messagesKeepTheirHeadersAndBodies() {
		// A whole serialized message is later added as a body, to show that a body can carry
		// another message that parses back on its own.
		CinMessage nested = new CinMessage((byte) 3);
		nested.addHeader(new CinHeader((byte) 66, "张三"));
		CinRequest r = new CinRequest((byte) 16);
		// 3000000001 and the key 4000000000 are above the int range, so both round trips need all
		// 64 bits.
		r.addHeader(new CinHeader((byte) 1, 3000000001L));
		r.addHeader(new CinHeader((byte) 13, (byte) -128));
		r.addHeader(new CinHeader((byte) 22, -1L));
		r.addHeader(new CinHeader((byte) 22, 0L));
		r.addHeader(new CinHeader((byte) 0x7F, new byte[] { 9, 9 }));
		// The null body must still take a slot: back.getBody() comes back with a zero-length
		// value, and the nested message is read from index 1.
		r.addBody((byte[]) null);
		r.addBody(nested.toBytes());
		r.setKey(4000000000L);

		CinRequest back = CinMessageReader.parse(r.toBytes()).toRequest();
		assertEquals(16, back.getMethod());
		assertEquals(4000000000L, back.getKey());
		assertEquals(3000000001L, back.From.getInt64());
		// The header was added as the byte -128 and is expected back as 128, so a one-byte value
		// is read unsigned.
		assertEquals(128, back.Event.getInt64());
		// Two headers of the same type 22 are both kept, in the order they were added.
		assertEquals(Arrays.asList(-1L, 0L), Arrays.asList(back.getHeaders((byte) 22).get(0).getInt64(), back.getHeaders((byte) 22).get(1).getInt64()));
		assertArrayEquals(new byte[] { 9, 9 }, back.getHeader((byte) 0x7F).getValue());
		// Asking for a header type that was never added gives null, not an exception.
		assertNull(back.getHeader((byte) 23));
		assertEquals(0, back.getBody().getValue().length);
		CinMessage inner = CinMessageReader.parse(back.getBodys().get(1).getValue());
		assertEquals(3, inner.getMethod());
		assertEquals("张三", inner.getHeader((byte) 66).getString());
		// A bare response with no key, headers or bodies still round-trips with its status code.
		assertTrue(CinMessageReader.parse(new CinResponse((byte) -79).toBytes()).toResponse().isResponseCode((byte) -79));
	}

	@Test
	public void streamIsCutIntoFramesWhateverTheReads() {
		CinRequest big = new CinRequest((byte) 14);
		// A 20000-byte body makes the last frame larger than one 8192-byte read, so it has to be
		// put together from several reads.
		big.addBody(new byte[20000]);
		byte[] a = new CinRequest((byte) 2).toBytes(), b = new CinResponse((byte) -128).toBytes(), c = big.toBytes();
		byte[] stream = new byte[a.length + b.length + c.length];
		System.arraycopy(a, 0, stream, 0, a.length);
		System.arraycopy(b, 0, stream, a.length, b.length);
		System.arraycopy(c, 0, stream, a.length + b.length, c.length);

		// A chunk of 3 splits even the smallest frames across reads, 8192 cuts the large body part
		// way through, and the whole stream in one read yields all three messages from a single
		// call.
		for (int chunk : new int[] { 3, 8192, stream.length }) {
			CinMessageParser parser = new CinMessageParser();
			List<CinMessage> got = new ArrayList<CinMessage>();
			byte[] buf = new byte[chunk];
			for (int pos = 0; pos < stream.length; pos += chunk) {
				int n = Math.min(chunk, stream.length - pos);
				System.arraycopy(stream, pos, buf, 0, n);
				got.addAll(parser.parse(buf, n));
				// The buffer is overwritten after each call, so a parser that kept the array
				// instead of copying the bytes it still needs would produce corrupt later
				// messages.
				Arrays.fill(buf, (byte) 1);
			}
			assertEquals(3, got.size());
			assertTrue(got.get(0) instanceof CinRequest && got.get(1) instanceof CinResponse);
			assertEquals(20000, got.get(2).getBody().getValue().length);
		}
	}

	@Test(timeout = 20000)
	public void transactionsAreMatchedTimedOutAndFailed() throws Exception {
		// The timeout is a shared static. It is lowered so the unanswered request times out within
		// the test, and it is restored in finally because other tests see the same field.
		long was = CinTransactionManager.timeout;
		CinTransactionManager.timeout = 1000;
		try (ServerSocket server = new ServerSocket(0)) {
			LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
			CinSocket socket = new CinSocket(new Callback(events));
			socket.connect("127.0.0.1", server.getLocalPort(), 4000);
			Socket peer = server.accept();
			// Each poll waits at most 5 s, so a missing event fails the assertion instead of
			// hanging. The 20000 ms test timeout is the outer limit.
			assertEquals("connected", events.poll(5, TimeUnit.SECONDS));
			Listener listener = new Listener(events);

			// A processing reply keeps the request open, an unknown key is ignored, the final reply closes it.
			socket.getManager().create(new CinRequest((byte) 1), listener).sendRequest();
			CinMessage first = read(peer).get(0);
			// In order: a -79 processing reply, a -128 reply with an unknown key 99, the final
			// -128, and a duplicate final. Only two events may come of these. A third would be the
			// next thing polled and would break the timeout assertion below.
			send(peer, answer(first, -79), answer(first, -128, 99), answer(first, -128), answer(first, -128));
			assertEquals(Set.of("response -79", "response -128"), Set.of(events.poll(5, TimeUnit.SECONDS), events.poll(5, TimeUnit.SECONDS)));

			// A request of a method the client does not know, with a header it does not know, is still answered.
			CinRequest odd = new CinRequest((byte) 99);
			odd.addHeader(new CinHeader((byte) 0x7E, "?"));
			// The key is set so the test can check that the automatic reply carries it back.
			odd.setKey(5);
			send(peer, odd);
			CinMessage reply = read(peer).get(0);
			assertTrue(reply instanceof CinResponse && ((CinResponse) reply).isResponseCode((byte) -128) && reply.getKey() == 5);

			// Unanswered: times out with an empty status-0 response; then closing fails what is left.
			socket.getManager().create(new CinRequest((byte) 5), listener).sendRequest();
			// The text is the status code followed by the empty header list and the empty body
			// list, as Listener.onTimeout joins them.
			assertEquals("timeout 0[][]", events.poll(5, TimeUnit.SECONDS));
			socket.getManager().create(new CinRequest((byte) 5), listener).sendRequest();
			// Reading the second request first makes sure it was sent before the peer closes.
			// Closing then fails the request while it is still pending, with status 0.
			read(peer);
			peer.close();
			assertEquals("failed 0", events.poll(5, TimeUnit.SECONDS));
			assertEquals("disconnected", events.poll(5, TimeUnit.SECONDS));
			// 1500 ms is longer than the 1000 ms timeout, so a failed transaction that also timed
			// out later would be caught here.
			assertNull(events.poll(1500, TimeUnit.MILLISECONDS));
		} finally {
			CinTransactionManager.timeout = was;
		}
	}

	/**
	 * With no key argument the reply reuses the request's key and so matches its transaction; with
	 * one, it is sent under that key and matches none.
	 */
	static CinResponse answer(CinMessage request, int status, long... key) {
		CinResponse r = new CinResponse((byte) status);
		r.setKey(key.length > 0 ? key[0] : request.getKey());
		return r;
	}

	static void send(Socket s, CinMessage... messages) throws Exception {
		OutputStream out = s.getOutputStream();
		for (CinMessage m : messages)
			out.write(m.toBytes());
		out.flush();
	}

	/**
	 * Reads 8192-byte chunks into a new parser until it returns at least one whole message, then
	 * returns every message completed by that read.
	 */
	static LinkedList<CinMessage> read(Socket s) throws Exception {
		InputStream in = s.getInputStream();
		CinMessageParser parser = new CinMessageParser();
		byte[] buf = new byte[8192];
		LinkedList<CinMessage> got;
		do
			got = parser.parse(buf, in.read(buf));
		while (got.isEmpty());
		return got;
	}

	static class Listener implements CinTransactionEvent {
		final LinkedBlockingQueue<String> events;

		Listener(LinkedBlockingQueue<String> events) {
			this.events = events;
		}

		public void onResponseReceived(CinTransaction t) {
			events.add("response " + t.response().getStatusCode());
		}

		public void onSendFailed(CinTransaction t) {
			events.add("failed " + t.response().getStatusCode());
		}

		public void onTimeout(CinTransaction t) {
			events.add("timeout " + t.response().getStatusCode() + t.response().getHeaders() + t.response().getBodys());
		}
	}

	/**
	 * Only connection events go on the queue; the byte-count callbacks are ignored.
	 */
	static class Callback implements ICinSocketCallback {
		final LinkedBlockingQueue<String> events;

		Callback(LinkedBlockingQueue<String> events) {
			this.events = events;
		}

		public void onconnected() {
			events.add("connected");
		}

		public void disconnected() {
			events.add("disconnected");
		}

		public void connectFailed() {
			events.add("connectFailed");
		}

		public void onSendBack(int bytes) {
		}

		public void onRecvBack(int bytes) {
		}
	}
}
