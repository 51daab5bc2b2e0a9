/*
 * Round-trips config, menu, bank-message, QR-code and advert rows through the DAOs under
 * Robolectric. Before each test, the DatabaseHelper singleton is cleared by reflection so that the
 * next DAO call builds a new helper. One test plants a version-3 database to check that the
 * upgrade path still lets adverts be saved and read.
 */
package com.icbc.database;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import com.icbc.application.ICBCApplication;
import com.icbc.pojo.AdvEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// 各DAO经由 assets/sqllite 中的建库脚本存取数据
@RunWith(RobolectricTestRunner.class)
public class DaoStorageTest {

	@Before
	public void freshHelper() throws Exception {
		// The instance field is made accessible and set to null; without this, a helper from an
		// earlier test would carry over.
		Field f = DatabaseHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void configAndMenuStore() {
		ConfigDao config = new ConfigDao();
		// A key that was never set reads as the empty string, not null.
		assertEquals("", config.getConfig("MAIN_URL"));
		config.setConfig("MAIN_URL", "http://a");
		config.setConfig("MAIN_URL", "http://b");
		config.setConfig("MAIN_URL", null);
		assertEquals("http://b", config.getConfig("MAIN_URL"));
		// An unset boolean flag reads as false.
		assertFalse(config.getBooleanConfig("FIRST_LAUNCH_APP_FLAG"));
		config.setBooleanConfig("FIRST_LAUNCH_APP_FLAG", true);
		assertTrue(config.getBooleanConfig("FIRST_LAUNCH_APP_FLAG"));

		MenuDao menus = new MenuDao();
		// An unknown customer gives a pair of empty strings.
		assertArrayEquals(new String[] { "", "" }, menus.getMenu("cis1"));
		menus.saveMenu("cis1", "{\"common\":[]}");
		// saveMenu returns the stored pair, which getMenu must give back; element 1 holds the
		// latest JSON, so the second save replaces the first.
		String[] saved = menus.saveMenu("cis1", "{\"common\":[1]}");
		assertArrayEquals(saved, menus.getMenu("cis1"));
		assertEquals("{\"common\":[1]}", saved[1]);
	}

	@Test
	public void bankMessagesPageAndFlag() {
		BankMessageDao dao = new BankMessageDao();
		dao.insertMessage("m1", "first", "1", "20240101100000");
		dao.insertMessage("m2", "second", "1", "20240102100000");
		dao.insertMessage("m3", "third", "2", "20240103100000");
		assertEquals(3, dao.countMessages());
		// An empty start id fetches the newest rows first, two per page, so m3 and then m2.
		ArrayList<HashMap<String, String>> page = dao.queryMessages("", 2);
		assertEquals("m3", page.get(0).get("BankMessageId"));
		// The stored stamp comes back split into date and time on two lines: 20240103100000 gives
		// "2024-01-03\n10:00:00".
		assertEquals("2024-01-03\n10:00:00", page.get(0).get("BankMessageDate"));
		// Newly inserted messages carry read flag "0".
		assertEquals("0", page.get(0).get("BankMessageReadFlag"));
		// Passing the last row's Id continues after it, leaving only m1.
		ArrayList<HashMap<String, String>> next = dao.queryMessages(page.get(1).get("Id"), 2);
		assertEquals(1, next.size());
		assertEquals("first", next.get(0).get("BankMessageInfo"));
		dao.updateReadFlag(next.get(0).get("Id"), "1");
		// Index 2 of the newest-first list is m1, which is now marked read.
		assertEquals("1", dao.queryMessages("", 5).get(2).get("BankMessageReadFlag"));
		dao.deleteMessage(next.get(0).get("Id"));
		assertEquals(2, dao.countMessages());
		dao.deleteAll();
		assertEquals(0, dao.countMessages());
	}

	@Test
	public void qrCodesByDateRange() {
		QRCodeDao dao = new QRCodeDao();
		dao.insertQRCode("a", "2024-01-05", "info-a");
		dao.insertQRCode("b", "2024-02-05", "info-b");
		// Only "a" falls between 2024-01-01 and 2024-01-31; "b" on 2024-02-05 is left out.
		ArrayList<HashMap<String, String>> list = dao.queryQRCodes("2024-01-01", "2024-01-31");
		assertEquals(1, list.size());
		assertEquals("2024-01-05", list.get(0).get("Date"));
		// Over the whole year both rows match, and "b" comes first.
		assertEquals("info-b", dao.queryQRCodes("2024-01-01", "2024-12-31").get(0).get("QRCodeInfo"));
	}

	@Test
	public void advertsLoadingAndMenu() {
		AdvDb db = new AdvDb();
		assertNull(db.getLoadingAdv());
		db.saveLoadingAdv(adv("L1", "0", "0000"));
		db.saveLoadingAdv(adv("L2", "4", "0000"));
		// With L1 (kind 0) and L2 (kind 4) both saved, the loading advert returned is L2.
		assertEquals("L2", db.getLoadingAdv().getADV_ID());
		assertEquals("/files/L2.png", db.findAdv("L2", "4").getADV_LOCALPICPATH());
		db.clearLoadingAdv();
		assertNull(db.getLoadingAdv());

		db.saveMenuAdv(adv("M1", "1", "0000"));
		db.saveMenuAdv(adv("M2", "1", "0200"));
		db.saveMenuAdv(adv("M3", "1", "0300"));
		AdvEntity m1 = db.findAdv("M1", "1");
		m1.setADV_URL("http://changed");
		// Saving M1 again after changing its URL updates it in place, so there are still three
		// menu adverts.
		db.saveMenuAdv(m1);
		assertEquals(3, db.getMenuAdvs().size());
		// Area 0200 matches M1 (0000) and M2 (0200) but not M3 (0300).
		assertEquals(2, db.queryAdvs("1", "0200").size());
		// Flagging M1 hides it from queryAdvs, leaving M2; saving M1 again brings it back with the
		// changed URL kept.
		db.updateAdvFlag("M1", "1");
		ArrayList<AdvEntity> shown = new ArrayList<AdvEntity>(db.queryAdvs("1", "0200"));
		assertEquals(1, shown.size());
		assertEquals("M2", shown.get(0).getADV_ID());
		db.saveMenuAdv(db.findAdv("M1", "1"));
		assertEquals(2, db.queryAdvs("1", "0200").size());
		assertEquals("http://changed", db.findAdv("M1", "1").getADV_URL());
	}

	@Test
	public void upgradeFromVersion3AddsAdvertTable() throws Exception {
		// Plants a version-3 database that holds only User_Config; the next AdvDb use must upgrade
		// it so that a menu advert can be saved and read.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ICBCApplication.getInstance().getDatabasePath("icbcmobilebank.db"), null);
		old.execSQL("CREATE TABLE User_Config (Key TEXT PRIMARY KEY, Value TEXT)");
		old.setVersion(3);
		old.close();
		new AdvDb().saveMenuAdv(adv("M1", "3", "0000"));
		assertEquals(1, new AdvDb().getMenuAdvs().size());
	}

	private static AdvEntity adv(String id, String kind, String area) {
		// The picture name and local path come from the id, so M1 gives "M1.png" and
		// "/files/M1.png".
		return new AdvEntity("", id, kind, "desc", "1", id + ".png", "/files/" + id + ".png", area, "0", "http://u/" + id, "20240101", "20991231");
	}
}
