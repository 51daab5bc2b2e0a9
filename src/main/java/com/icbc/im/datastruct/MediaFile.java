/*
 * Holds media bytes and a length, set separately with no check that they agree.
 */
package com.icbc.im.datastruct;

import java.io.FileDescriptor;

public class MediaFile {
	private byte[] data = null;
	private int length;
	private FileDescriptor descriptor = null;

	public void setLength(int value) {
		length = value;
	}

	public void setData(byte[] data2) {
		data = data2;
	}
}
