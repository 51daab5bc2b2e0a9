/*
 * Card adapter variant opened by initcard with a storage path, with name and version queries.
 */
package com.icbc.mpay.seadpater.sd;

import com.icbc.mpay.seadpater.ISeAdapter;

public interface ISdCardAdapter extends ISeAdapter {
	public boolean initcard(String path);

	public String getAdapterName();

	public String getAdapterVersion();
}
