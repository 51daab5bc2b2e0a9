/*
 * Performs one command-reply exchange over the bulk endpoints of the device's first interface.
 * transCommand wraps the caller's bytes with CCID.fillCmd, or sends CCID.CANCEL_CMD, and writes
 * them through partPackageSendData. It then reads replies into a 1024-byte buffer through a
 * UsbRequest and copies the payload from offset 10. The static mtimeout is shared with
 * USBManage.cancel, which zeroes it to end a wait.
 */
package com.cylalix.usbsdk;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.usbsdk.util.CCID;
import com.cylalix.usbsdk.util.Utils;

import java.nio.ByteBuffer;

public class USBApi {
	private static final String TAG = "USBApi";
	private static final int BYTE_BUFF_MAX = 1024;
	/**
	 * Timeout in milliseconds for the current exchange; every transCommand call overwrites it.
	 */
	public static long mtimeout = 0;

	// 按端点最大包长分包发送数据
	private static boolean partPackageSendData(UsbDeviceConnection mConnection,
			UsbEndpoint bulkOut, byte[] sendData, int sendDataLen, long timeout) {
		int maxpacketSize = bulkOut.getMaxPacketSize();
		// 计算分包数量
		int packageNum = Utils.getPackageNum(sendDataLen, maxpacketSize);
		 if (packageNum > 1) {
			 int real_data_len = 0;
			 for (int i = 0; i < packageNum; i++) {
				// Every package but the last takes a full packet and the last takes the remainder.
				// For example, 150 bytes at 64 per packet, with three packages counted, gives 64,
				// 64 and 22.
				int endlen = i == packageNum - 1 ? sendDataLen % maxpacketSize :
						maxpacketSize;
				byte[] part_data = new byte[endlen];
				System.arraycopy(sendData, i * maxpacketSize, part_data, 0,
						endlen);
				// The transferred counts are summed and compared with the total, so a chunk
				// returning -1 or a short write fails the send.
				real_data_len += mConnection.bulkTransfer(bulkOut, part_data,
						endlen, (int) timeout);
			}
			if(real_data_len == sendDataLen)
				return true;
			return false;
		} else {
			int len = mConnection.bulkTransfer(bulkOut, sendData, sendDataLen,
					(int) timeout);
			if (len == sendDataLen)
				return true;
			return false;
		}
	}

	/**
	 * Synchronized on the class, so a cancel call waits until any running exchange returns.
	 * Results: -7 no connection, -2 send failed, -6 other request, -4 short reply, -3 wait timed
	 * out, -5 exception.
	 */
	public synchronized static int transCommand(byte[] pInData, int pInDataLen, byte[] pOutData,
			long pnTimeOut, UsbDevice mUsbDevice,
			UsbDeviceConnection mUsbDeviceConnection,boolean isCancel) {
		byte[] receiveRealData;
		byte[] realSendData;

		int receiveRealDataLength = 0;
		if (mUsbDeviceConnection == null) {
			return -7;
		}
		try {

			mtimeout = pnTimeOut;

			int countMaxSize = BYTE_BUFF_MAX;// countMaxSize最大长度
			int sendDataLen;

			String wantSendData = Utils.bytesToHexString(pInData, pInDataLen);
			Log.d(TAG, "wantSendData : " + wantSendData);
			if (isCancel) {
				realSendData = CCID.CANCEL_CMD;
				sendDataLen = CCID.CANCEL_CMD.length;
			}else {
				// The sent length is the caller's length plus 10, which matches the 10-byte offset
				// from which reply payload is copied.
				sendDataLen = pInDataLen + 10;
				realSendData = CCID.fillCmd(pInData, pInDataLen);
			}
			String strSendData = Utils.bytesToHexString(realSendData, sendDataLen);
			Log.d(TAG, "realSendData : " + strSendData);

			// 发送读取数据

			UsbInterface usbInterface = mUsbDevice.getInterface(0);
			UsbEndpoint bulkIn = null;
			UsbEndpoint bulkOut = null;

			for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
				Log.d(TAG, "aEndpoint" + i + ": "
						+ usbInterface.getEndpoint(i).getType());
				Log.d(TAG, "aEndpoint" + i + ": " + UsbConstants.USB_ENDPOINT_XFER_BULK);
				Log.d(TAG, "bEndpoint" + i + ": "
						+ usbInterface.getEndpoint(i).getDirection());
				Log.d(TAG, "bEndpoint" + i + ": " + UsbConstants.USB_DIR_IN);
				// The last bulk IN and bulk OUT endpoints found are kept. With no OUT endpoint the
				// send throws and the call returns -5.
				if (usbInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
						bulkIn = usbInterface.getEndpoint(i);
						Log.d(TAG, "inEndpoint: " + i);
					} else {
						bulkOut = usbInterface.getEndpoint(i);
						Log.d(TAG, "outEndpoint: " + i);
					}
				}
			}

			mUsbDeviceConnection.claimInterface(usbInterface, true);

			if (partPackageSendData(mUsbDeviceConnection, bulkOut, realSendData,
					sendDataLen, mtimeout)) {
				ByteBuffer buffer = ByteBuffer.allocate(countMaxSize);
				// 创建监听和绑定接口
				UsbRequest request = new UsbRequest();
				try {
				request.initialize(mUsbDeviceConnection, bulkIn);
				request.queue(buffer, countMaxSize);

				// 等待处理结果
				if (mUsbDeviceConnection.requestWait() == request) {
					byte[] byte_ret = buffer.array();
					receiveRealData = byte_ret;

					String receiveDataStr = Utils.bytesToHexString(receiveRealData, 100);
					Log.d(TAG, "receiveRealData : " + receiveDataStr);

					// On API 26 and later the buffer position is also checked, so a reply of four
					// bytes or fewer yields -4.
					if (receiveRealData == null || receiveRealData.length <= 4
							|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
									&& buffer.position() <= 4)) {
						return -4;
					} else if (Utils.bytesToHexString(receiveRealData, 1)
							.equals("81")) {
						// A first byte of hex 81 returns the buffer's first sendDataLen bytes
						// unstripped, which is the reply cancel looks for.
						System.arraycopy(receiveRealData, 0, pOutData, 0,
								sendDataLen);
						return sendDataLen;
					} else {
						receiveRealDataLength = Utils
								.getRealDataLength(receiveRealData);
						Log.d(TAG, "receiveRealDataLength : "
								+ receiveRealDataLength);

						// 通过00 00 00 00 80的命令状态数据区长度为0，可能还有数据未返回需要再收
						// 故循环收包直到超时，超时仍未收到则返回-3
						if (receiveRealDataLength == 0
								&& Utils.bytesToHexStringByIndex(receiveRealData, 7,
										1).equals("80")) {
							// Each zero-length reply whose byte 7 is hex 80 restarts the timer, so
							// the device can keep extending the wait. Because requestWait blocks,
							// the timer is checked only between packets.
							long time = SystemClock.elapsedRealtime();
							int ireturn = 1;
							while (true) {
								if (SystemClock.elapsedRealtime() - time > mtimeout) {
									ireturn = 1;
									break;
								}
								// clear resets position and limit so the next reply is written
								// from the start of the same backing array.
								buffer.clear();
								request.queue(buffer, countMaxSize);
								if (mUsbDeviceConnection.requestWait() == request) {
									receiveRealData = buffer.array();
									if (receiveRealData == null)
										continue;
									// A reply with a payload and a first byte of hex 80 ends the
									// wait with success.
									if (Utils.getRealDataLength(receiveRealData) > 0
											&& Utils.bytesToHexStringByIndex(
													receiveRealData, 0, 1)
													.equals("80")) {
										ireturn = 0;
										break;
									} else if (Utils
											.getRealDataLength(receiveRealData) == 0
											&& Utils.bytesToHexStringByIndex(
													receiveRealData, 7, 1)
													.equals("80")) {
										time = SystemClock.elapsedRealtime();
										continue;
									} else if (Utils.bytesToHexString(
											receiveRealData, 1).equals("81")) {
										System.arraycopy(receiveRealData, 0,
												pOutData, 0, sendDataLen);
										return sendDataLen;
									}
								}
							}
							// Reached only when elapsed time passed mtimeout, including after
							// cancel set it to 0.
							if (ireturn != 0) {
								return -3;
							}
							System.arraycopy(receiveRealData,
									10, pOutData, 0,
									Utils.getRealDataLength(receiveRealData));
							Log.d(TAG,
									"receiveData(hasWait) : "
											+ Utils.bytesToHexString(
													pOutData,
													Utils.getRealDataLength(receiveRealData)));
							return Utils.getRealDataLength(receiveRealData);

						} else {
							// Single-reply case: the payload is copied from offset 10, and its
							// length is returned at the end of the method.
							System.arraycopy(receiveRealData,
									10, pOutData, 0,
									receiveRealDataLength);
							Log.d(TAG,
									"receiveData : "
											+ Utils.bytesToHexString(pOutData,
													receiveRealDataLength));
						}
					}
				} else {
					return -6;
				}
				} finally {
					// Closes the request on every path out of the try, including the early
					// returns.
					request.close();
				}
			} else {
				return -2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -5;
		}
		return receiveRealDataLength;
	}

}
