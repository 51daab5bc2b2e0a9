package com.icbc.service;

import android.content.Intent;
import android.net.Uri;

import com.icbc.activity.base.BaseActivity;
import com.icbc.im.connection.IMManager;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.util.AppLogger;
import com.icbc.im.utils.DeviceUtil;

import java.util.HashMap;

final class EncryptedTransCallback implements HttpCallback
{
    
    final BaseActivity activity;
    final String scheme;
    final String menuName; 
    final String menuParam;

    EncryptedTransCallback(BaseActivity baseactivity, String s, String s1, String s2)
    {
        activity = baseactivity;
        scheme = s;
        menuName = s1;
        menuParam = s2;
    }

    @Override
    public void onCallBack(HttpRespEntity httpResponse)
    {
        try
        {
            HashMap<String, Object> opdata = httpResponse.getOpdata();

            if(opdata.containsKey("encTranData"))
            {
                if(ApkDownloader.isInstalled(activity, scheme))
                {
                    String uriString = scheme + "://startType=EBANKAPPINJECT&ENCTRANDATA=" + opdata.get("encTranData") + "&" + "MERSIGNMSG=" + opdata.get("merSignMsg") + 
                            "&" + "DeviceToken=" + DeviceUtil.getDeviceToken() + 
                            "&" + "IMUserId=" + IMManager.getInstance().getUserId();
                    // only the scheme is logged, the URI carries the encrypted session data
                    AppLogger.log("uriString", scheme);
                    Uri uriScheme = Uri.parse(uriString);
                    Intent imIntent = new Intent("android.intent.action.VIEW", uriScheme);
                    imIntent.setFlags(268435456);
                    activity.startActivity(imIntent);
                }
                else
                {
                	PushServiceHelper.downloadImApk(activity, menuName, scheme, menuParam);
                }
            }
            else
            {
                PushServiceHelper.downloadImApk(activity, menuName, scheme, menuParam);
            }
        }
        catch (Exception exception)
        {
            PushServiceHelper.downloadImApk(activity, menuName, scheme, menuParam);
        }
    }
}
