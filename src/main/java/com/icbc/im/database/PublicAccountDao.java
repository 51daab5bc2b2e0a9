/*
 * Saves and finds public accounts in the shared contact store, always under contact type "1". It
 * has no table of its own and creates its instance eagerly.
 */
package com.icbc.im.database;

import com.icbc.im.datastruct.PublicAccount;

import java.util.List;

/** The public accounts whose cards were taken (contact type "1"). */
public class PublicAccountDao {
	private static final PublicAccountDao instance = new PublicAccountDao();

	public static PublicAccountDao getInstance() {
		return instance;
	}

	public void save(PublicAccount account) {
		ContactStore.getInstance().save(account, "1");
	}

	public PublicAccount find(long userId) {
		List<PublicAccount> list = ContactStore.getInstance().read("user_id=? and contact_type='1'",
				new String[] { String.valueOf(userId) });
		// Several matches yield the first one; no match yields null.
		return list.isEmpty() ? null : list.get(0);
	}
}
