/*
 * Gets CinUser.keepAlive's result, OK only on response code -128.
 */
package com.dalnetix.cinclient.service.event;

public interface Event4KeepAlive {
	void onKeepAliveOK();

	void onKeepAliveFailed();
}
