package com.icbc.im.ui.chatview;

public interface ChatItemClickCallback {
	/** child is -1 for a top-level entry without sub-entries. */
	void onItemClick(int group, int child);
}
