/*
 * Opens the IM SQLite database once per process through a static SQLiteOpenHelper, and gives each
 * store subclass a handle to it in its constructor. AppContext must already hold the application
 * when the first store is made. The first open runs onCreate, which builds every table, and the
 * remaining methods pass their arguments straight to SQLiteDatabase.
 */
package com.icbc.im.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.icbc.im.application.AppContext;

/**
 * Base of the IM stores: one database, shared by all of them. Each chat's messages get their own
 * table chat_message_&lt;id&gt;, made by ChatStore.
 */
public abstract class DatabaseHelper {
	/**
	 * Created once, under the class lock in open; SQLiteOpenHelper hands back the database it
	 * already opened, so later stores receive the same connection.
	 */
	private static OpenHelper helper;
	protected SQLiteDatabase db;

	protected DatabaseHelper() {
		db = open(AppContext.getInstance().getContext());
	}

	/**
	 * Static and synchronized so stores made on different threads at the same time still share one
	 * helper.
	 */
	private static synchronized SQLiteDatabase open(Context context) {
		if (helper == null) {
			helper = new OpenHelper(context);
		}
		return helper.getWritableDatabase();
	}

	/**
	 * count(*) always yields one row, so the result rests on the count: 1 when the table is
	 * present, 0 when not.
	 */
	public boolean tableExists(String table) {
		Cursor c = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?",
				new String[] { table });
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	public Cursor query(String table, String[] columns, String selection, String[] args, String groupBy,
			String having, String orderBy) {
		return db.query(table, columns, selection, args, groupBy, having, orderBy);
	}

	public Cursor rawQuery(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		return db.update(table, values, where, args);
	}

	public int delete(String table, String where, String[] args) {
		return db.delete(table, where, args);
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public void dropTable(String table) {
		// The name goes into the SQL as is, and IF EXISTS makes a missing table a no-op.
		db.execSQL("DROP TABLE IF EXISTS " + table);
	}

	private static class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context) {
			// Version 1 of the file icbc_im.db; SQLiteOpenHelper compares this number with the one
			// stored in the file to choose between onCreate and onUpgrade.
			super(context, "icbc_im.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// chat_list has no primary key, so plain inserts can add rows with the same user_id.
			db.execSQL("CREATE TABLE chat_list (user_id INT64, session_type INTEGER, last_message_id TEXT, "
					+ "last_message_content TEXT, last_message_state INT64, last_message_type INT64, "
					+ "last_message_bussiness TEXT, last_message_time INT64, last_groupMessage_index INTEGER, "
					+ "not_read_count INTEGER, is_top INT64, sort_time INT64)");
			db.execSQL("CREATE TABLE im_contact (user_id INT64, contact_type TEXT, name TEXT, nick_name TEXT, "
					+ "remark TEXT, status INT64, friend_type_info INT64, version INT64, block_flag INT64, "
					+ "update_time INT64, PRIMARY KEY (user_id, contact_type))");
			db.execSQL("CREATE TABLE user_card (user_id INT64 PRIMARY KEY, icbc_user_id TEXT, card_no TEXT, "
					+ "user_type TEXT, user_sub_type TEXT, rank TEXT, crm_type TEXT, crm_role_desc TEXT, "
					+ "icbc_user_name TEXT, cust_real_name TEXT, stru_name TEXT, office_phone TEXT, "
					+ "star_level TEXT, status TEXT, remark TEXT, ext1 TEXT, ext2 TEXT, ext3 TEXT, ext4 TEXT, "
					+ "create_time INT64, update_time INT64, expire_time INT64, last_login INT64)");
			db.execSQL("CREATE TABLE public_account_card (user_id INT64 PRIMARY KEY, name TEXT, "
					+ "introduction TEXT, version INT64, version_code INT64, portrait_id TEXT, flag INT64)");
			db.execSQL("CREATE TABLE menu_entry (user_id INT64, menu_id TEXT, menu_key TEXT, flag TEXT, "
					+ "type TEXT, name TEXT, url TEXT, secret_key TEXT, auth TEXT)");
			db.execSQL("CREATE TABLE menu_item (func_no TEXT PRIMARY KEY, channel TEXT, func_url_ip_port TEXT, "
					+ "switch TEXT, force_check TEXT, menu_type TEXT, type TEXT, url TEXT, func_desc TEXT, "
					+ "level TEXT, channel_id TEXT, version_no TEXT)");
			db.execSQL("CREATE TABLE im_preference (name TEXT, code TEXT, remark TEXT, PRIMARY KEY (name, code))");
			// The mobile key is what lets ContactRepository replace rows by number.
			db.execSQL("CREATE TABLE sync_contact (mobile INT64 PRIMARY KEY, user_id INT64, name TEXT, "
					+ "registered INTEGER, local INTEGER, im_service_open INTEGER)");
			// id INTEGER PRIMARY KEY is the rowid, so the value insert returns is this id.
			db.execSQL("CREATE TABLE phone_contact (id INTEGER PRIMARY KEY, type INTEGER, user_id INT64, "
					+ "name TEXT, message TEXT, phone_number TEXT, source INTEGER, sync_status INTEGER, last_time INT64)");
			db.execSQL("CREATE TABLE group_info (group_id INT64 PRIMARY KEY, title TEXT, name TEXT, "
					+ "creator_id INT64, max_member INT64, member_count INT64, flag INT64, version INT64)");
			db.execSQL("CREATE TABLE group_member (group_id INT64, user_id INT64, nick_name TEXT, "
					+ "info_type INT64, PRIMARY KEY (group_id, user_id))");
		}

		/**
		 * Empty, so raising the version past 1 would leave the existing tables untouched.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
