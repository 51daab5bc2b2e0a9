/*
 * Holds each public account's menu entries in menu_entry, which has no key. Because of that,
 * insert always adds a row, and replacing an account's menu means calling deleteByUserId before
 * inserting again. listByUserId reads one account's rows back into MenuEntry objects.
 */
package com.icbc.im.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.icbc.im.datastruct.MenuEntry;

import java.util.ArrayList;
import java.util.List;

/** The menu entries of each public account; top-level entries are listed first. */
public class MenuEntryDao extends DatabaseHelper {
	private static MenuEntryDao instance;

	public static synchronized MenuEntryDao getInstance() {
		if (instance == null) {
			instance = new MenuEntryDao();
		}
		return instance;
	}

	public List<MenuEntry> listByUserId(long userId) {
		List<MenuEntry> list = new ArrayList<MenuEntry>();
		// Sorted by flag as text, then by rowid, so entries with the same flag come back in
		// insertion order; for example, flag "0" sorts before "1".
		Cursor c = query("menu_entry", null, "user_id=?", new String[] { String.valueOf(userId) }, null, null,
				"flag, rowid");
		try {
			while (c.moveToNext()) {
				MenuEntry e = new MenuEntry();
				// userId comes from the argument; the column is used only to filter.
				e.setUserId(userId);
				e.setId(c.getString(c.getColumnIndexOrThrow("menu_id")));
				e.setKey(c.getString(c.getColumnIndexOrThrow("menu_key")));
				e.setFlag(c.getString(c.getColumnIndexOrThrow("flag")));
				e.setType(c.getString(c.getColumnIndexOrThrow("type")));
				e.setName(c.getString(c.getColumnIndexOrThrow("name")));
				e.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
				e.setSecretKey(c.getString(c.getColumnIndexOrThrow("secret_key")));
				e.setAuth(c.getString(c.getColumnIndexOrThrow("auth")));
				list.add(e);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void insert(MenuEntry e) {
		ContentValues v = new ContentValues();
		v.put("user_id", e.getUserId());
		v.put("menu_id", e.getMenuId());
		v.put("menu_key", e.getKey());
		v.put("flag", e.getFlag());
		v.put("type", e.getType());
		v.put("name", e.getName());
		v.put("url", e.getUrl());
		v.put("secret_key", e.getSecretKey());
		v.put("auth", e.getAuth());
		// Plain insert: the same entry inserted twice is stored twice.
		insert("menu_entry", null, v);
	}

	public void deleteByUserId(long userId) {
		delete("menu_entry", "user_id=?", new String[] { String.valueOf(userId) });
	}
}
