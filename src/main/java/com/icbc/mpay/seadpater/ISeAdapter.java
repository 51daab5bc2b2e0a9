/*
 * Card connection contract that EMVSevice uses to send commands and ICCommon uses to open and
 * close.
 */
package com.icbc.mpay.seadpater;

/**
 * 安全元件适配器：sendApdu 取十六进制指令，返回含状态字的十六进制响应，失败时返回 null
 */
public interface ISeAdapter {
	public String cardATR();

	public boolean closeCard();

	public boolean isCardConnected();

	public String sendApdu(String apdu);
}
