/*
 * Caches a row's title TextView so BankMsgListAdapter can rebind recycled rows without calling
 * findViewById again.
 */
package com.icbc.activity.login;

import android.widget.TextView;

final class BankMsgViewHolder {
    TextView titleView;

    final BankMsgListAdapter adapter;

    BankMsgViewHolder(BankMsgListAdapter bankMsgListAdapter) {
        super();
        adapter = bankMsgListAdapter;
    }
}
