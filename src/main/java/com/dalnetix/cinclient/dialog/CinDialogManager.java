package com.dalnetix.cinclient.dialog;

/**
 * Finds the dialog (or group) of a peer id for incoming traffic; the application supplies it.
 */
public abstract class CinDialogManager {
	public abstract Object get(Long key);
}
