package com.dalnetix.cintransaction;

import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

/**
 * One request and its response. A request that fails or times out gets a response of status 0
 * with no headers or bodies, so listeners can read response() on every path.
 */
public class CinTransaction {
	private final CinTransactionManager manager;
	private final CinRequest request;
	private final CinTransactionEvent event;
	private CinResponse response;
	private Object stateObject;
	long sentAt;

	/**
	 * A null manager (no socket) fails every send at once.
	 */
	public CinTransaction(CinTransactionManager manager, CinRequest request, CinTransactionEvent event) {
		this.manager = manager;
		this.request = request;
		this.event = event;
	}

	public CinRequest request() {
		return request;
	}

	public CinResponse response() {
		return response;
	}

	public Object getStateObject() {
		return stateObject;
	}

	public void setStateObject(Object stateObject) {
		this.stateObject = stateObject;
	}

	public void sendRequest() {
		if (manager == null)
			done(false);
		else
			manager.send(this);
	}

	/**
	 * Answers a request that came from the server, under the server's key.
	 */
	public void sendResponse(byte status) {
		CinResponse r = new CinResponse(status);
		r.setKey(request.getKey());
		manager.sendResponse(r);
	}

	/**
	 * A response for this request; -79 (processing) leaves it pending with a fresh timer. One
	 * response at a time, so each listener call reads its own response().
	 */
	public synchronized void receive(CinResponse r) {
		if (manager.finish(this, r.isResponseCode((byte) -79))) {
			response = r;
			if (event != null)
				event.onResponseReceived(this);
		}
	}

	/**
	 * The socket could not send the request.
	 */
	public void fail() {
		if (manager.remove(this))
			done(false);
	}

	void done(boolean timeout) {
		response = new CinResponse((byte) 0);
		if (event == null)
			return;
		try {
			if (timeout)
				event.onTimeout(this);
			else
				event.onSendFailed(this);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
