/*
 * Acts only on what == 1. It refreshes the main view when the service's activity is a MainActivity
 * and then calls goBack. Any other message gets nothing beyond the base handler.
 */
package com.icbc.service;

import android.os.Handler;
import android.os.Message;

import com.icbc.activity.main.MainActivity;

// 收到 what == 1 后通知主页，再执行返回
class NavigationRefreshHandler extends Handler {
    final ICBCNavigationService service;
    NavigationRefreshHandler(ICBCNavigationService s) { this.service = s; }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            if (service.activity instanceof MainActivity) {
                ((MainActivity) service.activity).getMainView().refresh();
            }
            service.goBack();
        }
    }
}
