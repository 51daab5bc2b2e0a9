/*
 * Builds a nearby-user entry from a parsed body. The fields have no setters, so within this type
 * only the factory fills them.
 */
package com.dalnetix.cinclient.service.entity;

import com.dalnetix.cintransaction.cinmessage.CinMessage;

/**
 * A user found by location: header 1 id, 2 name, 4 distance in metres.
 */
public class UserInfo4Interaction {
	private long userId;
	private String name;
	private long distance;

	/**
	 * Each header is read only when present, so missing headers leave id and distance 0 and name
	 * null.
	 */
	public static UserInfo4Interaction getFromInfoFromLBS(CinMessage msg) {
		UserInfo4Interaction u = new UserInfo4Interaction();
		if (msg.containsHeader((byte) 1))
			u.userId = msg.getHeader((byte) 1).getInt64();
		if (msg.containsHeader((byte) 2))
			u.name = msg.getHeader((byte) 2).getString();
		if (msg.containsHeader((byte) 4))
			u.distance = msg.getHeader((byte) 4).getInt64();
		return u;
	}

	public long getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public long getDistance() {
		return distance;
	}
}
