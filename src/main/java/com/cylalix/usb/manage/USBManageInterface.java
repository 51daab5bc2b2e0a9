package com.cylalix.usb.manage;

/**
 * USB 读卡器管理：init(context, 任意, int[] VID, int[] PID) 开始监听设备
 */
public interface USBManageInterface<T, C, D> {
	public T init(C context, Object... obj);

	public int transCommand(byte[] in, int inLen, byte[] out, long timeout);

	public Object callMethod(Object[] obj);
}
