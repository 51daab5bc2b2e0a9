/*
 * Reads a robot's id, name and version from a parsed body. Absent headers leave 0 or null. There
 * are no setters.
 */
package com.dalnetix.cinclient.service.discoveryplatform;

import com.dalnetix.cintransaction.cinmessage.CinMessage;

/**
 * A discovery-platform robot: header 1 id, 2 name, 21 version.
 */
public class CinRobotInfo {
	private long robotId;
	private String name;
	private long version;

	public CinRobotInfo(CinMessage msg) {
		if (msg.containsHeader((byte) 1))
			robotId = msg.getHeader((byte) 1).getInt64();
		if (msg.containsHeader((byte) 2))
			name = msg.getHeader((byte) 2).getString();
		// The version sits in header 21, not header 3.
		if (msg.containsHeader((byte) 21))
			version = msg.getHeader((byte) 21).getInt64();
	}

	public long getRobotId() {
		return robotId;
	}

	public String getName() {
		return name;
	}

	public long getVersion() {
		return version;
	}
}
