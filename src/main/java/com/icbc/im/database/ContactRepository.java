/*
 * Stores the phone-book matches in sync_contact, one row per mobile number. saveContacts inserts
 * or overwrites by mobile, deleteContacts removes by mobile, and both load methods map every
 * column back into SyncContact objects.
 */
package com.icbc.im.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.icbc.im.datastruct.SyncContact;

import java.util.ArrayList;
import java.util.List;

/** The phone-book numbers as last matched by the IM server, by mobile number. */
public class ContactRepository extends DatabaseHelper {

	public List<SyncContact> loadContacts() {
		// A null selection returns every row.
		return read(null, null);
	}

	public List<SyncContact> getContacts(long userId) {
		return read("user_id=?", new String[] { String.valueOf(userId) });
	}

	public void saveContacts(List<SyncContact> contacts) {
		for (SyncContact s : contacts) {
			ContentValues v = new ContentValues();
			v.put("mobile", s.getMobile());
			v.put("user_id", s.getUserId());
			v.put("name", s.getName());
			// Flags go in as 1 or 0, and read treats only 1 as true.
			v.put("registered", s.isRegistered() ? 1 : 0);
			v.put("local", s.isLocal() ? 1 : 0);
			v.put("im_service_open", s.isImServiceOpen() ? 1 : 0);
			// mobile is the primary key, so saving a known number replaces its whole row, and a
			// list with the same number twice keeps the later entry.
			db.insertWithOnConflict("sync_contact", null, v, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public void deleteContacts(List<SyncContact> contacts) {
		for (SyncContact s : contacts) {
			// Only the mobile of each contact is matched; its other fields are ignored.
			delete("sync_contact", "mobile=?", new String[] { String.valueOf(s.getMobile()) });
		}
	}

	private List<SyncContact> read(String where, String[] args) {
		List<SyncContact> list = new ArrayList<SyncContact>();
		// No order is given, so rows come back in whatever order SQLite returns them.
		Cursor c = query("sync_contact", null, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				SyncContact s = new SyncContact();
				s.setMobile(c.getLong(c.getColumnIndexOrThrow("mobile")));
				s.setUserId(c.getLong(c.getColumnIndexOrThrow("user_id")));
				s.setName(c.getString(c.getColumnIndexOrThrow("name")));
				s.setRegistered(c.getInt(c.getColumnIndexOrThrow("registered")) == 1);
				s.setLocal(c.getInt(c.getColumnIndexOrThrow("local")) == 1);
				s.setImServiceOpen(c.getInt(c.getColumnIndexOrThrow("im_service_open")) == 1);
				list.add(s);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
