/*
 * Callbacks that report whether a public account card and its portrait were saved.
 */
package com.icbc.im.connection;

public interface PortraitListener {
	public void onCardSaved();
	public void onCardFailed();
	public void onPortraitSaved();
	public void onPortraitFailed();
}
