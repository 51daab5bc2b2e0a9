/*
 * Decodes a discovery-platform push into the CinClientEvent callback chosen by the event code. The
 * version (header 21), text (header 23) and robot list are read up front for every code, so each
 * case uses only what it needs, and other codes do nothing.
 */
package com.dalnetix.cinclient.handler;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinClientEvent;
import com.dalnetix.cinclient.service.discoveryplatform.CinRobotInfo;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

import java.util.ArrayList;

/**
 * Discovery-platform notifications (method 51): event 1 robot list version, 2 robot infos, 3/4
 * robots subscribed/unsubscribed, 5 a robot removed, 6 unsubscribed ids (header 22). Robots travel
 * one per body.
 */
public class CinDPNotify {
	private static CinClient _client;

	public static void initialize(CinClient client) {
		_client = client;
	}

	public static void receive(CinRequest request) {
		CinClientEvent event = _client.getEvent();
		long version = CinNotify.number(request, 21);
		// Null when header 23 is absent.
		String text = request.containsHeader((byte) 23) ? request.getHeader((byte) 23).getString() : null;
		ArrayList<CinRobotInfo> robots = new ArrayList<CinRobotInfo>();
		// Each body's bytes are parsed as a nested message before becoming a CinRobotInfo; with no
		// bodies the list is empty.
		for (CinBody body : request.getBodys())
			robots.add(new CinRobotInfo(CinMessageReader.parse(body.getValue())));
		switch (request.Event.getValue()[0]) {
		case 1:
			event.dpNotifyRobotListVersion(version);
			break;
		case 2:
			event.dpNotifyRobotInfos(robots);
			break;
		case 3:
			event.dpNotifyRobotInfoForSub(version, robots, text);
			break;
		case 4:
			event.dpNotifyRobotInfoForUnSub(version, robots, text);
			break;
		case 5:
			// The removed robot's id is the request's sender; header 6 supplies the time.
			event.dpNotifyIdRemoveForUnSub(version, request.From.getInt64(), CinNotify.number(request, 6), text);
			break;
		case 6:
			ArrayList<Long> ids = new ArrayList<Long>();
			// Every header 22 adds one id, in the order returned.
			for (CinHeader h : request.getHeaders((byte) 22))
				ids.add(h.getInt64());
			event.dpNotifyUnSubscribe(ids);
			break;
		}
	}
}
