/*
 * Dialog button handler that opens a portal-trade web-view menu entry through the navigation
 * service, using the first of the activity's logoutParams as its parameter. It then finishes the
 * message list screen, so logoutParams must hold at least one element.
 */
package com.icbc.activity.bankmessage;

import android.content.DialogInterface;

import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;

class OpenPortalFirstListener implements DialogInterface.OnClickListener {

    final BankMessageListActivity activity;

    OpenPortalFirstListener(BankMessageListActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        MenuEntity menuEntity = new MenuEntity();

        menuEntity.setType(ICBCAllMenuService.MenuType.portaltradewebview.toString());
        menuEntity.setParam(activity.logoutParams[0]);
        activity.navigationService.openMenu(menuEntity);
        activity.thisActivity.finish();
    }
}
