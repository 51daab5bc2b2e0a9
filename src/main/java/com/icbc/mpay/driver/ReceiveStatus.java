/*
 * Tags each value passed to IReceiveDataCallBack.onReceiveData with its kind.
 */
package com.icbc.mpay.driver;

/**
 * 音频读卡器收到的字节类别：数据、指令结果、计数或结束
 */
public enum ReceiveStatus {
	DATA, CMD, NUMBER, Success
}
