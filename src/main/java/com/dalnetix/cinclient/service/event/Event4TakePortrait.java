/*
 * TakePortrait passes the user id for both ids and the raw response body as portrait.
 */
package com.dalnetix.cinclient.service.event;

public interface Event4TakePortrait {
	void onTakePortraitOK(long portraitId, long userId, byte[] portrait);

	void onTakePortraitFailed(long portraitId);
}
