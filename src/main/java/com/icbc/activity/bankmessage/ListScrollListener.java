/*
 * Drops the load-more footer once the list already shows every stored message.
 */
package com.icbc.activity.bankmessage;

import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {
	final BankMessageListActivity listActivity;

	ListScrollListener(BankMessageListActivity listActivity) {
		this.listActivity = listActivity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int dbCount = listActivity.messageStore.countMessages();
		// totalItemCount includes the footer row, so with 25 stored messages the footer is removed
		// when 26 items are listed.
		if (totalItemCount == dbCount + 1) {
			listActivity.listView.removeFooterView(listActivity.footerView);
		}
	}

}
