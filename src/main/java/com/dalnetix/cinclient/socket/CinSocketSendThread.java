package com.dalnetix.cinclient.socket;

import com.dalnetix.cintransaction.CinTransaction;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes queued requests in order once the connection is up; a request the socket cannot write
 * fails its transaction.
 */
class CinSocketSendThread extends Thread {
	private final CinSocket socket;
	private final LinkedBlockingQueue<CinTransaction> queue = new LinkedBlockingQueue<CinTransaction>();
	private volatile boolean running = true;

	CinSocketSendThread(CinSocket socket) {
		super("CinSocketSendThread");
		this.socket = socket;
		setDaemon(true);
	}

	void send(CinTransaction transaction) {
		queue.add(transaction);
	}

	void stopRunning() {
		running = false;
		interrupt();
	}

	@Override
	public void run() {
		while (running) {
			CinTransaction t;
			try {
				t = queue.take();
			} catch (InterruptedException e) {
				return;
			}
			if (!socket.sendTo(t.request()))
				t.fail();
		}
	}
}
