/*
 * Callback that receives each value from the reader together with its ReceiveStatus kind.
 */
package com.icbc.mpay.driver;

public interface IReceiveDataCallBack {
	public void onReceiveData(int data, ReceiveStatus status);
}
