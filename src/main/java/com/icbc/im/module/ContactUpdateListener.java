/*
 * Callbacks for updates to one user's contact entry, and one callback when the whole update ends.
 */
package com.icbc.im.module;

public interface ContactUpdateListener {
	void onItemUpdated(long userId);

	void onItemChanged(long userId);

	void onUpdateComplete();
}
