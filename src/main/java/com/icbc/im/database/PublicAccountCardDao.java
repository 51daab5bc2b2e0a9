/*
 * Keeps one public-account card per user id in the public_account_card table. insert flattens a
 * card into columns, find rebuilds it by column name, and update is the same write as insert. The
 * column names used in find and in insert must stay in step.
 */
package com.icbc.im.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.icbc.im.datastruct.PublicAccountCard;

/** The public-account cards, by account id. */
public class PublicAccountCardDao extends DatabaseHelper {
	private static PublicAccountCardDao instance;

	public static synchronized PublicAccountCardDao getInstance() {
		if (instance == null) {
			instance = new PublicAccountCardDao();
		}
		return instance;
	}

	public PublicAccountCard find(long userId) {
		Cursor c = query("public_account_card", null, "user_id=?", new String[] { String.valueOf(userId) }, null,
				null, null);
		try {
			// An id with no row gives null rather than an empty card.
			if (!c.moveToFirst()) {
				return null;
			}
			PublicAccountCard card = new PublicAccountCard(userId);
			// getColumnIndexOrThrow throws IllegalArgumentException when the column is absent,
			// rather than reading a wrong index.
			card.setName(c.getString(c.getColumnIndexOrThrow("name")));
			card.setIntroduction(c.getString(c.getColumnIndexOrThrow("introduction")));
			card.setVersion(c.getLong(c.getColumnIndexOrThrow("version")));
			card.setVersionCode(c.getLong(c.getColumnIndexOrThrow("version_code")));
			card.setPortraitId(c.getString(c.getColumnIndexOrThrow("portrait_id")));
			card.setFlags(c.getLong(c.getColumnIndexOrThrow("flag")));
			return card;
		} finally {
			c.close();
		}
	}

	public void insert(PublicAccountCard card) {
		ContentValues v = new ContentValues();
		v.put("user_id", card.getUserId());
		v.put("name", card.getName());
		v.put("introduction", card.getIntroduction());
		v.put("version", card.getVersion());
		v.put("version_code", card.getVersionCode());
		v.put("portrait_id", card.getPortraitId());
		v.put("flag", card.getFlags());
		// A row that clashes on a unique constraint is replaced, so inserting a known id
		// overwrites its card.
		db.insertWithOnConflict("public_account_card", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void update(PublicAccountCard card) {
		insert(card);
	}
}
