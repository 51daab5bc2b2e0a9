/*
 * UpdateSelfCard calls the OK method only on code -128; everything else calls failed.
 */
package com.dalnetix.cinclient.service.event;

public interface Event4UpdateSelfCard {
	void updateSelfCardOK();

	void updateSelfCardFailed();
}
