package com.dalnetix.cinclient.dialog;

/**
 * A peer reached across networks (header 21 = 2); typed messages from it arrive as plain ones.
 */
public class CinFetionDialog extends CinDialog {
	public CinFetionDialog(long peerId, Event4Dialog evt) {
		super(peerId, evt);
	}
}
