/*
 * Opens the detail screen for a tapped bank message row, but only when that row's paramFlag is
 * "1"; taps on any other row do nothing.
 */
package com.icbc.activity.login;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.icbc.directbank.R;

import java.util.HashMap;

/**
 * 银行信息列表点击事件
 */

class BankMsgItemClickListener implements AdapterView.OnItemClickListener {
    final BankMsgListActivity activity;

    BankMsgItemClickListener(BankMsgListActivity activity) {
        super();
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Works because the adapter's getItem returns the row's HashMap; its title1 and text1
        // become the detail screen's "title" and "content" extras.
        HashMap infoerrMap = (HashMap) (parent.getItemAtPosition(position));

        if ("1".equals((String) infoerrMap.get("paramFlag"))) {
            // 要跳转
            Intent intent = new Intent();
            intent.setClass(activity, BankMsgDetailActivity.class);
            intent.putExtra("title", (String) infoerrMap.get("title1"));
            intent.putExtra("content", (String) infoerrMap.get("text1"));
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
