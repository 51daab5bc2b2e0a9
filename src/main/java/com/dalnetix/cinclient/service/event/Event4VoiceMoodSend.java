package com.dalnetix.cinclient.service.event;

/**
 * Listener for sending a voice mood; sending one is not part of this client.
 */
public interface Event4VoiceMoodSend {
}
