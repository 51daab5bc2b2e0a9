package com.icbc.service;

import com.icbc.application.AppConfig;
import com.icbc.pojo.HttpRespEntity;

import java.util.HashMap;

class HandleUserInfoCallback implements HttpCallback
{
    
    final HandleUserInfoTask task;

    HandleUserInfoCallback(HandleUserInfoTask handleuserinfotask)
    {
        task = handleuserinfotask;
    }

    @Override
    public void onCallBack(HttpRespEntity httpResponse)
    {
        try
        {
            AppConfig.getInstance().setAutoBindFlag("1");
            HashMap<String, Object> opdata = httpResponse.getOpdata();
            String inRecordId = (String)opdata.get("inRecordId");
            String inBindMobile = (String)opdata.get("inBindMobile");
            
            if(!"".equals(inRecordId))
            {
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("pushSwitch", "1");
                parameters.put("pushBindMobile", inBindMobile);
                parameters.put("pushRecordId", inRecordId);
                PushServiceHelper.savePushConfig(task.activity.getBaseContext(), parameters);
            }
        }
        catch (Exception exception)
        {
        }
    }
}
