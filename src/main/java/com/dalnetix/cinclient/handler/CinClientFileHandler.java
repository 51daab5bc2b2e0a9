/*
 * Turns a file offer pushed by the server into a ClientFile and hands it to the listener of the
 * sending dialog or group, choosing the video or the plain callback.
 */
package com.dalnetix.cinclient.handler;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinHelper;
import com.dalnetix.cinclient.dialog.ClientFile;
import com.dalnetix.cinclient.dialog.Event4Dialog;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

/**
 * File offer (method 22, event 1): header 23 name, 21 size, 19 package size, 18 id; header 10 = 1
 * marks a video.
 */
public class CinClientFileHandler {
	private static CinClient _client;

	public static void initialize(CinClient client) {
		_client = client;
	}

	public static void process(CinRequest request, CinTransaction transaction) {
		// Only event 1 is handled; other events are ignored.
		if (request.Event.getValue()[0] != 1)
			return;
		long from = request.From.getInt64();
		// Headers 23, 21, 19 and 18 are read without checks, so an offer must carry all four.
		ClientFile file = ClientFile.createFile4Receive(from, request.getHeader((byte) 23).getString(),
				(int) request.getHeader((byte) 21).getInt64(), (int) request.getHeader((byte) 19).getInt64(),
				request.getHeader((byte) 18).getValue());
		file.init(request);
		// A sender id in the group range, such as 3000000123, routes to the group listener; any
		// other goes to the peer dialog, which the dialog manager must return.
		Event4Dialog event = CinHelper.isGroupId(from) ? _client.getGroup(from).Event : _client.getDialog(from).Event;
		if (request.containsHeader((byte) 10) && request.getHeader((byte) 10).getInt64() == 1)
			event.onVideoFileReceived(file);
		else
			event.onFileReceived(file);
	}
}
