/*
 * Checks login using the need-login flag of the first entry on the shared static navigation stack,
 * so the stack must be non-empty. LoginCheckHandler goes back when signalled.
 */
package com.icbc.service;

import com.icbc.pojo.MenuEntity;

// 按首个菜单的登录要求确认登录，然后返回
class MenuLoginRunnable implements Runnable {
    final ICBCNavigationService service;
    MenuLoginRunnable(ICBCNavigationService s) { this.service = s; }
    @Override
    public void run() {
        LoginCheckHandler checkHandler = new LoginCheckHandler(this);
        service.ensureLoggedIn(checkHandler,
                ((MenuEntity) ICBCNavigationService.navigationStack.get(0)).isNeedLogin());
    }
}
