/*
 * Click handler that opens BankNoticeListActivity, passing the welcome data's itradeinfoList as
 * the "result" extra, with the same right_in/left_out transition as the message list opener.
 */
package com.icbc.activity.login;

import android.content.Intent;
import android.view.View;

import com.icbc.directbank.R;

import java.util.ArrayList;

class WelcomeOpenNoticeListListener implements android.view.View.OnClickListener {
    final WelcomeActivity activity;

    WelcomeOpenNoticeListListener(WelcomeActivity welcomeactivity) {
        super();
        activity = welcomeactivity;

    }

    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(activity, BankNoticeListActivity.class);

        // The value must be an ArrayList or null; any other type fails this cast.
        intent.putExtra("result", (ArrayList) activity.dataMap.get("itradeinfoList"));

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }
}
