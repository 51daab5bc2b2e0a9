/*
 * Names the two message kinds, request and response.
 */
package com.dalnetix.cintransaction.cinmessage;

public enum CinMessageType {
	CinRequest, CinResponse
}
