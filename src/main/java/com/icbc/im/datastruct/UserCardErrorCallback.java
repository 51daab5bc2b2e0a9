package com.icbc.im.datastruct;

import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpErrorCallback;

/** The bank server did not send the user's card (I0022). */
class UserCardErrorCallback implements HttpErrorCallback {
	final UserCard userCard;

	UserCardErrorCallback(UserCard userCard) {
		this.userCard = userCard;
	}

	@Override
	public void onCallBack(HttpRespEntity entity) {
		userCard.takeVisitingCardFailed(userCard.getUserId());
	}
}
