package com.sdcard.card.cupmobile;

/**
 * Stands in for the SD-card vendor SDK's adapter interface.
 */
public interface ICupMobileAdapter {
	public byte[] cardAPDU(byte[] apdu) throws Exception;

	public String cardATR();

	public byte[] cardConnect(String dir) throws Exception;

	public byte[] cardDisconnect() throws Exception;

	public byte[] cardINFO() throws Exception;

	public byte[] cardPPS(byte[] pps) throws Exception;

	public String sendApdu(byte[] apdu) throws Exception;

	public int initSDCard(String... dir) throws Exception;

	public int shutdownSDCard() throws Exception;

	public boolean setPrintLog(boolean printLog);
}
