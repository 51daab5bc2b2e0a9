/*
 * Sends location-based requests (match results, shake, share and cancel location, buddy search,
 * search switch, say-hi consent) through the shared client and turns their responses into
 * callbacks on the registered listener. Every request is a method-19 message whose header 13
 * carries one of the event bytes. The same byte is read back from the request when the transaction
 * reports back, which is how one onResponseReceived dispatches all of them. initialize must run
 * before any request because the client is static, and setEvent must run before any response
 * arrives. The shake and share calls also need setClientLocation first. Parsed results are kept in
 * fields that each successful response replaces.
 */
package com.dalnetix.cinclient.service;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.service.entity.ClientLocation;
import com.dalnetix.cinclient.service.entity.UserInfo4Interaction;
import com.dalnetix.cinclient.service.event.Event4CinLBS;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionEvent;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

import java.util.LinkedList;
import java.util.List;

public class CinLBS implements CinTransactionEvent {

	public final static byte Event_GetMatchResult = 0x02;
	public final static byte Event_CancelLocation = 0x03;
	public final static byte Event_ShareLocation = 0x04;
	public final static byte Event_ShakeShake = 0x21;
	// search buddies
	public final static byte Event_SearchSwitch_Close = 0x24;
	public final static byte Event_SearchSwitch_Open = 0x25;
	public final static byte Event_SearchBuddies = 0x23;

	public final static byte Event_AgreeSayHi = 0x27;

	ClientLocation clientLocation;
	Event4CinLBS event;
	/**
	 * Four slots filled by position from a shake response; null until the first successful shake.
	 */
	UserInfo4Interaction[] shakeShakeResult;
	/**
	 * Rebuilt from scratch on each successful match-result response, so a list obtained earlier
	 * keeps the previous results.
	 */
	List<UserInfo4Interaction> matchResultList;
	/**
	 * Shared by every instance and set once through initialize.
	 */
	protected static CinClient _client;

	public CinLBS() {

	}

	// GPS sends only the coordinates; base station mode also sends the cell data and address
	private CinBody buildLocationBody(boolean isGPS) {
		// Reads clientLocation, so setClientLocation must be called before any shake or share
		// request or this throws NullPointerException.
		CinMessage msg = new CinMessage((byte) 19);
		if (isGPS) {
			msg.addHeader(new CinHeader((byte) 8, clientLocation.getLatiude()));
			msg.addHeader(new CinHeader((byte) 9, clientLocation.getLongitude()));
		} else {
			msg.addHeader(new CinHeader((byte) 1, clientLocation.getCid()));
			msg.addHeader(new CinHeader((byte) 2, clientLocation.getLac()));
			msg.addHeader(new CinHeader((byte) 3, clientLocation.getMcc()));
			msg.addHeader(new CinHeader((byte) 4, clientLocation.getMnc()));
			msg.addHeader(new CinHeader((byte) 5, clientLocation.getLatiude()));
			msg.addHeader(new CinHeader((byte) 6, clientLocation.getLongitude()));
			msg.addHeader(new CinHeader((byte) 7, clientLocation.getAddress()));
		}
		// The nested message is serialized into a single body of the outer request.
		return new CinBody(msg.toBytes());
	}

	private void sendLocationRequest(byte event, CinBody body) {
		// Shared by the shake and share calls so the only difference between them is the event
		// byte; passing this as the callback routes the outcome back to onResponseReceived,
		// onSendFailed or onTimeout.
		CinRequest req = new CinRequest((byte) 19);
		req.addHeader(new CinHeader((byte) 13, event));
		req.addBody(body);
		_client.createTransaction(req, this).sendRequest();
	}

	public static void initialize(CinClient client) {
		_client = client;
	}

	public void agreeSayHi(long userId) {
		CinRequest req = new CinRequest((byte) 19);
		req.addHeader(new CinHeader((byte) 13, Event_AgreeSayHi));
		req.addHeader(new CinHeader((byte) 2, userId));
		// Header 2 names the user being answered, and header 10 is always 1 in this request.
		req.addHeader(new CinHeader((byte) 10, 1L));
		_client.createTransaction(req, this).sendRequest();
	}

	public void cancelLocation() {
		CinRequest req = new CinRequest((byte) 19);
		req.addHeader(new CinHeader((byte) 13, Event_CancelLocation));
		_client.createTransaction(req, this).sendRequest();
	}

	public void closeSearchSwitch() {
		CinRequest req = new CinRequest((byte) 19);
		req.addHeader(new CinHeader((byte) 13, Event_SearchSwitch_Close));
		_client.createTransaction(req, this).sendRequest();
	}

	public Event4CinLBS getEvent() {
		return event;
	}

	public void getMatchResult() {
		CinRequest req = new CinRequest((byte) 19);
		req.addHeader(new CinHeader((byte) 13, Event_GetMatchResult));
		_client.createTransaction(req, this).sendRequest();
	}

	public List<UserInfo4Interaction> getMatchResultList() {
		return matchResultList;
	}

	public UserInfo4Interaction[] getShakeshakeResult() {
		return shakeShakeResult;
	}

	// The first step to process the response
	public void onResponseReceived(CinTransaction trans) {
		// The event byte comes from the request, not the response, so the handler knows what was
		// asked even when the reply carries no event header.
		byte eventType = trans.request().Event.getValue()[0];

		// Only response code -128 takes the success path; any other code reports failure with the
		// server's status code and the body text if there is one.
		if (trans.response().isResponseCode((byte) -128)) {
			switch (eventType) {
			case Event_GetMatchResult:

				matchResultList = new LinkedList<UserInfo4Interaction>();
				CinMessage msg;

				for (CinBody body : trans.response().getBodys()) {
					msg = CinMessageReader.parse(body.getValue());
					matchResultList.add(UserInfo4Interaction.getFromInfoFromLBS(msg));
				}

				// The flag passed to the listener is true only when header 19 exists and its first
				// byte is non-zero; a missing header counts as false.
				CinHeader user_location_header = trans.response().getHeader((byte) 19);
				event.getMatchResultOK(user_location_header != null && user_location_header.getValue()[0] != 0, matchResultList);
				break;
			case Event_ShakeShake:

				msg = null;
				// An empty shake response is reported as a failure with status 0 and no text, the
				// same values used for send failures and timeouts.
				if (trans.response().getBody() == null) {
					event.lbsHandleFailed(Event_ShakeShake, (byte) 0, null);
				} else {
					shakeShakeResult = new UserInfo4Interaction[4];
					for (CinBody body : trans.response().getBodys()) {
						msg = CinMessageReader.parse(body.getValue());
						// Each body's method number picks its slot, so method 1 lands in slot 0
						// and method 4 in slot 3. A method outside 1 to 4 throws
						// ArrayIndexOutOfBoundsException, and slots with no matching body stay
						// null.
						shakeShakeResult[msg.getMethod() - 1] = UserInfo4Interaction.getFromInfoFromLBS(msg);
					}
					event.shakeShakeOK(shakeShakeResult);
				}
				break;

			default:
				// Share, cancel, search-switch, search and say-hi responses are acknowledged with
				// just the event byte; no body is parsed for them.
				event.lbsHandleOK(trans.request().Event.getValue()[0]);
				break;
			}// switch
		} else {
			String text = null;
			if (trans.response().getBody() != null)
				text = trans.response().getBody().getString();
			event.lbsHandleFailed(eventType, trans.response().getStatusCode(), text);
		}
	}

	public void onSendFailed(CinTransaction trans) {
		// Send failures carry status 0 and no text.
		event.lbsHandleFailed(trans.request().Event.getValue()[0], (byte) 0, null);
	}

	public void onTimeout(CinTransaction trans) {
		// Timeouts are reported exactly like send failures.
		event.lbsHandleFailed(trans.request().Event.getValue()[0], (byte) 0, null);
	}

	public void openSearchSwitch() {
		CinRequest req = new CinRequest((byte) 19);
		req.addHeader(new CinHeader((byte) 13, Event_SearchSwitch_Open));
		_client.createTransaction(req, this).sendRequest();
	}

	public void seachBuddies(int startAge, int endAge, String prov, String city, int gender, int startIndex, int maxNum) {
		CinRequest req = new CinRequest((byte) 19);
		req.addHeader(new CinHeader((byte) 13, Event_SearchBuddies));
		CinMessage msg = new CinMessage((byte) 1);
		// Age bounds, start index and maximum count are always sent. Province and city are left
		// out when null or empty, and gender only when positive, so 0 sends no gender filter.
		msg.addHeader(new CinHeader((byte) 1, startAge));
		msg.addHeader(new CinHeader((byte) 2, endAge));
		if (prov != null && !"".equals(prov))
			msg.addHeader(new CinHeader((byte) 3, prov));
		if (city != null && !"".equals(city))
			msg.addHeader(new CinHeader((byte) 4, city));
		if (gender > 0)
			msg.addHeader(new CinHeader((byte) 5, gender));
		msg.addHeader(new CinHeader((byte) 6, startIndex));
		msg.addHeader(new CinHeader((byte) 7, maxNum));

		// The criteria travel as a nested method-1 message in the request body.
		req.addBody(msg.toBytes());
		_client.createTransaction(req, this).sendRequest();
	}

	public void setClientLocation(ClientLocation clientLocation) {
		this.clientLocation = clientLocation;
	}

	public void setEvent(Event4CinLBS event) {
		this.event = event;
	}

	public void shakeShakeViaBaseStation() {
		sendLocationRequest(Event_ShakeShake, buildLocationBody(false));
	}

	public void shakeShakeViaGPS() {
		sendLocationRequest(Event_ShakeShake, buildLocationBody(true));
	}

	public void shareLocationViaBaseStation() {
		sendLocationRequest(Event_ShareLocation, buildLocationBody(false));
	}

	public void shareLocationViaGPS() {
		sendLocationRequest(Event_ShareLocation, buildLocationBody(true));
	}
}
