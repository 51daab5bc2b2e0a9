/*
 * Receives public account search results as PublicAccountCard objects, or a failure notice.
 */
package com.icbc.im.connection;

import com.icbc.im.datastruct.PublicAccountCard;

import java.util.ArrayList;

public interface SearchCallback {
	public void onSearchOK(ArrayList<PublicAccountCard> list);
	public void onSearchFailed();
}
