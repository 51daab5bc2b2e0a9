/*
 * Picks one secure-element adapter from the type code in a SeCommInfo and hands construction to
 * the external-reader, NFC, Bluetooth, SD-card or SIM-card factories. Every branch swallows
 * exceptions, so a failure shows up only as a null result.
 */
package com.icbc.mpay.seadpater;

import com.icbc.mpay.seadpater.extreader.ExtReaderFactory;
import com.icbc.mpay.seadpater.sd.ISdCardAdapter;
import com.icbc.mpay.seadpater.sd.SdCardFactory;
import com.icbc.mpay.seadpater.simcard.SimCardFactory;
import com.icbc.mpay.util.BlueToothUtil;
import com.icbc.mpay.util.ExtReaderUtils;

public class SeFactory {
	/**
	 * this method return an se adapter
	 */
	public static ISeAdapter getSeAdapter(SeCommInfo seComm) {
        ISeAdapter adpter = null;
        // Each of the five listed codes maps to exactly one source. Any other code, such as 0 or
        // OTHER_SE, falls to the probing chain in the last branch.
        if(seComm.getSeType() == SeType$Stat.PBCSE_NON_ACT){
        	try{
        		adpter = ExtReaderUtils.getExtReaderAdapter();
        	}catch (Exception e) {
			}
		}else if(seComm.getSeType() == SeType$Stat.ICBCSE_ACT){
			try{
        		adpter = ExtReaderFactory.getNFCAdapter(seComm.getM_tag());
        	}catch (Exception e) {
			}
		}else if(seComm.getSeType() == SeType$Stat.ICBCSE_NON_ACT){
			try{
        		adpter = BlueToothUtil.getBlueToothAdapter();
        	}catch (Exception e) {
			}
		}else if(seComm.getSeType() == SeType$Stat.PBCSE_ACT_ICBC){
			try{
        		adpter = SdCardFactory.getSdCardAdapter(seComm.getSDPath(), seComm.getiServiceForBank());
        	}catch (Exception e) {
        	}
		}
		else if(seComm.getSeType() == SeType$Stat.PBCSE_ACT){
			try{
        		SimCardFactory scf = new SimCardFactory(seComm.getContext());
           		adpter = scf;
        	}catch (Exception e) {
			}
		}else{
			// Probes in order: the external reader selected by ExtReaderFactory's static state,
			// then the SD card, then the SIM card. The first non-null result is returned at once,
			// and an exception just moves on to the next source.
			try{
				ISeAdapter tmp = ExtReaderFactory.getExtReaderAdapter();
        		if(tmp != null)
        			return tmp;
        	}catch (Exception e) {
			}
        	try{
        		ISdCardAdapter tmp = SdCardFactory.getSdCardAdapter(seComm.getSDPath(), seComm.getiServiceForBank());
        		if(tmp != null)
        			return tmp;
        	}catch (Exception e) {
        	}
        	try{
        		// Reached only when both earlier probes give null or throw; the SIM adapter is
        		// built from the context alone.
        		SimCardFactory tmp = new SimCardFactory(seComm.getContext());
        		if(tmp != null){
        			adpter = tmp;
        		}
        	}catch (Exception e) {
        	}
		}
        return adpter;		
    }
	
}
