/*
 * Stores remarks under a (name, code) pair in the im_preference table through the shared helper's
 * db, query and delete, with one lazily created instance per process. save writes or replaces a
 * row, remove deletes the matching row, findValue reads one remark, and getAllValues loads every
 * row into a map.
 */
package com.icbc.im.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.icbc.im.datastruct.ClientInfo;

import java.util.HashMap;

/** IM preferences: (name, code) -> remark. */
public class PreferenceDao extends DatabaseHelper {
	private static PreferenceDao instance;

	/**
	 * Synchronized, so two threads calling at once cannot each create an instance.
	 */
	public static synchronized PreferenceDao getInstance() {
		if (instance == null) {
			instance = new PreferenceDao();
		}
		return instance;
	}

	public void save(ClientInfo info) {
		ContentValues v = new ContentValues();
		v.put("name", info.getName());
		v.put("code", info.getCode());
		v.put("remark", info.getRemark());
		// CONFLICT_REPLACE deletes any row that clashes on a unique constraint and then inserts
		// this one, so save also serves as update.
		db.insertWithOnConflict("im_preference", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void remove(ClientInfo info) {
		delete("im_preference", "name=? and code=?", new String[] { info.getName(), info.getCode() });
	}

	/** The remark stored under name and code, or null. */
	public String findValue(String name, String code) {
		Cursor c = query("im_preference", new String[] { "remark" }, "name=? and code=?", new String[] { name, code },
				null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** Every entry, keyed "name.code". */
	public HashMap<String, String> getAllValues() {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor c = query("im_preference", null, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				// Columns are read by position, so the table's first three columns must be name,
				// code and remark; e.g. name "tone" and code "7" give the key "tone.7".
				map.put(c.getString(0) + "." + c.getString(1), c.getString(2));
			}
		} finally {
			c.close();
		}
		return map;
	}
}
