package com.icbc.im.tracker;

/** Counts the answers to public-account card requests. */
public class RequestTracker {
	private int failed;
	private int succeeded;

	public RequestTracker(int start) {
		this.failed = start;
		this.succeeded = start;
	}

	public synchronized void markFailed() {
		failed++;
	}

	public synchronized void markSucceeded() {
		succeeded++;
	}
}
