package com.icbc.im.module;

import com.icbc.im.application.AppContext;
import com.icbc.im.datastruct.PhoneContact;

/** Sets the friend state (2 request pending, 3 friend) of the phone contacts of one IM user. */
public class ContactStatusUpdater {
	private final int source;

	public ContactStatusUpdater(int source) {
		this.source = source;
	}

	public void update(long userId, int status) {
		for (PhoneContact contact : AppContext.getInstance().getPhoneContactStore().findPhoneContacts(userId)) {
			contact.setSyncStatus(status);
			AppContext.getInstance().getPhoneContactStore().updatePhoneContact(contact);
		}
	}
}
