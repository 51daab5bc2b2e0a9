/*
 * Runs each DAO call inside one SQLite transaction while holding a static lock, so calls from
 * every subclass and instance run one at a time across threads. openDatabase fetches the database
 * from DatabaseHelper and begins the transaction. releaseLock ends the transaction, which commits
 * only if markSuccess ran, and then unlocks.
 */
package com.icbc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.icbc.util.AppLogger;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the DAOs: one global lock and one transaction per DAO call
 * (acquireLock, openDatabase, work, markSuccess or markFailure, releaseLock in finally).
 */
public abstract class DaoBase<T> {

	/**
	 * Reentrant, so a thread that already holds it can lock again, but each lock needs its own
	 * releaseLock before other threads get in.
	 */
	private static final ReentrantLock lock = new ReentrantLock();
	protected SQLiteDatabase db;

	protected void acquireLock() {
		lock.lock();
	}

	protected void openDatabase() {
		try {
			db = DatabaseHelper.getDatabase();
			db.beginTransaction();
		} catch (Exception e) {
			// After a failed open db stays null, so releaseLock skips endTransaction and only
			// unlocks.
			db = null;
			AppLogger.logError("db-error", e);
		}
	}

	protected void markSuccess() {
		db.setTransactionSuccessful();
	}

	// 未标记成功的事务在 releaseLock 时回滚
	protected void markFailure() {
		AppLogger.log("db-error", "transaction rolled back");
	}

	protected void releaseLock() {
		try {
			if (db != null && db.inTransaction())
				db.endTransaction();
		} finally {
			// Unlocking in finally frees the lock even when endTransaction throws.
			lock.unlock();
		}
	}

	protected Cursor rawQuery(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	protected Cursor query(String table, String[] columns, String selection, String[] args) {
		return query(table, columns, selection, args, null);
	}

	protected Cursor query(String table, String[] columns, String selection, String[] args, String orderBy) {
		return db.query(table, columns, selection, args, null, null, orderBy);
	}

	// 第一行第一列的值，无记录时为 null
	protected Object queryValue(Class<?> type, String table, String[] columns, String selection, String[] args) {
		Cursor c = query(table, columns, selection, args);
		try {
			// The cell is read as text, so type must accept a String or cast throws
			// ClassCastException.
			return c.moveToFirst() ? type.cast(c.getString(0)) : null;
		} finally {
			c.close();
		}
	}

	protected int delete(String table, String where, String[] args) {
		return db.delete(table, where, args);
	}

	protected long insert(String table, ContentValues values) {
		return db.insert(table, null, values);
	}

	protected void execSQL(String sql) {
		db.execSQL(sql);
	}
}
