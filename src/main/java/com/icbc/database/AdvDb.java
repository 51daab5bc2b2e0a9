/*
 * Stores adverts in one table through DaoBase. Every read and write takes the lock, opens the
 * database, marks success or failure and releases the lock in finally. Errors are therefore
 * swallowed, and reads return whatever list was built. Saving is delete-then-insert: the loading
 * advert is replaced as a whole group, and a menu advert by its id and kind.
 */
package com.icbc.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.icbc.pojo.AdvEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adverts in User_AdvInfo: one loading advert (kind "0" or "4") and the main-menu adverts (kinds
 * "1" and "3"). ADV_FLAG "1" marks a menu advert the server no longer lists.
 */
public class AdvDb extends DaoBase<Void> {

	private static final String TABLE = "User_AdvInfo";
	/**
	 * LOADING serves both as a read filter and as the delete condition, so saving a loading advert
	 * first removes rows of both kinds 0 and 4.
	 */
	private static final String LOADING = "ADV_KIND IN ('0','4')";
	// 有效期内：起止日期（去掉“-”为 yyyyMMdd）含今天
	private static final String CURRENT = " AND replace(ADV_BEGINDATE,'-','')<=? AND replace(ADV_ENDDATE,'-','')>=?";
	/**
	 * Order matters: select reads columns by index 0 to 11 in this order, and save writes into
	 * COLUMNS[1..11], skipping ID.
	 */
	private static final String[] COLUMNS = { "ID", "ADV_ID", "ADV_KIND", "ADV_DESCRIPTION", "ADV_SHOW", "ADV_PICPATH",
			"ADV_LOCALPICPATH", "ADV_AREACODE", "ADV_URLTYPE", "ADV_URL", "ADV_BEGINDATE", "ADV_ENDDATE" };

	// 当前地区及全国（0000）的有效广告
	public List<AdvEntity> queryAdvs(String kind, String areaCode) {
		// Rows flagged "1" are excluded. Only the given area and the nationwide code 0000 are
		// kept, and the two today() values fill the date checks in CURRENT.
		return select("ADV_KIND=? AND ADV_FLAG<>'1' AND ADV_AREACODE IN (?,'0000')" + CURRENT, new String[] { kind, areaCode, today(), today() });
	}

	public AdvEntity getLoadingAdv() {
		ArrayList<AdvEntity> list = select(LOADING + CURRENT, new String[] { today(), today() });
		// Rows come back in ID order, so the lowest ID wins when several are current. The result
		// is null when none is.
		return list.isEmpty() ? null : list.get(0);
	}

	public void saveLoadingAdv(AdvEntity adv) {
		save(LOADING, null, adv);
	}

	public void clearLoadingAdv() {
		// Passing null deletes the whole group without inserting anything.
		save(LOADING, null, null);
	}

	public AdvEntity findAdv(String id, String kind) {
		ArrayList<AdvEntity> list = select("ADV_ID=? AND ADV_KIND=?", new String[] { id, kind });
		return list.isEmpty() ? null : list.get(0);
	}

	public void saveMenuAdv(AdvEntity adv) {
		// Deleting by id and kind first keeps at most one row per pair and resets its flag to "0".
		save("ADV_ID=? AND ADV_KIND=?", new String[] { adv.getADV_ID(), adv.getADV_KIND() }, adv);
	}

	public ArrayList<AdvEntity> getMenuAdvs() {
		// Returns every menu advert regardless of flag, area or dates.
		return select("ADV_KIND IN ('1','3')", null);
	}

	public void updateAdvFlag(String id, String flag) {
		ContentValues values = new ContentValues();
		values.put("ADV_FLAG", flag);
		acquireLock();
		openDatabase();
		try {
			// Only menu kinds are touched, so a loading advert with the same id keeps its flag.
			db.update(TABLE, values, "ADV_ID=? AND ADV_KIND IN ('1','3')", new String[] { id });
			markSuccess();
		} catch (Exception e) {
			markFailure();
		} finally {
			releaseLock();
		}
	}

	private static String today() {
		// The yyyyMMdd form matches stored dates once their dashes are stripped.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	private ArrayList<AdvEntity> select(String where, String[] args) {
		ArrayList<AdvEntity> list = new ArrayList<AdvEntity>();
		acquireLock();
		openDatabase();
		try {
			// Columns are read by position, so COLUMNS and the AdvEntity argument order must stay
			// aligned.
			Cursor c = query(TABLE, COLUMNS, where, args, "ID");
			while (c.moveToNext()) {
				list.add(new AdvEntity(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
						c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10),
						c.getString(11)));
			}
			// If a row read throws, close is skipped and the rows read so far are still returned.
			c.close();
			markSuccess();
		} catch (Exception e) {
			markFailure();
		} finally {
			releaseLock();
		}
		return list;
	}

	// 删除 where 所选记录，再写入 adv（为 null 时只删除）；写入的广告标志为 "0"
	private void save(String where, String[] args, AdvEntity adv) {
		acquireLock();
		openDatabase();
		try {
			// The delete runs even when adv is null, which is how clearLoadingAdv works.
			delete(TABLE, where, args);
			if (adv != null) {
				ContentValues values = new ContentValues();
				String[] fields = { adv.getADV_ID(), adv.getADV_KIND(), adv.getADV_DESCRIPTION(), adv.getADV_SHOW(),
						adv.getADV_PICPATH(), adv.getADV_LOCALPICPATH(), adv.getADV_AREACODE(), adv.getADV_URLTYPE(),
						adv.getADV_URL(), adv.getADV_BEGINDATE(), adv.getADV_ENDDATE() };
				// The i + 1 skips ID, so fields[0] goes to ADV_ID and fields[10] to ADV_ENDDATE.
				for (int i = 0; i < fields.length; i++)
					values.put(COLUMNS[i + 1], fields[i]);
				// Every saved advert starts with flag "0".
				values.put("ADV_FLAG", "0");
				insert(TABLE, values);
			}
			markSuccess();
		} catch (Exception e) {
			markFailure();
		} finally {
			releaseLock();
		}
	}
}
