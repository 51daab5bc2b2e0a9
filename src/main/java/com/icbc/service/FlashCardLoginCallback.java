/*
 * Reads flashCardActiveNoLogin from the response. "1" marks the menu as a jump and navigates
 * directly, while "0" also forces login and goes through openMenu instead.
 */
package com.icbc.service;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.pojo.MenuEntity;

// 根据闪卡免登录激活标志决定是否需要登录后跳转
class FlashCardLoginCallback implements HttpCallback {
    final ICBCNavigationService service;
    final MenuEntity menu;
    FlashCardLoginCallback(ICBCNavigationService s, MenuEntity m) {
        this.service = s; this.menu = m;
    }
    @Override
    public void onCallBack(HttpRespEntity resp) {
        String opData = (String) resp.getOpdata().get("flashCardActiveNoLogin");
        if ("1".equals(opData)) {
            menu.setOtherParam("jump");
            service.activity.navigationService.navigate(menu);
        } else if ("0".equals(opData)) {
            menu.setOtherParam("jump");
            menu.setNeedLogin("1");
            service.activity.navigationService.openMenu(menu);
        }
    }
}
