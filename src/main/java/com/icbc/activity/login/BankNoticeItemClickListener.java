/*
 * Acts on a tapped notice row according to its BAK1 flag. With "true", BAK2 is a menu id and that
 * menu is opened. With "link_true", BAK2 is a link that is opened in a webview menu. Any other
 * value does nothing. Exceptions in either branch are logged and not rethrown.
 */
package com.icbc.activity.login;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.icbc.application.Constants;
import com.icbc.directbank.R;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;
import com.icbc.util.AppLogger;
import com.icbc.view.ICBCDialog;

import java.util.HashMap;

class BankNoticeItemClickListener implements AdapterView.OnItemClickListener {
    final BankNoticeListActivity activity;

    BankNoticeItemClickListener(BankNoticeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        HashMap hashMap = (HashMap) adapterView.getItemAtPosition(i);
        if ("true".equals((String) hashMap.get("BAK1"))) {
            try {
                String str = (String) hashMap.get("BAK2");

                // Sub-menus are searched first; the main-menu map is consulted only when the id is
                // not a sub-menu.
                MenuEntity rawMainMenu = (MenuEntity) ICBCAllMenuService.getSubMenuById().get(str);
                if (rawMainMenu == null) {
                    rawMainMenu = (MenuEntity) ICBCAllMenuService.getMainMenuById().get(str);
                }

                // An id found in neither map opens nothing: the Full client version shows an alert
                // that the jump is not supported, and other versions return silently.
                if (rawMainMenu == null) {
                    if (Constants.clientVersionType == Constants.ClientVersionType.Full) {
                        ICBCDialog.createAlertDialog((Context) this.activity.thisActivity,
                                this.activity.thisActivity.getString(R.string.jump_menu_not_support_full)).show();
                        return;
                    }
                    return;
                }
                this.activity.navigationService.openMenu(rawMainMenu);
            } catch (Exception e) {
                AppLogger.log((Object) e);
            }
        } else if ("link_true".equals((String) hashMap.get("BAK1"))) {
            try {
                String str2 = (String) hashMap.get("BAK2");
                // A new webview-type entity carries the link as its param, so the link needs no
                // entry in either menu map.
                MenuEntity menuEntity = new MenuEntity();
                menuEntity.setType(ICBCAllMenuService.MenuType.webview.toString());
                menuEntity.setParam(str2);
                this.activity.navigationService.openMenu(menuEntity);
            } catch (Exception e2) {
                AppLogger.log((Object) e2);
            }
        }
    }
}
