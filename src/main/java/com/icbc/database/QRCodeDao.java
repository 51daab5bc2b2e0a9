/*
 * Saves QR code records (name, date, info) in User_QRCodeDetail and lists them for an inclusive
 * date range. The table holds dates as yyyyMMdd text while callers use yyyy-MM-dd; insertQRCode
 * converts with toDisplayDate and queryQRCodes converts back with toDbDate.
 */
package com.icbc.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class QRCodeDao extends DaoBase<Void> {
	
	// 获得数据库日期
	private static String toDisplayDate(String displayTime) {
		String dbTime = displayTime;
		
		// Turns yyyy-MM-dd into yyyyMMdd; input that fails to parse is returned as given.
		try {
			SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd");
	        Date dateObj = displayFormat.parse(dbTime);
	        SimpleDateFormat dbFormat = new SimpleDateFormat("yyyyMMdd");
	        dbTime = dbFormat.format(dateObj);
		} catch (Exception e) {
		}
		
		return dbTime;
	}
	
	// 获得界面显示日期
	private static String toDbDate(String dbTime) {
		String displayTime = dbTime;
		
		// Turns yyyyMMdd into yyyy-MM-dd, falling back to the input on parse failure.
		try {
			SimpleDateFormat dbFormat = new SimpleDateFormat("yyyyMMdd");
	        Date dateObj = dbFormat.parse(dbTime);
	        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd");
	        displayTime = displayFormat.format(dateObj);
		} catch (Exception e) {
		}
		
		return displayTime;
	}
	
	// 查询二维码信息
	public ArrayList<HashMap<String, String>> queryQRCodes(String start, String end) {
		ArrayList<HashMap<String, String>> mqrCodeList = new ArrayList<HashMap<String, String>>();
		// Dashes are stripped so the bounds match the stored yyyyMMdd text; equal-length digit
		// strings compare in date order, which makes the string range test work.
		start = start.replaceAll("-", "");
		end = end.replaceAll("-", "");
		acquireLock();
		openDatabase();
		
		try {
			// Both bounds are inclusive and rows come back highest Id first; a row that fails to
			// convert is skipped.
			Cursor c = query("User_QRCodeDetail", new String[] { "Name", "Date", "QRCodeInfo" },
					"Date<=? AND Date >=?", new String[] { end, start }, "Id desc");
			
			while (c.moveToNext()) {
				try {
					HashMap<String, String> qrCodeInfo = new HashMap<String, String>();
					qrCodeInfo.put("Name", c.getString(0));
					qrCodeInfo.put("Date", toDbDate(c.getString(1)));
					qrCodeInfo.put("QRCodeInfo", c.getString(2));
					mqrCodeList.add(qrCodeInfo);
				} catch (Exception e) {
				}
			}
			
			c.close();

			markSuccess();
		} catch (Exception e) {
			markFailure();
		} finally {
			releaseLock();
		}
		
		return mqrCodeList;
	}
	
	// 存储二维码信息
	public void insertQRCode(String name, String date, String info) {
		date = toDisplayDate(date);
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("Name", name);
		initialValues.put("Date", date);
		initialValues.put("QRCodeInfo", info);
		acquireLock();
		openDatabase();

		try {
			insert("User_QRCodeDetail", initialValues);

			markSuccess();
		} catch (Exception e) {
			markFailure();
		} finally {
			releaseLock();
		}
	}
}
