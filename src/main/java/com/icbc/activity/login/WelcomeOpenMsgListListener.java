/*
 * Click handler that opens BankMsgListActivity, passing the welcome data's commonInfoIcoll list as
 * the "result" extra, with a slide-in-from-right transition.
 */
package com.icbc.activity.login;

import android.content.Intent;
import android.view.View;

import com.icbc.directbank.R;

import java.util.ArrayList;

class WelcomeOpenMsgListListener implements android.view.View.OnClickListener {
    final WelcomeActivity activity;

    WelcomeOpenMsgListListener(WelcomeActivity welcomeactivity) {
        super();
        activity = welcomeactivity;

    }

    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(activity, BankMsgListActivity.class);

        // The value must be an ArrayList or null; any other type fails this cast.
        intent.putExtra("result", (ArrayList) activity.dataMap.get("commonInfoIcoll"));

        activity.startActivity(intent);

        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
