package com.icbc.service;

import com.icbc.activity.base.BaseActivity;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.service.TransactionService.TransactionType;

import java.util.HashMap;

final class EstablishSessionTask implements Runnable
{
    
    final BaseActivity activity;

    EstablishSessionTask(BaseActivity baseactivity)
    {
        activity = baseactivity;
    }

    @Override
    public void run()
    {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("netType", "59");
        requestParams.put("tranFlag", "40");
        requestParams.put("inClientType", "2");
        requestParams.put("inRecordId", PushServiceHelper.getRecordId());
        requestParams.put("inMachineId", PushServiceHelper.getDeviceId());
        requestParams.put("inBindMobile", PushServiceHelper.getBindMobile());
        HttpReqEntity httpReqEntity = new HttpReqEntity();
        httpReqEntity.setReqParams(requestParams);
        httpReqEntity.setTransactionType(TransactionType.EstablishSessionWithOutUpdateWithOutError);
        httpReqEntity.setShowProgressDialogFlag(false);
        HttpRequestTask task = new HttpRequestTask(activity.getBaseContext(), httpReqEntity, null, new EstablishSessionCallback(this), null);
        task.execute((Void[])null);
    }
}
