package com.icbc.service;

import android.content.DialogInterface;

import com.icbc.activity.base.BaseActivity;
import com.icbc.pojo.MenuEntity;

final class LogoutConfirmListener implements DialogInterface.OnClickListener
{
    
    final BaseActivity activity;

    LogoutConfirmListener(BaseActivity baseactivity)
    {
        activity = baseactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.getConfiguration().setBindMobileNeverTip(true);
        MenuEntity menuEntity = (MenuEntity)ICBCAllMenuService.getMainMenuById().get("messenger");
        MenuEntity clone = (MenuEntity)menuEntity.clone();
        String logoutParam = clone.getLogoutParam();
        String param = logoutParam.substring(logoutParam.indexOf("?") + 1);
        String[] array = param.split("\\|");
        MenuEntity entity = new MenuEntity();
        entity.setType(ICBCAllMenuService.MenuType.portaltradewebview.toString());
        entity.setParam(array[0]);
        activity.navigationService.openMenu(entity);
    }
}
