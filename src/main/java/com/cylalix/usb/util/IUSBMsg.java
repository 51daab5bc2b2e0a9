package com.cylalix.usb.util;

/**
 * USB 读卡器通信工具的标记接口
 */
public interface IUSBMsg {
}
