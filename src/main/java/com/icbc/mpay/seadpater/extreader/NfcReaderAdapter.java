/*
 * Wraps an NFC tag's IsoDep channel as an ISeAdapter, turning each hex command string into bytes
 * for transceive and each response back into hex.
 */
package com.icbc.mpay.seadpater.extreader;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.util.CommonMethods;

import java.io.IOException;

public class NfcReaderAdapter implements ISeAdapter {
	private IsoDep isoDep = null;
	private Tag tag = null;
	
	public NfcReaderAdapter(Tag tag){
		this.tag = tag;
		// IsoDep.get returns null for a tag without IsoDep support, and then every method here
		// throws a NullPointerException.
		isoDep = IsoDep.get(tag);
	}
	
	@Override
	public String cardATR() {
		// Builds an ATR-style string from the historical bytes. With 5 bytes the length hex is
		// "05", its second digit gives "3B85", and "8001", the bytes and "7D" follow. Only the low
		// hex digit of the length is kept. Any IOException from close, connect or transceive
		// returns an empty string.
		String atr = "";
		try{
            if (isoDep.isConnected()) {
            	isoDep.close();
            }
			isoDep.connect();  
			byte[] bytes = CommonMethods.str2Bcd("FFFF000000");
			String response = CommonMethods.bytesToHexString(isoDep.transceive(bytes));
			if(true){
				bytes = isoDep.getHistoricalBytes();
				String hisLength = bytes == null ? null : CommonMethods.bytesToHexString(new byte[]{(byte)bytes.length});
				if(hisLength != null && hisLength.length() > 1){
					String value = CommonMethods.bytesToHexString(bytes);
					atr = "3B8"+hisLength.substring(1)+"8001"+value+"7D";
				}
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
		return new String(atr);
	}

	@Override
	public boolean closeCard() {
		boolean flag = false;
		try {
			// Reports true only when close does not throw.
			isoDep.close();
			flag = true;
		} catch (IOException e) {
		}
		return flag;
	}

	@Override
	public boolean isCardConnected() {
		return isoDep.isConnected();
	}

	@Override
	public String sendApdu(String apdu) {
		// On IOException the preallocated 256 zero bytes are hex-encoded and returned, so callers
		// get a string of zeros instead of an error.
		byte[] response = new byte[256];
		try{
			System.out.println("发指令处理前apdu:"+apdu);
			byte[] bytes = CommonMethods.str2Bcd(apdu);
			response = isoDep.transceive(bytes);
		}catch (IOException e) {
			e.printStackTrace();
		}
		return new String(CommonMethods.bytesToHexString(response));
	}

}
