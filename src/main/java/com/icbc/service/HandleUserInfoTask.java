package com.icbc.service;

import com.icbc.activity.base.BaseActivity;
import com.icbc.application.AppConfig;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.push.androidpn.PushSettings;
import com.icbc.service.TransactionService.TransactionType;

import java.util.HashMap;

final class HandleUserInfoTask implements Runnable
{
    
    final BaseActivity activity;

    HandleUserInfoTask(BaseActivity baseactivity)
    {
        activity = baseactivity;
    }

    @Override
    public void run()
    {
        if (!PushSettings.isPushSwitchOn(activity.getBaseContext()) && "".equals(AppConfig.getInstance().getAutoBindFlag()))
        {
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("tranFlag", "42");
            requestParams.put("inClientType", "2");
            requestParams.put("inRecordId", "");
            requestParams.put("inMachineId", PushServiceHelper.getDeviceId());
            requestParams.put("inBindMobile", "");
            HttpReqEntity httpReqEntity = new HttpReqEntity();
            httpReqEntity.setOpName("client_HandleUserInfoOp");
            httpReqEntity.setReqParams(requestParams);
            httpReqEntity.setTransactionType(TransactionType.CustomOpNameWithOutError);
            httpReqEntity.setShowProgressDialogFlag(false);
            HttpRequestTask task = new HttpRequestTask(activity.getBaseContext(), httpReqEntity, null, new HandleUserInfoCallback(this), null);
            task.execute((Void[])null);
        }
    }
}
