/*
 * Caches the two text views of one inflated detail row, stored as that row's tag.
 */
package com.icbc.activity.qrcode;

import android.widget.TextView;

final class DetailListViewHolder {

	final DetailListAdapter adapter;
	
	DetailListViewHolder(DetailListAdapter adapter){
		this.adapter=adapter;
	}
	
	/** 左边文字显示内容 */
	TextView leftText;
	/** 右边文字显示内容 */
	TextView rightText;
}
