/*
 * Callback run when RefreshListView asks for older entries.
 */
package com.icbc.im.ui.support;

public interface SupportListener {
	void onRefresh();
}
