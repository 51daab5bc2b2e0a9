/*
 * Queries the SMS inbox with the monitor's fixed columns and filter and sends the newest body to
 * the observer's handler as what 0.
 */
package com.icbc.service;

import android.database.Cursor;

import com.icbc.util.AppLogger;

/**
 * 读取最新一条来自银行号码的未读短信，交给页面的Handler
 */
class SmsReadTask implements Runnable {

	final SmsObserver observer;

	SmsReadTask(SmsObserver observer) {
		this.observer = observer;
	}

	@Override
	public void run() {
		try {
			Cursor cursor = observer.owner.activity.getContentResolver().query(SmsMonitor.inboxUri, SmsMonitor.smsColumns,
					SmsMonitor.selectionClause, SmsMonitor.selectionArgs, "_id desc");
			// query may return null, and then nothing is sent.
			if (cursor == null)
				return;
			try {
				if (cursor.moveToFirst())
					observer.handler.obtainMessage(0, cursor.getString(cursor.getColumnIndex("body"))).sendToTarget();
			} finally {
				// The cursor is closed even when reading the body throws.
				cursor.close();
			}
		} catch (Exception e) {
			AppLogger.logError((Object) e);
		}
	}
}
