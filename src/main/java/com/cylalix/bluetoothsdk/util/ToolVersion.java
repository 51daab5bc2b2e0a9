/*
 * Holds the tool version string as a single public constant.
 */
package com.cylalix.bluetoothsdk.util;

/**
 * 工具类管理版本类
 */
public class ToolVersion {

	public static final String TOOL_VERSION = "V1.00.00.R3716";

}
