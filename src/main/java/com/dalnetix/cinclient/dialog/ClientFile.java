/*
 * A received file offer built by createFile4Receive, which sets the fields and message id directly
 * since the constructor is private; CinClientFileHandler then calls init with the request.
 */
package com.dalnetix.cinclient.dialog;

/**
 * A file offered by a peer: name, size, package size and message id.
 */
public class ClientFile extends ClientMessage {
	private String fileName;
	/**
	 * Both sizes are ints narrowed from 64-bit header values by the handler.
	 */
	private int fileSize;
	private int packageSize;

	private ClientFile(long peerId) {
		super(peerId);
	}

	public static ClientFile createFile4Receive(long peerId, String fileName, int fileSize, int packageSize, byte[] messageId) {
		ClientFile file = new ClientFile(peerId);
		file.fileName = fileName;
		file.fileSize = fileSize;
		file.packageSize = packageSize;
		file._messageId = messageId;
		return file;
	}

	public String getFileName() {
		return fileName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getPackageSize() {
		return packageSize;
	}
}
