/*
 * Page-level events of a chat screen: loading older messages, and recording time running out.
 */
package com.icbc.im.ui.chatview;

public interface ChatPageCallback {
	void onRefresh();

	void onRecordTimeout();
}
