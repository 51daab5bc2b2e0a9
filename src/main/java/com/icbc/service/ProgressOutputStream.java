/*
 * Wraps an output stream and, after each write, reports the running total of bytes written to a
 * ProgressListener.
 */
package com.icbc.service;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends FilterOutputStream {
	private final ProgressListener listener;
	private long bytesWritten;

	public ProgressOutputStream(OutputStream out, ProgressListener listener) {
		super(out);
		this.listener = listener;
		bytesWritten = 0;
	}

	@Override
	public void write(int oneByte) throws IOException {
		out.write(oneByte);

		bytesWritten++;

		listener.onProgress(bytesWritten);
	}

	/**
	 * Overriding the array form stops FilterOutputStream from writing byte by byte and adds all
	 * length bytes to the total in one step.
	 */
	@Override 
	public void write(byte[] buffer, int offset, int length) throws IOException {
		out.write(buffer, offset, length);

		bytesWritten += length;

		listener.onProgress(bytesWritten);
	}

}
