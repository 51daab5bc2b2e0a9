/*
 * Dialog button handler that opens a web-view menu entry through the activity's navigation
 * service, using the first of the activity's loginParams as its parameter. It then finishes the
 * message list screen, so loginParams must hold at least one element.
 */
package com.icbc.activity.bankmessage;

import android.content.DialogInterface;

import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;

class OpenFirstLinkListener implements DialogInterface.OnClickListener {

    final BankMessageListActivity activity;

    OpenFirstLinkListener(BankMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        MenuEntity menuEntity = new MenuEntity();

        menuEntity.setType(ICBCAllMenuService.MenuType.webview.toString());
        menuEntity.setParam(activity.loginParams[0]);
        activity.navigationService.openMenu(menuEntity);
        activity.thisActivity.finish();

    }
}
