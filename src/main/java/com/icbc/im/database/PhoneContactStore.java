/*
 * Keeps phone-book suggestions and notices such as friend requests in phone_contact, whose id
 * SQLite assigns. saveContact inserts a row and writes the new id back onto the object, and
 * updatePhoneContact then uses that id to find the row. Reads return rows by ascending id.
 * AppContext holds the instance it creates on first use.
 */
package com.icbc.im.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.icbc.im.datastruct.PhoneContact;

import java.util.ArrayList;
import java.util.List;

/** Contact suggestions from the phone book and friend requests. */
public class PhoneContactStore extends DatabaseHelper {

	public PhoneContact findPhoneContact(String phoneNumber) {
		List<PhoneContact> list = read("phone_number=?", new String[] { phoneNumber });
		// Several rows may share a number; the one with the lowest id wins.
		return list.isEmpty() ? null : list.get(0);
	}

	public List<PhoneContact> findPhoneContacts(long userId) {
		return read("user_id=?", new String[] { String.valueOf(userId) });
	}

	public void saveContact(PhoneContact contact) {
		// insert returns the new row id, or -1 if the insert fails, and that value becomes the
		// contact's id.
		contact.setId(insert("phone_contact", null, values(contact)));
	}

	public void updatePhoneContact(PhoneContact contact) {
		// Matches on id alone, so a contact whose id names no row changes nothing.
		update("phone_contact", values(contact), "id=?", new String[] { String.valueOf(contact.getId()) });
	}

	/** Stores a notice such as a friend request (type 4) from userId. */
	public void addNotification(int type, long userId, String name, String message, int status) {
		PhoneContact contact = new PhoneContact();
		contact.setType(type);
		contact.setUserId(userId);
		contact.setName(name);
		contact.setMessage(message);
		contact.setSyncStatus(status);
		// Timestamp in milliseconds since the epoch.
		contact.setLastTime(System.currentTimeMillis());
		saveContact(contact);
	}

	private ContentValues values(PhoneContact c) {
		// id is left out, so inserts get a fresh id and updates never change it.
		ContentValues v = new ContentValues();
		v.put("type", c.getType());
		v.put("user_id", c.getUserId());
		v.put("name", c.getName());
		v.put("message", c.getMessage());
		v.put("phone_number", c.getPhoneNumber());
		v.put("source", c.getSource());
		v.put("sync_status", c.getSyncStatus());
		v.put("last_time", c.getLastTime());
		return v;
	}

	private List<PhoneContact> read(String where, String[] args) {
		List<PhoneContact> list = new ArrayList<PhoneContact>();
		// Ordering by id keeps findPhoneContact's first match stable.
		Cursor c = query("phone_contact", null, where, args, null, null, "id");
		try {
			while (c.moveToNext()) {
				PhoneContact p = new PhoneContact();
				p.setId(c.getLong(c.getColumnIndexOrThrow("id")));
				p.setType(c.getInt(c.getColumnIndexOrThrow("type")));
				p.setUserId(c.getLong(c.getColumnIndexOrThrow("user_id")));
				p.setName(c.getString(c.getColumnIndexOrThrow("name")));
				p.setMessage(c.getString(c.getColumnIndexOrThrow("message")));
				p.setPhoneNumber(c.getString(c.getColumnIndexOrThrow("phone_number")));
				p.setSource(c.getInt(c.getColumnIndexOrThrow("source")));
				p.setSyncStatus(c.getInt(c.getColumnIndexOrThrow("sync_status")));
				p.setLastTime(c.getLong(c.getColumnIndexOrThrow("last_time")));
				list.add(p);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
