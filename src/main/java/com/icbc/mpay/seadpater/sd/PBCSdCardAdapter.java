/*
 * Adapts an IServiceForBank to ISdCardAdapter by forwarding APDUs, ATR reads and channel closing
 * to it, turning a RemoteException into a null, empty or false result. The service sits in a
 * static field, so the constructor must run before the static isPbcSe, and each new instance
 * replaces the service for all of them.
 */
package com.icbc.mpay.seadpater.sd;

import android.os.RemoteException;

import cn.gov.gallador.se.client.android.bank.service.remote.IServiceForBank;

public class PBCSdCardAdapter implements ISdCardAdapter{
	private static IServiceForBank serviceForBank;
	
	
	public PBCSdCardAdapter(IServiceForBank iServiceForBank) {
		
		PBCSdCardAdapter.serviceForBank = iServiceForBank;
		
	}
	
	/**
	 * A present CSN returns true. Otherwise the ATR must be longer than 20 characters and start
	 * with the fixed 20-character prefix. Any exception returns false.
	 */
	public static boolean isPbcSe() {                             //判断是否为央行se实现方法
		boolean result = true;
		String CSN;
		try {
			CSN = serviceForBank.getCsn();
			if (CSN == null || "".equals(CSN)) {                                                 //如果CSN为空则读ATR判断
				String ATR = serviceForBank.getAtr();
				if (ATR == null || ATR.length() <= 20) {
					return false;
				}
				ATR = ATR.substring(0, 20);
				if (ATR.equals("3B6F00000011CCDDEEFF")){
					return true;
				}else {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return result;
	}

	@Override
	public boolean initcard(String packagePath) {
		try {
		    // Opening succeeds only when the service reports a non-empty CSN.
		    String CSN = serviceForBank.getCsn();
		    boolean result = (CSN != null && !"".equals(CSN));
			return result;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String sendApdu(String apdu_cmd) {
		try {
			String response = serviceForBank.sendApdu(apdu_cmd);
			return response;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return null;

	}

	@Override
	public String cardATR() {
		String result = "";
		try {
			result = serviceForBank.getAtr();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean closeCard() {
		boolean result = false;
		try {
			result = serviceForBank.closeChannel();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getAdapterName() {
		return null;
	}

	@Override
	public String getAdapterVersion() {
		return null;
	}

	@Override
	public boolean isCardConnected() {
		return true;
	}

}
