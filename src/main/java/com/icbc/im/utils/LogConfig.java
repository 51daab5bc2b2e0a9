package com.icbc.im.utils;

public class LogConfig {
	/** Log tag; CinClientManager sets it to "icbcim_" plus the day after each logon. */
	public static String fileName = "icbcim";
}
