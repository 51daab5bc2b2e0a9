/*
 * Splits a packed command stream into CommandAPDU objects, each with its accepted status words,
 * and exposes them as one list.
 */
package com.icbc.mpay.iccard;

import java.util.ArrayList;
import java.util.List;

/**
 * 指令包：若干条 [长度2字节][APDU][状态字个数1字节][状态字2字节×个数]，须恰好分完
 */
public class APDUPackage {
	private List<CommandAPDU> apduList = new ArrayList<CommandAPDU>();

	public boolean unPack(byte[] pkg) {
		// The list is cleared first, so after a failed unpack it holds only the entries parsed
		// before the error.
		apduList.clear();
		if (pkg == null || pkg.length == 0) {
			return false;
		}
		int pos = 0;
		while (pos < pkg.length) {
			if (pos + 2 > pkg.length) {
				return false;
			}
			int len = ((pkg[pos] & 0xFF) << 8) | (pkg[pos + 1] & 0xFF);
			pos += 2;
			// A length below 2 is rejected, and the +1 reserves room for the status-word count
			// byte.
			if (len < 2 || pos + len + 1 > pkg.length) {
				return false;
			}
			byte[] apdu = new byte[len];
			System.arraycopy(pkg, pos, apdu, 0, len);
			pos += len;
			int n = pkg[pos++] & 0xFF;
			if (pos + 2 * n > pkg.length) {
				return false;
			}
			CommandAPDU cmd = new CommandAPDU(apdu);
			for (int i = 0; i < n; i++, pos += 2) {
				// Each byte pair becomes four uppercase hex digits; for example, 0x90 0x00 gives
				// 9000.
				cmd.AddRespCode(String.format("%02X%02X", pkg[pos] & 0xFF, pkg[pos + 1] & 0xFF));
			}
			apduList.add(cmd);
		}
		return true;
	}

	public List getApduList() {
		return apduList;
	}
}
