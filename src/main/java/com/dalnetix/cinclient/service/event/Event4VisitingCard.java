/*
 * Listener for fetching a user's VisitingCard. Success also hands back an opaque state object, and
 * failure gives only the user id.
 */
package com.dalnetix.cinclient.service.event;

import com.dalnetix.cinclient.service.entity.VisitingCard;

public interface Event4VisitingCard {
	void takeVisitingCardOK(long userId, VisitingCard card, Object state);

	void takeVisitingCardFailed(long userId);
}
