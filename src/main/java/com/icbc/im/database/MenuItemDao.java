/*
 * Stores the forward-menu rows in menu_item, one per function number. save writes every field with
 * replace-on-conflict, and find reads one row back into a MenuItem2. The instance is shared
 * through getInstance.
 */
package com.icbc.im.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.icbc.im.datastruct.MenuItem2;

/** The bank's forward-menu configuration, by function number. */
public class MenuItemDao extends DatabaseHelper {
	private static MenuItemDao instance;

	/**
	 * Synchronized so the lazy first creation happens once, even across threads.
	 */
	public static synchronized MenuItemDao getInstance() {
		if (instance == null) {
			instance = new MenuItemDao();
		}
		return instance;
	}

	public void save(MenuItem2 item) {
		ContentValues v = new ContentValues();
		v.put("func_no", item.getFuncNo());
		v.put("channel", item.getChannel());
		v.put("func_url_ip_port", item.getFuncUrlIpPort());
		v.put("switch", item.getSwitch());
		v.put("force_check", item.getForceCheck());
		v.put("menu_type", item.getMenuType());
		v.put("type", item.getType());
		v.put("url", item.getUrl());
		v.put("func_desc", item.getFuncDesc());
		v.put("level", item.getLevel());
		v.put("channel_id", item.getChannelId());
		v.put("version_no", item.getVersionNo());
		// func_no is the primary key, so saving a function number again replaces the whole row
		// rather than updating some fields.
		db.insertWithOnConflict("menu_item", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public MenuItem2 find(String funcNo) {
		Cursor c = query("menu_item", null, "func_no=?", new String[] { funcNo }, null, null, null);
		try {
			// func_no is unique, so at most one row matches; when none does, the method returns
			// null.
			if (!c.moveToFirst()) {
				return null;
			}
			MenuItem2 item = new MenuItem2();
			// funcNo is taken from the argument rather than read from the column.
			item.setFuncNo(funcNo);
			item.setChannel(c.getString(c.getColumnIndexOrThrow("channel")));
			item.setFuncUrlIpPort(c.getString(c.getColumnIndexOrThrow("func_url_ip_port")));
			item.setSwitch(c.getString(c.getColumnIndexOrThrow("switch")));
			item.setForceCheck(c.getString(c.getColumnIndexOrThrow("force_check")));
			item.setMenuType(c.getString(c.getColumnIndexOrThrow("menu_type")));
			item.setType(c.getString(c.getColumnIndexOrThrow("type")));
			item.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
			item.setFuncDesc(c.getString(c.getColumnIndexOrThrow("func_desc")));
			item.setLevel(c.getString(c.getColumnIndexOrThrow("level")));
			item.setChannelId(c.getString(c.getColumnIndexOrThrow("channel_id")));
			item.setVersionNo(c.getString(c.getColumnIndexOrThrow("version_no")));
			return item;
		} finally {
			// The cursor is closed on both return paths.
			c.close();
		}
	}
}
