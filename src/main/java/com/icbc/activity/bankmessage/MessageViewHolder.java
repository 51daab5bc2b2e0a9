/*
 * Caches one row's icon, title, time and checkbox views plus the owning adapter.
 */
package com.icbc.activity.bankmessage;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class MessageViewHolder {
	final BankMessageAdapter adapter;

	ImageView iconView;

	TextView titleView;

	TextView timeView;

	CheckBox checkBox;

	MessageViewHolder(BankMessageAdapter adapter) {
		this.adapter = adapter;
	}
}
