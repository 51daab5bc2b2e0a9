/*
 * Fetches a picture verification code and checks the user's answer against it, reporting each
 * outcome through four abstract callbacks that a subclass implements. Both requests are method-23
 * messages carrying the client's to-self header. The picture id returned by the fetch is stored
 * and sent back with the check, so getPickCode (or setPicId) must come before checkPicCode.
 */
package com.dalnetix.cinclient.service;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionEvent;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

public abstract class CinPicCode implements CinTransactionEvent {

	public final static byte Verify_Get = 0x01;
	public final static byte Verify_Check = 0x02;

	protected static CinClient _client;

	String picId;
	byte[] picBytes;

	public static void initialize(CinClient client) {
		_client = client;
	}

	public abstract void checkFailed(String text);

	public abstract void checkOk();

	public void checkPicCode(String verificationCode) {
		CinRequest req = new CinRequest((byte) 23);
		req.addHeader(new CinHeader((byte) 13, Verify_Check));
		req.addHeader(_client.getToSelfHeader());
		req.addHeader(new CinHeader((byte) 18, verificationCode));
		// picId from the last fetch ties the typed answer in header 18 to the picture it belongs
		// to.
		req.addHeader(new CinHeader((byte) 5, picId));
		_client.createTransaction(req, this).sendRequest();
	}

	public abstract void getCodeFailed(String text);

	public abstract void getCodeOK(String picId, byte[] picBytes);

	public byte[] getPicBytes() {
		return picBytes;
	}

	public String getPicId() {
		return picId;
	}

	public void getPickCode() {
		CinRequest req = new CinRequest((byte) 23);
		req.addHeader(new CinHeader((byte) 13, Verify_Get));
		req.addHeader(_client.getToSelfHeader());
		_client.createTransaction(req, this).sendRequest();
	}

	public void onResponseReceived(CinTransaction trans) {
		// Any code other than -128 is routed through onSendFailed, so fetch and check failures
		// share one path and its body-text extraction.
		if (!trans.response().isResponseCode((byte) -128)) {
			onSendFailed(trans);
			return;
		}

		byte event = trans.request().Event.getValue()[0];
		if (event == Verify_Get) {
			// Both fields are stored before getCodeOK, so getPicId and getPicBytes agree with the
			// callback arguments.
			picId = trans.response().getHeader((byte) 5).getString();
			picBytes = trans.response().getBody().getValue();
			getCodeOK(picId, picBytes);
		} else if (event == Verify_Check)
			checkOk();
	}

	public void onSendFailed(CinTransaction trans) {
		byte event = trans.request().Event.getValue()[0];
		String text = trans.response().getBody() == null ? null : trans.response().getBody().getString();
		// Events other than fetch and check get no callback.
		if (event == Verify_Get)
			getCodeFailed(text);
		else if (event == Verify_Check)
			checkFailed(text);
	}

	public void onTimeout(CinTransaction trans) {
		onSendFailed(trans);
	}

	public void setPicBytes(byte[] picBytes) {
		this.picBytes = picBytes;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}
}
