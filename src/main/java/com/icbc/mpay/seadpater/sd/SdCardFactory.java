package com.icbc.mpay.seadpater.sd;

import cn.gov.gallador.se.client.android.bank.service.remote.IServiceForBank;

import com.icbc.mpay.seadpater.sd.impl.EPSdCardAdapter;
import com.icbc.mpay.seadpater.sd.impl.GDSdCardAdapter;
import com.icbc.mpay.seadpater.sd.impl.TYSdCardAdapter;

public class SdCardFactory {
	
	/**
	 * Returns the first adapter that accepts, in the order PBC, EP, GD, TY, or null if none does.
	 * An exception in one attempt, or a missing native library of EP or GD, just moves on to the next.
	 */
	public static ISdCardAdapter getSdCardAdapter(String filepath,IServiceForBank iServiceForBank) {
		ISdCardAdapter sdc = null;
		try {
			// Constructing this replaces the static service that isPbcSe reads, so it must come
			// before that call.
			sdc = new PBCSdCardAdapter(iServiceForBank);
			boolean flag = PBCSdCardAdapter.isPbcSe();
			if(flag) {
				System.out.println("PbcCard");
				return sdc;
			}
		} catch (Exception e) {
			
		}
		
		try {
			sdc = EPSdCardAdapter.getInstance();
			boolean flag = sdc.initcard(filepath);
			if (flag) {
				System.out.println("EPSdCardAdapter");
				return sdc;
			}
		} catch (Throwable e) {
			System.out.println("EPSdCardAdapter");
			System.err.println(e.getMessage());
		}
		try {
			sdc = GDSdCardAdapter.getInstance();
			boolean flag = sdc.initcard(filepath);
			if(flag) {
				System.out.println("GDSdCardAdapter");
				return sdc;
			}
		} catch (Throwable e) {
			
		}
		
		try {
			sdc = TYSdCardAdapter.getInstance();
			boolean flag = sdc.initcard(filepath);
			if(flag) {
				System.out.println("TYSdCardAdapter");
				return sdc;
			}
		} catch (Exception e) {
			
		}
		
		return null;
		
	}
}
