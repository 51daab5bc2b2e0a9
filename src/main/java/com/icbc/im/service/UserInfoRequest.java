package com.icbc.im.service;

import com.icbc.im.application.AppContext;
import com.icbc.im.database.UserCardStore;
import com.icbc.im.datastruct.UserCard;

/** Asks the bank server for a user's card (I0022); the answer updates the stored card. */
public class UserInfoRequest {

	public UserInfoRequest(int unused) {
	}

	public void request(long userId, int unused) {
		UserCard card = AppContext.getInstance().getContactFriendManager().findUserCard(userId);
		if (card == null) {
			card = new UserCard(userId);
			UserCardStore.getInstance().insert(card);
		}
		card.requestVisitingCard(userId);
	}
}
