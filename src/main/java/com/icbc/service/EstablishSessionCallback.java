package com.icbc.service;

import com.icbc.pojo.HttpRespEntity;

import java.util.HashMap;

class EstablishSessionCallback implements HttpCallback
{
    
    final EstablishSessionTask task;

    EstablishSessionCallback(EstablishSessionTask establishsessiontask)
    {
        task = establishsessiontask;
    }

    @Override
    public void onCallBack(HttpRespEntity httpResponse)
    {
        try
        {
            HashMap<String, Object> opdata = httpResponse.getOpdata();
            String flag = (String)opdata.get("isBindFlag");
            
            if("0".equals(flag) || "2".equals(flag))
            {
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("pushSwitch", "0");
                parameters.put("pushBindMobile", "");
                parameters.put("pushRecordId", "");
                PushServiceHelper.savePushConfig(task.activity.getBaseContext(), parameters);
                PushServiceHelper.showPushConfirmDialog(task.activity);
            }
        }
        catch (Exception e)
        {
        }
    }
}
