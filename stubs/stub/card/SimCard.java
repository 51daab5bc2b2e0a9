/*
 * Simulates a chip card as an APDU interpreter. transmit checks the header and Lc, then passes
 * each command to a handler chosen by its INS byte. The handlers read and change the session
 * state: the selected application, terminal data from GET PROCESSING OPTIONS, the last ARQC, and
 * the issuer and card-manager authentication flags. SELECT and reset clear that state, so GENERATE
 * AC needs an earlier GPO, and PUT DATA needs an approving second GENERATE AC within the same
 * selection.
 */
package stub.card;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the chip card behind every reader stand-in (SD card, NFC, Bluetooth, USB, audio):
 * a PBOC e-cash application (balance 9F79, limits 9F77/9F78/9F6D, transaction log, GENERATE AC with
 * issuer authentication, PUT DATA issuer scripts under MAC) and a GlobalPlatform card manager
 * (INITIALIZE UPDATE / EXTERNAL AUTHENTICATE, GET STATUS, INSTALL, LOAD, DELETE). Cryptograms are
 * HMAC-SHA1 under one key shared with the issuer and TSM stand-ins ({@link #mac}).
 */
public class SimCard {
	public static final String ISD = "A000000003000000";
	public static final String PBOC = "A0000003330101010001020000000001";
	public static final String CSN = "5A0000000000A001";
	public static final String PAN = "6222021234567890123";
	static final String ATR = "3B8F8001804F0CA000000306030001000000006A";
	static final String CDOL1 = "9F02069F03069F1A0295055F2A029A039C019F3704";
	static final String CDOL2 = "8A02910A95059F3704";
	static final String PDOL = "9F66049F02069F03069F1A025F2A029A039F21039C019F3704";
	static final String LOG_FORMAT = "9A039F21039F02069F03069F1A025F2A029F4E149C019F3602";
	private static final byte[] KEY = "stub-card-issuer".getBytes();
	private static SimCard current = new SimCard();

	public long balance = 10000, balanceLimit = 100000, singleLimit = 50000, resetThreshold = 0;
	public final Map<String, byte[]> apps = new LinkedHashMap<String, byte[]>();
	final List<byte[]> log = new ArrayList<byte[]>();
	private int atc = 0x10;
	// session state, cleared by SELECT and reset
	private String selected;
	private Map<Integer, byte[]> terminal = new HashMap<Integer, byte[]>();
	private byte[] arqc, hostChallenge, cardChallenge;
	private boolean issuerAuth, gpAuth;

	public SimCard() {
		apps.put(PBOC, new byte[] { 0x0F, 0x00 });
		addLog("240105", "101010", 2000, 0x00, "测试商户");
		addLog("240320", "153000", 500, 0x00, "便利店");
	}

	public static synchronized SimCard get() {
		return current;
	}

	/** A fresh card in every reader. */
	public static synchronized SimCard insertNew() {
		return current = new SimCard();
	}

	public String atr() {
		return ATR;
	}

	public synchronized void reset() {
		selected = null;
		terminal.clear();
		arqc = null;
		issuerAuth = gpAuth = false;
	}

	public synchronized String transmit(String apdu) {
		return hex(transmit(bytes(apdu)));
	}

	public synchronized byte[] transmit(byte[] c) {
		if (c == null || c.length < 4) {
			return sw(0x6700);
		}
		int lc = c.length > 5 ? c[4] & 0xFF : 0;
		if (c.length > 5 && c.length < 5 + lc) {
			return sw(0x6700);
		}
		byte[] data = Arrays.copyOfRange(c, 5, 5 + lc);
		int p1 = c[2] & 0xFF, p2 = c[3] & 0xFF;
		switch (c[1] & 0xFF) {
		case 0xA4:
			return select(hex(data));
		case 0xB2:
			return readRecord(p1, p2 >> 3);
		case 0xA8:
			return gpo(data);
		case 0xCA:
			return getData((p1 << 8) | p2);
		case 0xAE:
			return generateAc(p1, data);
		case 0xDA:
			return putData((p1 << 8) | p2, Arrays.copyOfRange(c, 0, 4), data);
		case 0x50:
			return initializeUpdate(data);
		case 0x82:
			return externalAuthenticate(data);
		case 0xF2:
			// GET STATUS here ignores P1, P2 and the search data, and lists every entry of apps
			// with its two stored bytes, whereas a GlobalPlatform card filters by the requested
			// kind (issuer domain, applications, load files) and by the search criteria.
			return gpAuth ? status() : sw(0x6982);
		case 0xE6:
			return install(p1, data);
		case 0xE8:
			// LOAD only answers 9000 once the card manager is authenticated; the load file blocks
			// are neither checked nor stored, whereas a GlobalPlatform card keeps them for a later
			// INSTALL.
			return sw(gpAuth ? 0x9000 : 0x6982);
		case 0xE4:
			return delete(data);
		default:
			return sw(0x6D00);
		}
	}

	private byte[] select(String name) {
		reset();
		if ("315041592E5359532E4444463031".equals(name)) {
			selected = "PSE";
			return ok(tlv("6F", tlv("84", name) + tlv("A5", tlv("88", "01"))));
		}
		if (ISD.equals(name)) {
			selected = ISD;
			return ok(tlv("6F", tlv("84", name) + tlv("A5", tlv("9F65", "FF"))));
		}
		for (String aid : apps.keySet()) {
			if (name.length() > 0 && aid.startsWith(name)) {
				selected = aid;
				String prop = aid.startsWith("A000000333") ? tlv("50", hex("PBOC".getBytes())) + tlv("87", "01")
						+ tlv("9F38", PDOL) : "";
				return ok(tlv("6F", tlv("84", aid) + tlv("A5", prop)));
			}
		}
		return sw(0x6A82);
	}

	private boolean pboc() {
		return selected != null && selected.startsWith("A000000333");
	}

	private byte[] readRecord(int rec, int sfi) {
		if ("PSE".equals(selected) && sfi == 1 && rec == 1) {
			return ok(tlv("70", tlv("61", tlv("4F", PBOC) + tlv("50", hex("PBOC".getBytes())) + tlv("87", "01"))));
		}
		if (pboc() && sfi == 1 && rec == 1) {
			return ok(tlv("70", tlv("5A", PAN + "F") + tlv("5F34", "01")
					+ tlv("5F20", hex("ZHANG/SAN".getBytes()))));
		}
		if (pboc() && sfi == 3 && rec == 1) {
			return ok(tlv("70", tlv("5F24", "301231") + tlv("8C", CDOL1) + tlv("8D", CDOL2) + tlv("9F4D", "0B0A")));
		}
		if (pboc() && sfi == 11 && rec >= 1 && rec <= log.size()) {
			return ok(hex(log.get(log.size() - rec)));
		}
		return sw(0x6A83);
	}

	private byte[] gpo(byte[] data) {
		if (!pboc() || data.length < 2 || data[0] != (byte) 0x83) {
			return sw(0x6985);
		}
		terminal = dol(PDOL, Arrays.copyOfRange(data, 2, data.length));
		return ok(tlv("77", tlv("82", "7C00") + tlv("94", "0801010018010100")));
	}

	private byte[] getData(int tag) {
		switch (tag) {
		case 0x9F79:
			return ok(tlv("9F79", bcd(balance)));
		case 0x9F77:
			return ok(tlv("9F77", bcd(balanceLimit)));
		case 0x9F78:
			return ok(tlv("9F78", bcd(singleLimit)));
		case 0x9F6D:
			return ok(tlv("9F6D", bcd(resetThreshold)));
		case 0x9F36:
			return ok(tlv("9F36", String.format("%04X", atc)));
		case 0x9F4F:
			return ok(tlv("9F4F", LOG_FORMAT));
		case 0x0042:
			return ok(tlv("42", "6222020000000001"));
		case 0xFF21:
			return ok(tlv("FF21", String.format("%08X", 65536 - 4096 * apps.size())));
		default:
			return sw(0x6A88);
		}
	}

	private byte[] generateAc(int p1, byte[] data) {
		if (!pboc() || terminal.isEmpty()) {
			return sw(0x6985);
		}
		if ((p1 & 0xC0) == 0x80) {
			atc++;
			arqc = mac(data, atc());
			return ok(tlv("77", tlv("9F27", "80") + tlv("9F36", hex(atc())) + tlv("9F26", hex(arqc))
					+ tlv("9F10", "07010103A00000")));
		}
		Map<Integer, byte[]> d = dol(CDOL2, data);
		byte[] arc = d.get(0x8A), iad = d.get(0x91);
		issuerAuth = arqc != null && "3030".equals(hex(arc))
				&& Arrays.equals(Arrays.copyOf(iad, 8), mac(arqc, arc));
		return ok(tlv("77", tlv("9F27", issuerAuth ? "40" : "00") + tlv("9F36", hex(atc()))
				+ tlv("9F26", hex(mac(data, atc())))));
	}

	private byte[] putData(int tag, byte[] header, byte[] data) {
		if (!issuerAuth) {
			return sw(0x6985);
		}
		if (data.length != 10 || !Arrays.equals(Arrays.copyOfRange(data, 6, 10),
				Arrays.copyOf(mac(header, atc(), Arrays.copyOf(data, 6)), 4))) {
			return sw(0x6988);
		}
		long value = Long.parseLong(hex(Arrays.copyOf(data, 6)));
		if (tag == 0x9F79) {
			if (value > balanceLimit) {
				return sw(0x6A80);
			}
			addLog(hex(terminal.get(0x9A)), hex(terminal.get(0x9F21)), Math.abs(value - balance),
					terminal.get(0x9C)[0], "");
			balance = value;
		} else if (tag == 0x9F77) {
			balanceLimit = value;
		} else if (tag == 0x9F78) {
			singleLimit = value;
		} else if (tag == 0x9F6D) {
			resetThreshold = value;
		} else {
			return sw(0x6A88);
		}
		return sw(0x9000);
	}

	private byte[] initializeUpdate(byte[] data) {
		if (!ISD.equals(selected) || data.length != 8) {
			return sw(0x6985);
		}
		hostChallenge = data;
		cardChallenge = new byte[6];
		new SecureRandom().nextBytes(cardChallenge);
		byte[] crypto = Arrays.copyOf(mac(bytes("0001"), cardChallenge, hostChallenge), 8);
		return ok(CSN + "0000" + "0102" + "0001" + hex(cardChallenge) + hex(crypto));
	}

	private byte[] externalAuthenticate(byte[] data) {
		// Only the first eight bytes, the host cryptogram, are compared; the trailing eight-byte
		// C-MAC and the security level in P1 are ignored, whereas a GlobalPlatform card verifies
		// that MAC before it authenticates.
		gpAuth = hostChallenge != null && data.length == 16 && Arrays.equals(Arrays.copyOf(data, 8),
				hostCryptogram(hostChallenge, cardChallenge));
		return sw(gpAuth ? 0x9000 : 0x6300);
	}

	/** The host cryptogram an EXTERNAL AUTHENTICATE must carry after the given INITIALIZE UPDATE. */
	public static byte[] hostCryptogram(byte[] hostChallenge, byte[] cardChallenge) {
		return Arrays.copyOf(mac(hostChallenge, bytes("0001"), cardChallenge), 8);
	}

	/** Issuer side: the ARPC approving (ARC "3030") the transaction with this ARQC. */
	public static String arpc(String arqc) {
		return hex(mac(bytes(arqc), bytes("3030")));
	}

	/** Issuer side: script 72[86 PUT DATA] setting tag (9F79, 9F77, 9F78, 9F6D) in the transaction with this ATC. */
	public static String putDataScript(String tag, long value, String atc) {
		String header = "04DA" + tag;
		String mac = hex(Arrays.copyOf(mac(bytes(header), bytes(atc), bytes(bcd(value))), 4));
		return tlv("72", tlv("86", header + "0A" + bcd(value) + mac));
	}

	private byte[] status() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, byte[]> e : apps.entrySet()) {
			sb.append(String.format("%02X", e.getKey().length() / 2)).append(e.getKey()).append(hex(e.getValue()));
		}
		return ok(sb.toString());
	}

	private byte[] install(int p1, byte[] data) {
		if (!gpAuth) {
			return sw(0x6982);
		}
		// Only INSTALL with the for-install bit (0x04) changes apps; other INSTALL kinds, such as
		// for-load, answer 9000 with no effect, whereas a GlobalPlatform card acts on them.
		if ((p1 & 0x04) != 0) {
			int pos = 0;
			for (int i = 0; i < 2 && pos < data.length; i++) {
				pos += 1 + (data[pos] & 0xFF);
			}
			if (pos >= data.length || pos + 2 + (data[pos] & 0xFF) > data.length) {
				return sw(0x6A80);
			}
			String instance = hex(Arrays.copyOfRange(data, pos + 1, pos + 1 + (data[pos] & 0xFF)));
			pos += 1 + (data[pos] & 0xFF);
			byte priv = data[pos] > 0 && pos + 1 < data.length ? data[pos + 1] : 0;
			apps.put(instance, new byte[] { (byte) ((p1 & 0x08) != 0 ? 0x07 : 0x03), priv });
		}
		return sw(0x9000);
	}

	private byte[] delete(byte[] data) {
		if (!gpAuth) {
			return sw(0x6982);
		}
		String aid = data.length > 2 ? hex(Arrays.copyOfRange(data, 2, data.length)) : "";
		return sw(apps.remove(aid) != null ? 0x9000 : 0x6A88);
	}

	private void addLog(String date, String time, long amount, int type, String merchant) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(bytes(date + time + bcd(amount) + "000000000000" + "0156" + "0156"));
		out.writeBytes(Arrays.copyOf(merchant.getBytes(Charset.forName("GBK")), 20));
		out.write(type);
		out.writeBytes(atc());
		log.add(out.toByteArray());
	}

	private byte[] atc() {
		return new byte[] { (byte) (atc >> 8), (byte) atc };
	}

	/** Splits data by a data object list (tag, length pairs) into tag → value. */
	static Map<Integer, byte[]> dol(String dolHex, byte[] data) {
		Map<Integer, byte[]> map = new HashMap<Integer, byte[]>();
		byte[] dol = bytes(dolHex);
		int off = 0;
		for (int pos = 0; pos < dol.length;) {
			int tag = dol[pos++] & 0xFF;
			if ((tag & 0x1F) == 0x1F) {
				tag = (tag << 8) | (dol[pos++] & 0xFF);
			}
			int len = dol[pos++] & 0xFF;
			map.put(tag, Arrays.copyOfRange(data, Math.min(off, data.length), Math.min(off + len, data.length)));
			off += len;
		}
		return map;
	}

	/** Issuer / TSM key cryptogram over the concatenated parts (HMAC-SHA1, first 8 bytes). */
	public static byte[] mac(byte[]... parts) {
		try {
			Mac m = Mac.getInstance("HmacSHA1");
			m.init(new SecretKeySpec(KEY, "HmacSHA1"));
			for (byte[] p : parts) {
				m.update(p);
			}
			return Arrays.copyOf(m.doFinal(), 8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String tlv(String tag, String value) {
		int len = value.length() / 2;
		return tag + (len > 127 ? "81" : "") + String.format("%02X", len) + value;
	}

	static String bcd(long v) {
		return String.format("%012d", v);
	}

	private static byte[] ok(String hex) {
		return bytes(hex + "9000");
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	public static byte[] bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	public static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}
}
