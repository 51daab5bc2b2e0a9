/*
 * Classifies the secure element behind an IServiceForBank as a numeric card type. When a CSN is
 * present, it selects each listed AID and accepts a reply that ends in 9000 and contains 9F38.
 * Without a CSN, it tests a fixed ATR prefix, and otherwise reads an account number through
 * ICCommon using sdPath. isThisAID instead probes three fixed commands.
 */
package com.icbc.mpay.seadpater.pbcse;

import cn.gov.gallador.se.client.android.bank.service.remote.IServiceForBank;

import com.icbc.mpay.iccard.ICCommon;
import com.icbc.mpay.iccard.ICTranInfo;
import com.icbc.mpay.seadpater.SeCommInfo;
import com.icbc.mpay.util.CommonMethods;

public class PBCSdcardUtil {

	private static String[] PBOC_AID_List = {"A000000333010101000102", "A000000333010102000102"};
	private String sdPath;
	private IServiceForBank iServiceForBank = null;
	
	public PBCSdcardUtil(IServiceForBank iServiceForBank,String sdPath) {
		this.iServiceForBank = iServiceForBank;
		this.sdPath = sdPath;
	}
	
	/**
	 * Returns 6 when no sdPath was given. Otherwise it returns 4 when a card number could be read,
	 * and 5 when the number came back null or empty.
	 */
	private int checkICBCSdcardType() {
		if(sdPath == null || "".equals(sdPath)) {
			return 6;
		}
		return isICBCCard(sdPath);
	}
	private int isICBCCard(String sdPath) {
		int tmpCardType = 6;
		String cardNum = "";
		boolean tmpFlag = false;
		try {
			cardNum = queryCardNum();
			tmpFlag = (cardNum != null);
			tmpFlag &= !"".equals(cardNum);
			if(tmpFlag) {
				tmpCardType = 4;
			}else {
				tmpCardType = 5;
			}
		}catch(Exception e) {
			
		}
		return tmpCardType;
	}

	/**
	 * Runs a configuration transaction (type 29, phase 1, fixed date and time) on the SD element
	 * at sdPath, calling doConfigTrans, getCardLogo and getStrAppAccno in that order. Any
	 * exception returns the initial empty string, which the caller maps to type 5.
	 */
	private String queryCardNum() {
		ICTranInfo aicTranInfo = new ICTranInfo();
		SeCommInfo scInfo = new SeCommInfo();
		ICCommon ic = new ICCommon(scInfo);
		scInfo.setSeType(1);
		String appCardNum = "";
		scInfo.setSDPath(sdPath);
		aicTranInfo.m_TrxType = 29; // type
		aicTranInfo.m_TrxPhase = 1; // step
		aicTranInfo.m_TrxDate = "130831"; // trans date
		aicTranInfo.m_TrxTime = "125501"; // trans time
				
		try {
			ic.doConfigTrans(aicTranInfo);
			ic.getCardLogo();
			appCardNum = ic.getStrAppAccno();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appCardNum;
			
			
	}
	
	/**
	 * Starts at 2, which is what comes back when a CSN is present but neither AID select succeeds.
	 */
	public int checkCardType() {
		int cardType = 2;
		try {
			String CSN = iServiceForBank.getCsn();
			if (CSN == null || "".equals(CSN)) {
				String ATR = iServiceForBank.getAtr();
				// A null ATR or one shorter than 20 characters throws here, and the catch below
				// falls back to the sdPath check.
				ATR = ATR.substring(0, 20);
				if (ATR.equals("3B6F00000011CCDDEEFF")) {
					return 3;
				}
				else {
					return checkICBCSdcardType();
				}
			}else {
				for(int i = 0; i < PBOC_AID_List.length; i++) {
					// Builds a SELECT by name: header 00A40400, one Lc byte, then the AID. For a
					// 22-character (11-byte) AID this gives 00A404000B followed by the AID.
					String sendCommand = "00A40400" + CommonMethods.intToHexString(PBOC_AID_List[i].length() / 2, 2) + PBOC_AID_List[i];
					String openRep = iServiceForBank.sendApdu(sendCommand);
					String opRep = "";
					// A null response is left as it is, and the null check below skips it.
					if(openRep != null) openRep = openRep.toUpperCase();
					if(openRep != null && openRep.length() > 4) {
						// The last four hex characters are the status word. A reply of four
						// characters or fewer leaves opRep empty, so it cannot match 9000.
						opRep = openRep.substring(openRep.length() - 4, openRep.length());
					}
					if("9000".equals(opRep) && openRep.contains("9F38")) {
						cardType = 1;
						return cardType;
					}
				}
			
			}
		} catch (Exception e) {
			e.printStackTrace();
			cardType = checkICBCSdcardType();
		}
		return cardType;
	}
	
	public boolean isPbcSe() {
		boolean result = true;
		String CSN;
		try {
			CSN = iServiceForBank.getCsn();
			if (CSN == null || "".equals(CSN)) {                                                 //如果不是央行se则返回false
				return false;
			}else {
				for(int i = 0; i < PBOC_AID_List.length; i++) {			
					String sendCommand = "00A40400" + CommonMethods.intToHexString(PBOC_AID_List[i].length() / 2, 2) + PBOC_AID_List[i];
					String openRep = iServiceForBank.sendApdu(sendCommand);
					System.out.println("openRep" + openRep);
					String opRep = "";
					if(openRep != null) openRep = openRep.toUpperCase();
					if(openRep != null && openRep.length() > 4) {
						opRep = openRep.substring(openRep.length() - 4, openRep.length());
					}
					if("9000".equals(opRep) && openRep.contains("9F38")) {
					   return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return result;
	}
	
	
	/**
	 * Sends three fixed commands, converted by str2Bcd, through transmit and stops at the first
	 * whose reply ends in 9000. It returns whether that command string equals AID, and returns
	 * false when none answers 9000 or an exception occurs.
	 */
	public boolean isThisAID(String AID) {
		boolean result = false;
		try {
			String[] str = {"A0000003330101010001020000000001", "A0000003330101010001020000000002", "A0000003330101020001020000000001"};
			for(int i = 0; i < str.length; i++) {
				byte[] testByte = CommonMethods.str2Bcd(str[i]);
				String openRep = CommonMethods.bytesToHexString(iServiceForBank.transmit(testByte));
				String opRep = "";
				if(openRep != null) openRep = openRep.toUpperCase();
				if(openRep != null && openRep.length() > 4) {
					opRep = openRep.substring(openRep.length() - 4, openRep.length());
				}
				if("9000".equals(opRep)) {
				   
					return (str[i].equals(AID));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
