/*
 * Checks the byte-level pieces the card code relies on. APDU packages are split into commands,
 * each with its accepted status words. Responses are split into data and a status word. BER-TLV
 * replies are parsed into tags, reader TLV streams are filtered by accepted tags, and CCID frames
 * are built and measured. Hex helpers turn the test strings into bytes and back.
 */
package com.icbc.mpay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cylalix.usbsdk.util.CCID;
import com.cylalix.usbsdk.util.Utils;
import com.cylalix.utils.tlv.libs.TLV;
import com.cylalix.utils.tlv.libs.TLVParser;
import com.icbc.mpay.iccard.APDUPackage;
import com.icbc.mpay.iccard.CommandAPDU;
import com.icbc.mpay.iccard.DataService;
import com.icbc.mpay.iccard.ResponseAPDU;
import com.icbc.mpay.util.CommonMethods;

import java.util.List;

import org.junit.Test;

/** Byte rules the card jobs rest on: APDU packages, status words, BER-TLV, reader TLV and CCID frames. */
public class ApduRulesTest {

	/**
	 * Turns a hex string into bytes. The helper test shows it gives null for an odd length or a
	 * non-hex string.
	 */
	private static byte[] b(String hex) {
		return CommonMethods.str2Bcd(hex);
	}

	@Test
	public void packageSplitsIntoCommandsWithTheirStatusWords() {
		// Each entry in a package is a two-byte length, that many command bytes, a one-byte count
		// and that many two-byte status words. The SELECT entry, for example, is 000D, 13 command
		// bytes, 04, and then 9000, 6167, 6117 and 6179.
		APDUPackage p = new APDUPackage();
		// the sample package of TSMService.testTransmit: warm reset marker, SELECT ISD, INITIALIZE UPDATE
		assertTrue(p.unPack(b("0002FFFF019000000D00A4040008A000000003000000049000616761176179000D8050000008F5D92F768CDB9DE8019000")));
		List<?> list = p.getApduList();
		assertEquals(3, list.size());
		CommandAPDU select = (CommandAPDU) list.get(1);
		assertEquals("00A4040008A000000003000000", CommonMethods.bytesToHexString(select.getBuffer()));
		assertTrue(select.containsRespCode("6117"));
		assertFalse(select.containsRespCode("6A82"));
		assertEquals(0x50, ((CommandAPDU) list.get(2)).getByte(1));
		// length past the end, a missing status-word count, trailing bytes
		assertFalse(p.unPack(b("000D00A40400")));
		assertFalse(p.unPack(b("000280CA")));
		assertFalse(p.unPack(b("000280CA01900000")));
		assertFalse(p.unPack(null));
	}

	@Test
	public void commandWithoutListedCodesAcceptsOnly9000() {
		// With no codes added, only 9000 is accepted. Adding a code replaces that default rather
		// than adding to it.
		CommandAPDU c = new CommandAPDU(b("80CA9F7900"));
		assertTrue(c.containsRespCode("9000"));
		assertFalse(c.containsRespCode("6310"));
		c.AddRespCode("6310");
		assertTrue(c.containsRespCode("6310"));
		assertFalse(c.containsRespCode("9000"));
	}

	@Test
	public void responseStatusWordAndData() {
		// The last two bytes form the status word and the rest is data. A null buffer or one of a
		// single byte gives status word 0, and a null buffer gives empty data.
		ResponseAPDU r = new ResponseAPDU(b("9F7906000000010000" + "9000"));
		assertEquals(0x9000, r.sw());
		assertEquals(0x9F, r.getByte(0));
		assertEquals("9F7906000000010000", CommonMethods.bytesToHexString(r.data()));
		assertEquals(0x6A82, new ResponseAPDU(b("6A82")).sw());
		assertEquals(0, new ResponseAPDU(null).sw());
		assertEquals(0, new ResponseAPDU(b("90")).sw());
		assertEquals(0, new ResponseAPDU(null).data().length);
	}

	@Test
	public void berTlvTagsLengthsAndTemplates() {
		DataService d = new DataService();
		// 6F { 84 AID, A5 { 50 label, 9F38 PDOL, BF0C { 9F4D } } } with a two-byte length form (81) for 9F4E
		String fci = "6F26" + "8408A000000003000000" + "A51A" + "5004504F4243" + "9F3803" + "9F6604"
				+ "BF0C0B" + "9F4D020B0A" + "9F4E8102AB12";
		byte[] buf = b(fci + "9000");
		// The length passed is buf.length - 2, so the trailing 9000 is not parsed as a tag. Nested
		// templates such as A5 and BF0C are descended into, and 9F38 keeps its raw value 9F6604.
		d.parseTLV(buf, buf.length - 2, DataService.CMD_SELECT, true, true);
		assertEquals("A000000003000000", CommonMethods.bytesToHexString(d.getTagValue(0x84)));
		assertEquals("9F6604", CommonMethods.bytesToHexString(d.getTagValue(0x9F38)));
		assertEquals("0B0A", CommonMethods.bytesToHexString(d.getTagValue(0x9F4D)));
		assertEquals("AB12", CommonMethods.bytesToHexString(d.getTagValue(0x9F4E)));
		assertNull(d.getTagValue(0x88));
		// without recursion only the outer template is kept; reset clears earlier tags
		d.parseTLV(buf, buf.length - 2, DataService.CMD_SELECT, true, false);
		assertNull(d.getTagValue(0x84));
		// a length running past the end stops the parse without failing
		d.parseTLV(b("5A0862220212"), 6, DataService.CMD_READ_RECORD, true, true);
		assertNull(d.getTagValue(0x5A));
	}

	@Test
	public void readerInfoTlvKeepsAcceptedTagsAndRefusesBadLengths() {
		// Only tags 1 and 2 are accepted, so tag 09 and its two bytes are skipped. A declared
		// length of 5 with one byte left gives null for the whole stream.
		TLVParser p = new TLVParser(new byte[] { 1, 2 });
		TLV[] tlvs = p.getTLVs(b("0902AAAA" + "0103414243" + "020101"));
		assertEquals(2, tlvs.length);
		assertArrayEquals(b("414243"), tlvs[0].getData());
		assertNull(p.getTLVs(b("0105AA")));
	}

	@Test
	public void ccidXfrBlockFrameAndReplyLength() {
		// The 10-byte header starts with the XfrBlock type 6F and the length 05 000000, least
		// significant byte first, followed by the five command bytes.
		byte[] frame = CCID.fillCmd(b("00A4040000"), 5);
		assertEquals(15, frame.length);
		assertEquals("6F05000000", Utils.bytesToHexString(frame, 5));
		assertEquals("00A4040000", Utils.bytesToHexStringByIndex(frame, 10, 5));
		// The length bytes 02 01 00 00 are read least significant first, giving 0x0102. The
		// package count rounds up, so 65 bytes in 64-byte packets needs 2.
		assertEquals(0x0102, Utils.getRealDataLength(b("80020100000001000000")));
		assertEquals((byte) 0x72, CCID.CANCEL_CMD[0]);
		assertEquals(2, Utils.getPackageNum(65, 64));
		assertEquals(1, Utils.getPackageNum(64, 64));
	}

	@Test
	public void hexHelpers() {
		assertNull(CommonMethods.str2Bcd("ABC"));
		assertNull(CommonMethods.str2Bcd("RESET"));
		// Pads the hex to two digits. byteToInt reads bytes big-endian, and bytesToHexString
		// writes uppercase.
		assertEquals("0B", CommonMethods.intToHexString(11, 2));
		assertEquals(0x9F79, CommonMethods.byteToInt(b("9F79")));
		assertEquals("00FF", CommonMethods.bytesToHexString(b("00ff")));
	}
}
