/*
 * Persists one user card per IM user id in the user_card table. values flattens every card field
 * into columns for insert, find reads the same columns back by name into a new UserCard, and
 * update is simply insert, which replaces a clashing row. A field added to UserCard must be added
 * to both values and find under the same column name, or it will not survive a round trip.
 */
package com.icbc.im.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.icbc.im.datastruct.UserCard;

/** The users' cards, by IM user id. */
public class UserCardStore extends DatabaseHelper {
	private static UserCardStore instance;

	/**
	 * Synchronized lazy creation, giving one store per process.
	 */
	public static synchronized UserCardStore getInstance() {
		if (instance == null) {
			instance = new UserCardStore();
		}
		return instance;
	}

	public UserCard find(long userId) {
		Cursor c = query("user_card", null, "user_id=?", new String[] { String.valueOf(userId) }, null, null, null);
		try {
			// An id with no stored card gives null.
			if (!c.moveToFirst()) {
				return null;
			}
			// The id passed in is set through the constructor; the user_id column is not read
			// back.
			UserCard card = new UserCard(userId);
			card.setIcbcUserId(c.getString(c.getColumnIndexOrThrow("icbc_user_id")));
			card.setCardNo(c.getString(c.getColumnIndexOrThrow("card_no")));
			card.setUserType(c.getString(c.getColumnIndexOrThrow("user_type")));
			card.setUserSubType(c.getString(c.getColumnIndexOrThrow("user_sub_type")));
			card.setRank(c.getString(c.getColumnIndexOrThrow("rank")));
			card.setCrmType(c.getString(c.getColumnIndexOrThrow("crm_type")));
			card.setCrmRoleDesc(c.getString(c.getColumnIndexOrThrow("crm_role_desc")));
			card.setIcbcUserName(c.getString(c.getColumnIndexOrThrow("icbc_user_name")));
			card.setCustRealName(c.getString(c.getColumnIndexOrThrow("cust_real_name")));
			card.setStruName(c.getString(c.getColumnIndexOrThrow("stru_name")));
			card.setOfficePhone(c.getString(c.getColumnIndexOrThrow("office_phone")));
			card.setStarLevel(c.getString(c.getColumnIndexOrThrow("star_level")));
			card.setStatus(c.getString(c.getColumnIndexOrThrow("status")));
			card.setRemark(c.getString(c.getColumnIndexOrThrow("remark")));
			card.setExt1(c.getString(c.getColumnIndexOrThrow("ext1")));
			card.setExt2(c.getString(c.getColumnIndexOrThrow("ext2")));
			card.setExt3(c.getString(c.getColumnIndexOrThrow("ext3")));
			card.setExt4(c.getString(c.getColumnIndexOrThrow("ext4")));
			// The four time fields are stored as longs and all other fields as text.
			card.setCreateTime(c.getLong(c.getColumnIndexOrThrow("create_time")));
			card.setUpdateTime(c.getLong(c.getColumnIndexOrThrow("update_time")));
			card.setExpireTime(c.getLong(c.getColumnIndexOrThrow("expire_time")));
			card.setLastLogin(c.getLong(c.getColumnIndexOrThrow("last_login")));
			return card;
		} finally {
			c.close();
		}
	}

	public void insert(UserCard card) {
		// CONFLICT_REPLACE deletes a row that clashes on a unique constraint before inserting, so
		// storing a known id overwrites all its columns rather than merging them.
		db.insertWithOnConflict("user_card", null, values(card), android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void update(UserCard card) {
		// This is the same write as insert, so fields left null on the card overwrite the stored
		// values with null.
		insert(card);
	}

	private ContentValues values(UserCard card) {
		ContentValues v = new ContentValues();
		// Column order here does not matter, because find matches columns by name.
		v.put("user_id", card.getUserId());
		v.put("icbc_user_id", card.getIcbcUserId());
		v.put("card_no", card.getCardNo());
		v.put("user_type", card.getUserType());
		v.put("user_sub_type", card.getUserSubType());
		v.put("rank", card.getRank());
		v.put("crm_type", card.getCrmType());
		v.put("crm_role_desc", card.getCrmRoleDesc());
		v.put("icbc_user_name", card.getIcbcUserName());
		v.put("cust_real_name", card.getCustRealName());
		v.put("stru_name", card.getStruName());
		v.put("office_phone", card.getOfficePhone());
		v.put("star_level", card.getStarLevel());
		v.put("status", card.getStatus());
		v.put("remark", card.getRemark());
		v.put("ext1", card.getExt1());
		v.put("ext2", card.getExt2());
		v.put("ext3", card.getExt3());
		v.put("ext4", card.getExt4());
		v.put("create_time", card.getCreateTime());
		v.put("update_time", card.getUpdateTime());
		v.put("expire_time", card.getExpireTime());
		v.put("last_login", card.getLastLogin());
		return v;
	}
}
