/*
 * Forwards each change notification from the content resolver to
 * ContactObserverManager.onContactsChanged, always passing true whatever selfChange says.
 */
package com.icbc.im.connection;

import android.database.ContentObserver;

class ContactChangeObserver extends ContentObserver {

	final ContactObserverManager owner;

	public ContactChangeObserver(ContactObserverManager owner) {
		super(null);
		this.owner = owner;
	}

	@Override
	public void onChange(boolean selfChange) {
		owner.onContactsChanged(true);
	}
}
