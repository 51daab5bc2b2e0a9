/*
 * Drains a shared queue of response tasks on its own daemon thread. Each matched response goes to
 * its transaction, which then calls that transaction's listener.
 */
package com.dalnetix.cinclient.socket;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands queued responses to their transactions, off the socket thread.
 */
class CinSocketHandlerThread extends Thread {
	private final LinkedBlockingQueue<CinSocketTask> queue;

	CinSocketHandlerThread(LinkedBlockingQueue<CinSocketTask> queue) {
		super("CinSocketHandlerThread");
		this.queue = queue;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (true) {
			CinSocketTask task;
			try {
				task = queue.take();
			} catch (InterruptedException e) {
				// An interrupt while waiting ends the thread; it is not restarted here.
				return;
			}
			try {
				// A task with no matching transaction is dropped.
				if (task.transaction != null)
					task.transaction.receive(task.response);
			} catch (RuntimeException e) {
				// A runtime exception from a listener is printed and the loop continues, so one
				// bad callback cannot stop later responses.
				e.printStackTrace();
			}
		}
	}
}
