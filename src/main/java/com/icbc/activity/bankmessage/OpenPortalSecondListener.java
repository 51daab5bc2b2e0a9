/*
 * View click handler that opens a portal-trade web-view menu entry with the second of the
 * activity's logoutParams. Unlike the dialog variants, it leaves the message list open.
 * logoutParams must hold at least two elements.
 */
package com.icbc.activity.bankmessage;

import android.view.View;

import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;

class OpenPortalSecondListener implements View.OnClickListener {

    final BankMessageListActivity activity;

    OpenPortalSecondListener(BankMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MenuEntity menuEntity = new MenuEntity();

        menuEntity.setType(ICBCAllMenuService.MenuType.portaltradewebview.toString());
        menuEntity.setParam(activity.logoutParams[1]);
        activity.navigationService.openMenu(menuEntity);
    }
}
