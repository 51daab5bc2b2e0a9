/*
 * Lists logon failure kinds, each with a fixed int code from 1 to 3 that valueOf(int) maps back to
 * a constant.
 */
package com.dalnetix.cinclient.util;

public enum LogonFailedType
{
	PasswordIsNull (1),
	DeviceTokenIsNull (2),
	ResponseNotOk (3);
	
	private int value = 0;
	private LogonFailedType(int value)
	{
		this.value = value;
	}
	public int value()
	{
		return this.value;
	}
	/**
	 * Any code other than 1 or 2, such as 0 or 3, yields ResponseNotOk.
	 */
	public static LogonFailedType valueOf(int value)
	{
		switch(value)
		{
			case 1: return PasswordIsNull;
			case 2: return DeviceTokenIsNull;
			default: return ResponseNotOk;
		}
	}
}
