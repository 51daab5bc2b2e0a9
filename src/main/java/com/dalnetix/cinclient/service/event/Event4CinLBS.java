/*
 * Listener for location features: match and shake results on success, or a failure that carries
 * the event byte, a status and text.
 */
package com.dalnetix.cinclient.service.event;

import com.dalnetix.cinclient.service.entity.UserInfo4Interaction;

import java.util.List;

public interface Event4CinLBS {
	void getMatchResultOK(boolean hasLocation, List<UserInfo4Interaction> users);

	void shakeShakeOK(UserInfo4Interaction[] users);

	void lbsHandleOK(byte event);

	void lbsHandleFailed(byte event, byte status, String text);
}
