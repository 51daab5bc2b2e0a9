/*
 * Launches the conformity web view on any message, ignoring the message itself, and hands it the
 * param string captured at construction as the "param" extra.
 */
package com.icbc.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.icbc.activity.web.ICBCWebViewForConformity;
import com.icbc.directbank.R;

// 打开 ICBCWebViewForConformity 页面
class ConformityLaunchHandler extends Handler {
    final ICBCNavigationService service;
    final String param;
    ConformityLaunchHandler(ICBCNavigationService s, String p) {
        this.service = s; this.param = p;
    }
    @Override
    public void handleMessage(Message msg) {
        Intent intent = new Intent(service.activity, ICBCWebViewForConformity.class);
        intent.putExtra("param", param);
        service.activity.startActivity(intent);
        // Called right after startActivity so the fade animations apply to this launch.
        service.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
