/*
 * Keeps friends and public accounts in im_contact, whose key is (user_id, contact_type), so one
 * user id can hold a friend row and a public-account row side by side. Writes go through save,
 * which replaces the row with the same key, and reads go through read, which maps each column into
 * a PublicAccount. Deletes and findAll touch only friend rows.
 */
package com.icbc.im.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.icbc.im.datastruct.PublicAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact table: friends (type "2") and the public accounts whose cards were taken (type "1").
 */
public class ContactStore extends DatabaseHelper {
	private static ContactStore instance;

	/**
	 * Synchronized so threads racing on first use still get a single instance.
	 */
	public static synchronized ContactStore getInstance() {
		if (instance == null) {
			instance = new ContactStore();
		}
		return instance;
	}

	public void saveContact(PublicAccount account) {
		save(account, "2");
	}

	public void updateContact(PublicAccount account) {
		// Same as saveContact: the whole row is replaced, not merged field by field.
		save(account, "2");
	}

	public void deleteContact(long userId) {
		delete("im_contact", "user_id=? and contact_type='2'", new String[] { String.valueOf(userId) });
	}

	public void clearContacts() {
		// Public-account rows (type "1") are kept.
		delete("im_contact", "contact_type='2'", null);
	}

	/** withBlocked also finds a blocked entry. */
	public PublicAccount findContact(long userId, String type, boolean withBlocked) {
		// Example: userId 42, type "1" and withBlocked false give "user_id=? and contact_type=?
		// and block_flag=0" with args {"42", "1"}, and any nonzero block_flag hides the row.
		List<PublicAccount> list = read("user_id=? and contact_type=?" + (withBlocked ? "" : " and block_flag=0"),
				new String[] { String.valueOf(userId), type });
		// The table key allows at most one match.
		return list.isEmpty() ? null : list.get(0);
	}

	public List<PublicAccount> findAll(boolean withBlocked) {
		return read("contact_type='2'" + (withBlocked ? "" : " and block_flag=0"), null);
	}

	/**
	 * Synchronized on this instance, so concurrent saves through the singleton run one after
	 * another, while read takes no lock.
	 */
	synchronized void save(PublicAccount a, String type) {
		ContentValues v = new ContentValues();
		v.put("user_id", a.getUserId());
		v.put("contact_type", type);
		v.put("name", a.getName());
		v.put("nick_name", a.getNickName());
		v.put("remark", a.getRemark());
		v.put("status", a.getStatus());
		v.put("friend_type_info", a.getFriendTypeInfo());
		v.put("version", a.getVersion());
		v.put("block_flag", a.getBlockFlag());
		v.put("update_time", a.getUpdateTime());
		db.insertWithOnConflict("im_contact", null, v, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
	}

	List<PublicAccount> read(String where, String[] args) {
		List<PublicAccount> list = new ArrayList<PublicAccount>();
		Cursor c = query("im_contact", null, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				PublicAccount a = new PublicAccount(c.getLong(c.getColumnIndexOrThrow("user_id")));
				a.setName(c.getString(c.getColumnIndexOrThrow("name")));
				a.setNickName(c.getString(c.getColumnIndexOrThrow("nick_name")));
				a.setRemark(c.getString(c.getColumnIndexOrThrow("remark")));
				a.setStatus(c.getLong(c.getColumnIndexOrThrow("status")));
				a.setFriendTypeInfo(c.getLong(c.getColumnIndexOrThrow("friend_type_info")));
				a.setVersion(c.getLong(c.getColumnIndexOrThrow("version")));
				a.setBlockFlag(c.getLong(c.getColumnIndexOrThrow("block_flag")));
				a.setUpdateTime(c.getLong(c.getColumnIndexOrThrow("update_time")));
				list.add(a);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
