package com.dalnetix.cintransaction;

import com.dalnetix.cinclient.socket.CinSocket;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Numbers this client's requests, keeps them pending until their response, and times them out
 * after 30 s. Requests from the server are wrapped by create() but never become pending, so the
 * two numberings cannot collide. close() fails everything still pending.
 */
public class CinTransactionManager extends Thread {
	static long timeout = 30 * 1000;
	private final CinSocket socket;
	private final ConcurrentHashMap<Long, CinTransaction> pending = new ConcurrentHashMap<Long, CinTransaction>();
	private final AtomicInteger seq = new AtomicInteger();
	private volatile boolean closed;

	public CinTransactionManager(CinSocket socket) {
		super("CinTransactionManager");
		this.socket = socket;
		setDaemon(true);
	}

	public CinTransaction create(CinRequest request, CinTransactionEvent event) {
		return new CinTransaction(this, request, event);
	}

	public CinTransaction get(long key) {
		return pending.get(key);
	}

	void send(CinTransaction t) {
		t.request().setKey(seq.incrementAndGet());
		t.sentAt = System.currentTimeMillis();
		pending.put(t.request().getKey(), t);
		if (closed)
			t.fail();
		else
			socket.send(t);
	}

	void sendResponse(CinResponse r) {
		socket.sendTo(r);
	}

	/**
	 * True when the response is to be delivered: a final one only while still pending (not timed
	 * out), a processing one always.
	 */
	boolean finish(CinTransaction t, boolean processing) {
		if (!processing)
			return remove(t);
		t.sentAt = System.currentTimeMillis();
		return true;
	}

	boolean remove(CinTransaction t) {
		return pending.remove(t.request().getKey(), t);
	}

	@Override
	public void run() {
		while (!closed) {
			try {
				Thread.sleep(Math.min(1000, timeout / 4));
			} catch (InterruptedException e) {
				return;
			}
			long now = System.currentTimeMillis();
			for (CinTransaction t : pending.values())
				if (now - t.sentAt >= timeout && remove(t))
					t.done(true);
		}
	}

	public void close() {
		closed = true;
		interrupt();
		for (CinTransaction t : pending.values())
			if (remove(t))
				t.done(false);
	}
}
