/*
 * Optional lock that CinClient acquires for the connect timeout; a null lock is skipped.
 */
package com.dalnetix.cinclient;

public interface ICinWakeLock {
	void acquire();

	void acquire(long timeout);

	void release();

	boolean isHeld();
}
