/*
 * Sends public-account searches (method 1) and card fetches (method 15) through the static
 * CinClient. Results go to abstract callbacks that a subclass implements. initialize must be
 * called before any request, because both request methods use the shared _client. The transaction
 * layer calls back into onResponseReceived, onSendFailed or onTimeout. Each of these reads the
 * request's method byte and its event header (type 13) to pick the callback. The target header
 * (type 2) carries the account id back into the card and the failure reports.
 */
package com.dalnetix.cinclient.service.publicaccount;

import android.text.TextUtils;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinDebugTracer;
import com.dalnetix.cinclient.CinTracer;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionEvent;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

import java.util.ArrayList;

public abstract class PublicAccountManager implements CinTransactionEvent {
	/* 搜索公众号 */
	public static final byte Event_SearchPublicAccount = -96;

	/* 取公众号名片 */
	public static final byte Event_TakePublicAccountCard = 1;

	@Override
	public void onSendFailed(CinTransaction transaction) {
		// Dispatch depends on the method byte and then on the event byte the request was built
		// with; a method and event pair not listed here produces no callback at all.
		if (transaction.request().isMethod((byte) 1)) {
			byte event = transaction.request().Event.getValue()[0];
			switch (event) {
			case Event_SearchPublicAccount:
				onSearchPublicAccountFailed();
				break;

			}
		}
		if (transaction.request().isMethod((byte) 15)) {
			byte event = transaction.request().Event.getValue()[0];
			switch (event) {
			case Event_TakePublicAccountCard:
				// The failed account id is taken from the request's type-2 header; -1 is reported
				// when that header is absent.
				onTakePublicAccountCardFailed(transaction.request()
						.containsHeader((byte) 2) ? transaction
						.request()
						.getHeader((byte) 2)
						.getInt64() : -1);
				break;

			}
		}
	}

	@Override
	public void onTimeout(CinTransaction transaction) {
		// A timeout is reported through the same failure callbacks as a send failure.
		onSendFailed(transaction);
	}

	public abstract void onTakePublicAccountCardFailed(long userid);

	public abstract void onSearchPublicAccountFailed();

	public abstract void onTakePublicAccountCardOK(long version, RobotCard card,Object stateObject);

	/**
	 * Static, so every manager instance shares the one client passed to initialize.
	 */
	private static CinClient _client;

	public static void initialize(CinClient client) {
		_client = client;

	}

	public abstract void onSearchPublicAccountOK(ArrayList<RobotCard> cards);

	/**
	 * A null or empty search text throws before any request is built. Otherwise the text becomes
	 * the body of a method-1 request tagged with the search event. The result arrives later
	 * through onSearchPublicAccountOK or onSearchPublicAccountFailed.
	 */
	public void searchPublicAccount(String name_or_brand) throws Exception {
		if (TextUtils.isEmpty(name_or_brand)) {
			CinTracer tracer =CinClient.getTracer();
			
			// The message is logged only when the active tracer is the debug tracer; the exception
			// is thrown either way.
			if(tracer instanceof CinDebugTracer){
				tracer.info("####searchPublicAccount context  isEmpty return onSearchPublicAccountFailed");
			}
			
			throw new Exception("search PublicAccount context  isEmpty");
			
		}
			CinRequest request = new CinRequest(
					(byte) 1);
			CinHeader eventHeader = new CinHeader(
					(byte) 13, Event_SearchPublicAccount);
			request.addHeader(eventHeader);
			request.addBody(new CinBody(name_or_brand));
			CinTransaction transaction = _client.createTransaction(
					request, this);
			transaction.sendRequest();
	}

	/**
	 * Only eight-digit ids are accepted; for example, 9999999 or 100000000 throws before anything
	 * is sent. The request carries the event, the target id as type 2, and the caller's known card
	 * version as type 21.
	 */
	public void takePublicAccountCard(long userid, long version)
			throws Exception {
		if (userid < 10000000 || userid > 99999999) {
			throw new Exception(
					"public account id must between 10000000 and 99999999");
		}

		CinRequest request = new CinRequest(
				(byte) 15);
		CinHeader eventHeader = new CinHeader(
				(byte) 13, Event_TakePublicAccountCard);
		request.addHeader(eventHeader);
		CinHeader targetHeader = new CinHeader(
				(byte) 2, userid);
		request.addHeader(targetHeader);
		CinHeader header = new CinHeader(
				(byte) 21,
				version);
		request.addHeader(header);
			CinTransaction transaction = _client
				.createTransaction(request, this);
		transaction.sendRequest();
		
	  
	}
	public void takePublicAccountCard(long userid, long version,Object stateObject)
			throws Exception {
		if (userid < 10000000 || userid > 99999999) {
			throw new Exception(
					"public account id must between 10000000 and 99999999");
		}

		CinRequest request = new CinRequest(
				(byte) 15);
		CinHeader eventHeader = new CinHeader(
				(byte) 13, Event_TakePublicAccountCard);
		request.addHeader(eventHeader);
		CinHeader targetHeader = new CinHeader(
				(byte) 2, userid);
		request.addHeader(targetHeader);
		CinHeader header = new CinHeader(
				(byte) 21,
				version);
		request.addHeader(header);
			CinTransaction transaction = _client
				.createTransaction(request, this);
		// The state object is attached before sending so that onResponseReceived can pass it
		// unchanged to onTakePublicAccountCardOK.
		transaction.setStateObject(stateObject);
		transaction.sendRequest();
		
	}
	

	@Override
	public void onResponseReceived(CinTransaction transaction) {
		if (transaction.request().isMethod((byte) 1)) {
			byte event = transaction.request().Event.getValue()[0];
			// Only response code -128 counts as success; any other code goes to the matching
			// failure callback.
			if (transaction.response().isResponseCode((byte) -128)) {
				switch (event) {
				case Event_SearchPublicAccount:
					ArrayList<RobotCard> cards = new ArrayList<RobotCard>();
					// Each body is parsed into its own RobotCard. A response with no bodies still
					// reports success, with an empty list.
					if (transaction.response().getBodys() != null
							&& transaction.response().getBodys().size() > 0) {

						for (CinBody b : transaction.response().getBodys()) {
							CinMessage m = CinMessageReader.parse(b
									.getValue());

							RobotCard card = new RobotCard(m);
							cards.add(card);
						}
					}
					onSearchPublicAccountOK(cards);
					break;
				}
			} else {
				switch (event) {
				case Event_SearchPublicAccount:
					onSearchPublicAccountFailed();
					break;

				}
			}
		}
		if (transaction.request().isMethod((byte) 15)) {
			byte event = transaction.request().Event.getValue()[0];
			if (transaction.response().isResponseCode((byte) -128)) {
				switch (event) {
				case Event_TakePublicAccountCard:
					
					
					// The version is read before the body check, so both branches below report it.
					long version=transaction.response().getHeader((byte) 21).getInt64();
					
					CinBody body = transaction.response().getBody();
					if(body !=null ){
						CinMessage cinMessage = CinMessageReader.parse(body
								.getValue());
						RobotCard card = new RobotCard(cinMessage);
						// Replaces any user id parsed from the body with the requested id, so the
						// card always matches the account that was asked for.
						if (transaction.request().containsHeader(
								(byte) 2)) {
							card.setUserId(transaction.request()
									.getHeader((byte) 2)
									.getInt64());
						}
						onTakePublicAccountCardOK(version, card,transaction.getStateObject());
					}else{//data数据没有
						CinTracer  tracer = CinClient.getTracer();
						long userId =transaction.request().containsHeader(
						(byte) 2) ? transaction.request()
						.getHeader((byte) 2)
						.getInt64() : -1;
						
						if(tracer instanceof CinDebugTracer){
							tracer.info("####TakePublicAccountCard no body date peerId:"+userId);
						}
						RobotCard card=new RobotCard();
						card.setUserId(userId);
						onTakePublicAccountCardOK(version,card,transaction.getStateObject());
					}
					
					break;
				}
			} else {
				switch (event) {
				case Event_TakePublicAccountCard:
					onTakePublicAccountCardFailed(transaction.request().containsHeader(
							(byte) 2) ? transaction.request()
							.getHeader((byte) 2).getInt64()
							: -1);
					break;

				}
			}
		}

	}
}
