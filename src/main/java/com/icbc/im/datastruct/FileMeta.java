/*
 * Holds a file's title, size, timestamp and duration without checks; until set, the numbers stay
 * zero and the title null.
 */
package com.icbc.im.datastruct;

public class FileMeta {
	private String title;
	private int size;
	private long timestamp;
	private int duration;

	public String getTitle() {
		return title;
	}

	public void setSize(int value) {
		size = value;
	}

	public void setTimestamp(long timestamp2) {
		timestamp = timestamp2;
	}

	public void setTitle(String value) {
		title = value;
	}

	public int getSize() {
		return size;
	}

	public void setDuration(int max) {
		duration = max;
	}

	public int getDuration() {
		return duration;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
