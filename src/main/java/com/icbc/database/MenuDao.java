/*
 * Caches one menu string per cisNum key in User_MenuStorage along with its save time. Both methods
 * append the same fixed suffix to the key, so rows stored under any other key form are never read
 * here.
 */
package com.icbc.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MenuDao extends DaoBase<Void> {
	
	// 获得时间戳
	private static String getTimestamp() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(new Date());
	}

	public String[] getMenu(String cisNum) {
		cisNum = cisNum + "_NEW_201410";
		String timeStamp = "";
		String menuInfo = "";
		acquireLock();
		openDatabase();

		try {
			Cursor c = query("User_MenuStorage", new String[] { "TimeStamp", "MenuInfo" }, "CISNum=?", new String[] { cisNum });

			// Values are returned only when exactly one row matches; otherwise, or on failure,
			// both array elements are "".
			if (c.getCount() == 1) {
				c.moveToFirst();
				timeStamp = c.getString(0);
				menuInfo = c.getString(1);
			}
			c.close();

			markSuccess();
		} catch (Exception e) {
			markFailure();
		} finally {
			releaseLock();
		}
		
		return new String[]{timeStamp, menuInfo};
	}

	public String[] saveMenu(String cisNum, String menuInfo) {
		cisNum = cisNum + "_NEW_201410";
		String timeStamp = getTimestamp();
		
		ContentValues values = new ContentValues();
		values.put("CISNum", cisNum);
		values.put("TimeStamp", timeStamp);
		values.put("MenuInfo", menuInfo);
		acquireLock();
		openDatabase();

		try {
			// Delete then insert keeps one row per key; the returned pair echoes what was meant to
			// be written, even when the write failed.
			delete("User_MenuStorage", "CISNum=?", new String[] { cisNum });
			insert("User_MenuStorage", values);
			
			markSuccess();
		} catch (Exception e) {
			markFailure();
		} finally {
			releaseLock();
		}
		
		return new String[]{timeStamp, menuInfo};
	}
}
