/*
 * Dialog button handler that opens a web-view menu entry through the navigation service, using the
 * second of the activity's loginParams as its parameter. It then finishes the message list screen,
 * so loginParams must hold at least two elements.
 */
package com.icbc.activity.bankmessage;

import android.content.DialogInterface;

import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;

class OpenSecondLinkListener implements DialogInterface.OnClickListener {

    final BankMessageListActivity activity;

    OpenSecondLinkListener(BankMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        MenuEntity menuEntity = new MenuEntity();

        menuEntity.setType(ICBCAllMenuService.MenuType.webview.toString());
        menuEntity.setParam(activity.loginParams[1]);
        activity.navigationService.openMenu(menuEntity);
        activity.thisActivity.finish();
    }
}
