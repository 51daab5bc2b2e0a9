/*
 * Listener for a reverse-contact lookup: success, failure with status and text, or a progress
 * notice.
 */
package com.dalnetix.cinclient.service.event;

public interface Event4ReverseContact {
	void findReverseContactOK();

	void findReverseContactFailed(byte status, String text);

	void processing();
}
