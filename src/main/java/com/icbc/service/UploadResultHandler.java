/*
 * Receives PhotoUploadTask's result message on the thread whose looper it was created on and shows
 * an alert: fixed success text for message 0, the carried error text for message 1; other values
 * show nothing.
 */
package com.icbc.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.icbc.activity.base.BaseActivity;
import com.icbc.view.ICBCDialog;

final class UploadResultHandler extends Handler
{
	final BaseActivity activity;
	
	UploadResultHandler(BaseActivity activity)
	{
		super();
		this.activity=activity;
	}
	
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        
        switch(msg.what){
        case 0: //成功
			ICBCDialog.createAlertDialog((Context) activity, "上传成功!").show();
        	break;
        case 1:
			ICBCDialog.createAlertDialog((Context) activity, (String)msg.obj).show();
        	break;
        }
        
    }

}
