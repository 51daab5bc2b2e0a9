/*
 * Holds a notice row's text view, set once when the row is inflated, so recycled rows skip
 * findViewById.
 */
package com.icbc.activity.login;

import android.widget.TextView;

final class BankNoticeViewHolder {
    final BankNoticeListAdapter adapter;
    TextView timeView;

    BankNoticeViewHolder(BankNoticeListAdapter adapter) {
        this.adapter = adapter;
    }
}
