/*
 * Queries the phone book's number and display-name columns and turns each number into a long. It
 * returns the numbers without duplicates and records the name for each kept number in a shared
 * map.
 */
package com.icbc.im.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.icbc.im.connection.SynchronizeManager;

import java.util.ArrayList;
import java.util.List;

/** Reads the mobile numbers of the system phone book. */
public class SystemContactReader {

	/**
	 * Numbers with every non-digit and a leading 86 dropped, once each; their names go to
	 * SynchronizeManager.nicknameMap.
	 */
	public static List<Long> readMobiles(ContentResolver resolver) {
		List<Long> mobiles = new ArrayList<Long>();
		Cursor c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null, null, null);
		// A null cursor from the resolver gives an empty list.
		if (c == null) {
			return mobiles;
		}
		try {
			while (c.moveToNext()) {
				// String.valueOf turns a null number into "null", which loses every character here
				// and is then skipped below.
				String digits = String.valueOf(c.getString(0)).replaceAll("\\D", "");
				// E.g. "+86 100-0000-0000" becomes "8610000000000", which has 13 digits, and then
				// "10000000000".
				if (digits.startsWith("86") && digits.length() == 13) {
					digits = digits.substring(2);
				}
				// A number of more than 18 digits could overflow a long, so it is skipped.
				if (digits.length() == 0 || digits.length() > 18) {
					continue;
				}
				Long mobile = Long.valueOf(digits);
				if (!mobiles.contains(mobile)) {
					mobiles.add(mobile);
					SynchronizeManager.nicknameMap.put(String.valueOf(mobile), c.getString(1));
				}
			}
		} finally {
			c.close();
		}
		return mobiles;
	}
}
