/*
 * Clickable text span on the login error screen that opens the raw main menu entry with the id
 * "resetpwd".
 */
package com.icbc.activity.login;

import android.text.style.ClickableSpan;
import android.view.View;

import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;

class ResetPwdClickableSpan extends ClickableSpan {

    final DirectBankLoginErrorActivity activity;

    private String targetKey;

    /**
     * 构造器：保存下目标菜单的key。
     */
    ResetPwdClickableSpan(DirectBankLoginErrorActivity activity, String targetKey) {
        super();
        this.activity = activity;

        this.targetKey = targetKey;
    }

    @Override
    public void onClick(View arg0) {
        // Only the key "directbankloginerror" leads to navigation; a span built with any other key
        // does nothing when clicked.
        if (targetKey.equals("directbankloginerror")) {
            MenuEntity menuInfo = (MenuEntity) ICBCAllMenuService.getRawMainMenuById().get("resetpwd");
            activity.thisActivity.navigationService.openMenu(menuInfo);
        }
    }
}
