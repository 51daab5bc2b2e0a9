/*
 * Checks DeviceInfo's namespaced key-value store, its helpers for paths relative to the app's
 * files directory, and a few code, date and URL rules, each on Robolectric's fresh app storage.
 */
package com.icbc.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	// 同 QRCodeDetailMoreActivity.SelectDateType
	enum SelectDateType {
		Today, ThisMonth
	}

	@Test
	public void keyValueStoreKeepsNamespacesApart() {
		// A key never saved reads back as an empty string, not null.
		assertEquals("", DeviceInfo.getValue("TestServerIP"));
		DeviceInfo.saveValue("TestServerIP", "[\"a|b|c\"]");
		// The same key in the menuclickdata namespace must not overwrite the default-namespace
		// value saved above.
		DeviceInfo.putValue("menuclickdata", "TestServerIP", "true");
		assertEquals("[\"a|b|c\"]", DeviceInfo.getValue("TestServerIP"));
		assertEquals("true", DeviceInfo.getValue("menuclickdata", "TestServerIP"));
		assertEquals("", DeviceInfo.getValue("menuclickdata", "other"));
		// The device id is the same on repeated calls.
		assertEquals(DeviceInfo.getDeviceId(), DeviceInfo.getDeviceId());
	}

	@Test
	public void fileStoreWorksRelativeToFilesDir() throws Exception {
		assertFalse(DeviceInfo.directoryExists("ukeyjar/"));
		DeviceInfo.createDir("ukeyjar/");
		assertTrue(DeviceInfo.directoryExists("ukeyjar/"));
		DeviceInfo.writeFile("ukeyjar/a.jar", "abc".getBytes("UTF-8"));
		assertTrue(DeviceInfo.fileExists("ukeyjar/a.jar"));
		// getFileDir() has to end with a separator, because this check joins it to the relative
		// path by plain concatenation.
		assertTrue(new File(DeviceInfo.getFileDir() + "ukeyjar/a.jar").isFile());
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DeviceInfo.toHex(DeviceInfo.digestFile("ukeyjar/a.jar")));
		// The file's digest equals sha1Hex of the same text "abc", so digestFile hashes the file's
		// content.
		assertEquals(DeviceInfo.sha1Hex("abc"), DeviceInfo.toHex(DeviceInfo.digestFile("ukeyjar/a.jar")));
		assertTrue(DeviceInfo.deleteFile("ukeyjar/a.jar"));
		assertFalse(DeviceInfo.fileExists("ukeyjar/a.jar"));

		DeviceInfo.createDir("temp");
		DeviceInfo.writeFile("temp/share.png", new byte[] { 1 });
		// clearTempState removes the files under temp/, here a one-byte share.png.
		DeviceInfo.clearTempState();
		assertFalse(DeviceInfo.fileExists("temp/share.png"));
	}

	@Test
	public void codesAndDates() {
		// Area codes are left-padded to four digits: 200 becomes 0200.
		assertEquals("0200", DeviceInfo.getAreaCode("200"));
		assertEquals("1", DeviceInfo.getCredTypeCode("护照"));
		// A credential type name it does not know gives an empty code.
		assertEquals("", DeviceInfo.getCredTypeCode("未知"));
		// ThisMonth gives the first day of the current month, as yyyy-MM-01.
		assertTrue(DeviceInfo.getDateText(SelectDateType.ThisMonth).matches("\\d{4}-\\d{2}-01"));
		assertTrue(DeviceInfo.isUrl("https://a.b/c?d=1"));
		// isUrl does not accept an ftp address.
		assertFalse(DeviceInfo.isUrl("ftp://a.b"));
	}
}
