/*
 * Calls run init, connect, transCommand, then disConnect; the three type parameters let each
 * driver pick its own result, context and device types.
 */
package com.cylalix.comm.inter;

/**
 * 读卡器驱动：init 选择设备类型，connect 连接设备，transCommand 返回收到的字节数（小于 2 为失败）
 */
public interface ICommunication<T, C, P> {
	public T init(C context, Object... args);

	public T connect(P device);

	public void disConnect();

	public int transCommand(byte[] cmd, int len, byte[] resp, long timeout);
}
