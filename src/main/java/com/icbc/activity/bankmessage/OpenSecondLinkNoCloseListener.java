/*
 * View click handler that opens a web-view menu entry with the second of the activity's
 * loginParams while keeping the message list open. loginParams must hold at least two elements.
 */
package com.icbc.activity.bankmessage;

import android.view.View;

import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;

class OpenSecondLinkNoCloseListener implements View.OnClickListener {

    final BankMessageListActivity activity;

    OpenSecondLinkNoCloseListener(BankMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MenuEntity menuEntity = new MenuEntity();

        menuEntity.setType(ICBCAllMenuService.MenuType.webview.toString());
        menuEntity.setParam(activity.loginParams[1]);
        this.activity.navigationService.openMenu(menuEntity);
    }
}
