/*
 * Selects and initialises an external card reader through shared static state: extReaderCount
 * picks the path (1 and 2 are the initAudio readers, 3 is NFC, 4 is Bluetooth), and tag holds the
 * NFC tag that path 3 wraps. getInstance(Context) starts from state 0, tries both Bluetooth
 * readers, then the first audio reader, then the second on a worker thread, and records the winner
 * in extReaderCount. getExtReaderAdapter() then reuses that state, and the Tag and Bluetooth entry
 * points force a state before calling it. Several paths reset the count to 1 as a side effect, so
 * every caller in the process shares one selection.
 */
package com.icbc.mpay.seadpater.extreader;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Environment;

import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.seadpater.extreader.impl.BlueToothReaderAdpter;
import com.icbc.mpay.seadpater.extreader.impl.ExtReaderAdapter;
import com.icbc.mpay.seadpater.extreader.impl.VeBluetoothReaderAdapter;
import com.icbc.mpay.seadpater.extreader.impl.VeReaderAdapter;
import com.icbc.mpay.util.MPayLog;

public class ExtReaderFactory {
	static String logTag = "ExtReaderFactory";
	static MPayLog log;
	/**
	 * getInstance also writes 4, and -1 when the second audio reader fails; while it is 0,
	 * getExtReaderAdapter() returns null. It is volatile because the getInstance worker thread
	 * writes it while the calling thread polls it.
	 */
	public static volatile int extReaderCount = 0;// 0:not init, 1: TY Dovila, 2:Vanstone
	public static IsoDep isoDep = null;
	/**
	 * Written by both Tag-taking entry points, null included, and read only by path 3.
	 */
	public static Tag tag = null;
	
	/**
	 * Tries the currently selected path first, then Bluetooth (state 4), then NFC (state 3) only
	 * if a tag was given. Example: with count 0 the first call returns null, the Bluetooth probe
	 * fails and leaves the count at 1, and a non-null tag then yields an NfcReaderAdapter with the
	 * count reset to 1. If the tag is null, the result is null and the count stays at 1.
	 */
	public static ISeAdapter getExtReaderAdapter(Tag tag){
		ExtReaderFactory.tag = tag;
		ISeAdapter adpter = getExtReaderAdapter();
		if(adpter == null){
			extReaderCount = 4;
			adpter = getExtReaderAdapter();
			if(adpter == null && ExtReaderFactory.tag != null){
				extReaderCount = 3;
				adpter = getExtReaderAdapter();
			}
		}
		return adpter;
	}
	
    /**
     * Builds the adapter for the current count without trying other paths, except that state 1
     * continues into state 2 when the first reader's initReader fails.
     */
    public static ISeAdapter getExtReaderAdapter() {
        ISeAdapter adpter;
        System.out.println("log-extReaderCount:"+extReaderCount);
        switch (extReaderCount) {
            case 1: {
            	System.out.println("TY Dovila");
            	IExtReaderAdpter extAdpter = ExtReaderAdapter.getInstance();
            	if (extAdpter.initReader()) {
            		System.out.println("TY Dovila initreader success");
            		return extAdpter;
            	}
            	// A reader that fails is un-initialised before the next attempt or before the null
            	// return.
            	extAdpter.uninitAudio();
            }
            // falls through to the Vanstone reader
            case 2:{
            	System.out.println("Vanstone Reader");
            	IExtReaderAdpter extAdpter = VeReaderAdapter.getInstance();
            	if (extAdpter.initReader()) {
            		return extAdpter;
            	}
            	extAdpter.uninitAudio();
            	adpter = null;
            } break;
            case 3:{
            	System.out.println("NFC Reader");
            	System.out.println("tag:"+tag);
            	adpter = new NfcReaderAdapter(tag);
            	// closeCard followed by cardATR leaves the IsoDep channel freshly connected after
            	// a probe command; the ATR string itself is discarded here.
            	adpter.closeCard();
            	adpter.cardATR();
            	// Reset to 1 so that a later no-argument call goes to the audio readers instead of
            	// rebuilding an NFC adapter.
            	extReaderCount = 1;
                return adpter;
            } 
            case 4: {
            	System.out.println("bluetool Reader");
            	// Set to 1 first, so a later call falls to the audio readers unless the first
            	// Bluetooth reader initialises and restores 4. Success through the second
            	// Bluetooth reader also leaves the count at 1.
            	extReaderCount = 1;
            	IBlueToothReaderAdpter bluetoothAdpter = BlueToothReaderAdpter.getInstance();
            	adpter = bluetoothAdpter;
            	IBlueToothReaderAdpter vanstoneBluetoothAdpter = VeBluetoothReaderAdapter.getInstance();
            	try{
                    if (bluetoothAdpter.initReader()) {
                    	extReaderCount = 4;
                        return adpter;
                    }
            	}catch (Exception e) {
				}
            	try{
                	String atr = vanstoneBluetoothAdpter.cardATR();
                	System.out.println("vanstoneBluetooth atr:"+atr);
                	// Success means the last four hex digits are 9000, the ISO 7816 success status
                	// word. A non-null reply shorter than four characters makes substring throw,
                	// which the catch turns into null.
                	if(atr!=null && "9000".equals(atr.substring(atr.length()-4, atr.length()))){
                		return vanstoneBluetoothAdpter;
                	}
                	if(vanstoneBluetoothAdpter != null)
                		vanstoneBluetoothAdpter = null;
                    return null;
            	}catch (Exception e) {
            		return null;
				}
            }
            default: {
            	adpter = null;
            } break;
        }
        return adpter;
    }
    /**
     * Probes only the Bluetooth reader chosen by cardChannel; 1 and 2 are handled, and any other
     * value gives null. The count is set to 1 up front and raised to 4 only when channel 1
     * initialises.
     */
    public static ISeAdapter getBlueToothAdapter(int cardChannel) {
    	 System.out.println("bluetool Reader");
    	 extReaderCount = 1;
    	 switch (cardChannel) {
			case 1: {
				IBlueToothReaderAdpter bluetoothAdpter = BlueToothReaderAdpter.getInstance();
            	try{
                    if (bluetoothAdpter.initReader()) {
                    	extReaderCount = 4;
                        return bluetoothAdpter;
                    }
            	}catch (Exception e) {
				}
                return null;
            }
			case 2: {
				IBlueToothReaderAdpter vanstoneBluetoothAdpter = VeBluetoothReaderAdapter.getInstance();
            	try{
                	String atr = vanstoneBluetoothAdpter.cardATR();
                	System.out.println("vanstoneBluetooth atr:"+atr);
                	if(atr!=null && "9000".equals(atr.substring(atr.length()-4, atr.length()))){
                		return vanstoneBluetoothAdpter;
                	}else
                    return null;
            	}catch (Exception e) {
            		return null;
				}
			}	
			default:
				return null;
    	 }
    }
    /**
     * With a null tag it returns null and leaves extReaderCount untouched. Otherwise path 3 runs
     * and leaves the count at 1.
     */
    public static ISeAdapter getNFCAdapter(Tag tag){
    	ExtReaderFactory.tag = tag;
    	ISeAdapter adpter = null;
    	if(ExtReaderFactory.tag != null){
        	extReaderCount = 3;
        	adpter = getExtReaderAdapter();
    	}
    	return adpter;
    }
    /**
     * Forces the Bluetooth path; the count it leaves behind follows case 4.
     */
    public static ISeAdapter getBlueToothAdapter() {
    	extReaderCount = 4;
    	return getExtReaderAdapter();
    }
    
    /**
     * Runs full discovery only from state 0. With 1 or 2 stored it returns that reader's singleton
     * without initialising it, and with any other value (4 or -1) it returns null.
     */
    public static IExtReaderAdpter getInstance(final Context context) {
    	
    	//add log
    	log = new MPayLog(getSDPath()) ;
    	
        IExtReaderAdpter adpter;
        System.out.println("==================getInstance====================");
        log.d(logTag, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5faa:\u951f\u65a4\u62f7"+System.currentTimeMillis());
        switch (extReaderCount) {
            case 0: {
            	IBlueToothReaderAdpter bluetoothAdpter = null;
            	try{
                    bluetoothAdpter = BlueToothReaderAdpter.getInstance();
                	IBlueToothReaderAdpter vanstoneBluetoothAdpter = VeBluetoothReaderAdapter.getInstance();
                	try{
                		// The first Bluetooth reader is accepted on initReader; the second is
                		// judged by the status word at the end of its ATR, as in
                		// getExtReaderAdapter.
                		if (bluetoothAdpter.initReader()) {
                			extReaderCount = 4;
                			return bluetoothAdpter;
                		}else if(bluetoothAdpter != null)
                			bluetoothAdpter = null;
                	}catch (Exception e) {
                	}
                    try{
                    	String atr = vanstoneBluetoothAdpter.cardATR();
                    	System.out.println("vanstoneBluetooth atr:"+atr);
                    	if(atr!=null && "9000".equals(atr.substring(atr.length()-4, atr.length()))){
                    		extReaderCount = 4;
                            return vanstoneBluetoothAdpter;
                    	}
                    	if(vanstoneBluetoothAdpter != null)
                    		vanstoneBluetoothAdpter = null;
                	}catch (Exception e) {
					}

                }catch (Exception e) {
                }
                log.d(logTag, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7:\u951f\u65a4\u62f7"+System.currentTimeMillis());

                adpter = null;
                try {
                	System.out.println("TY Dovila");
                    adpter = ExtReaderAdapter.getInstance();
                    // Initialised with the caller's Context; success records state 1 so later
                    // calls reuse this reader.
                    if (adpter.initAudio(context)) {
                    	System.out.println("initAudio TY Dovila");
                        extReaderCount = 1;
                        log.d(logTag, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7-\u951f\u7f34\u7678\u62f7:\u951f\u65a4\u62f7"+System.currentTimeMillis());
                        return adpter;
                    }
                    adpter.uninitAudio();
                } catch (Exception e) {
                	System.err.println(e.getMessage());
                	adpter.uninitAudio();
                }
                log.d(logTag, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7--\u5931\u951f\u65a4\u62f7:\u951f\u65a4\u62f7"+System.currentTimeMillis());
                log.d(logTag, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7itware:\u951f\u65a4\u62f7"+System.currentTimeMillis());
            	try{
            		System.out.println("Vanstone Reader");
            		// The second audio reader starts on a worker thread while this thread polls
            		// extReaderCount every 100 ms. The finally block turns a remaining 0 into -1
            		// even when initAudio throws, so the worker never leaves 0 behind.
            		new Thread(){
            			@Override
            			public void run() {
            			try {
                    		if (VeReaderAdapter.getInstance().initAudio(context)){
                                extReaderCount = 2;
                            	System.out.println("\u951f\u65a4\u62f7\u951f\u65a4\u62f7itware-\u951f\u7f34\u7678\u62f7-"+extReaderCount);
                            	log.d(logTag, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7itware-\u951f\u7f34\u7678\u62f7:\u951f\u65a4\u62f7"+System.currentTimeMillis());
                            }else{
                            	extReaderCount = -1;
                            	VeReaderAdapter.getInstance().uninitAudio();;
                            	System.out.println("\u951f\u65a4\u62f7\u951f\u65a4\u62f7itware-\u5931\u951f\u65a4\u62f7-"+extReaderCount);
                            	log.d(logTag, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7itware-\u5931\u951f\u65a4\u62f7:\u951f\u65a4\u62f7"+System.currentTimeMillis());
                            }
            			} finally {
            				if (extReaderCount == 0) extReaderCount = -1;
            			}
            			};
            		}.start();
            		
            		// Blocks the calling thread, with no timeout, until the worker writes 2 or -1.
            		while(extReaderCount == 0){
            			Thread.sleep(100);
            		}
            		if(extReaderCount == 2){
            			adpter = VeReaderAdapter.getInstance();
            			return adpter;
            		}
            		return null;
            	}catch (Exception e) {
            		System.err.println(e.getMessage());
            		VeReaderAdapter.getInstance().uninitAudio();
            		return null;
            	}
            }
            case 1: {
            	System.out.println("TY Dovila");
            	adpter = ExtReaderAdapter.getInstance();
            } break;
            case 2:{
            	System.out.println("Vanstone Reader");
            	adpter = VeReaderAdapter.getInstance();
            } break;
            default: {
            	adpter = null;
            } break;
        }
        return adpter;
    }
    /**
     * Returns the external storage root when it is mounted and an empty string otherwise.
     */
    public static String getSDPath() {
		String strExternalStorageState = Environment.getExternalStorageState();
		String sdPath = null;
		if (strExternalStorageState.equals(Environment.MEDIA_MOUNTED)) {
			sdPath = Environment.getExternalStorageDirectory().toString();
		} else {
			sdPath = "";
		}
		return sdPath;
	}
}
