/*
 * Handles login outcome messages for MoreActivity on the Looper this Handler was created on,
 * dispatching on the LoginResult carried in message.obj.
 */
package com.icbc.activity.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.icbc.service.ICBCLoginService.LoginResult;

import java.util.HashMap;

class MoreLoginHandler extends Handler
{
	final MoreActivity activity;
	
	MoreLoginHandler(MoreActivity moreActivity)
	{
		activity = moreActivity;
	}

	public void handleMessage(Message message)
	{
		Bundle bundle = message.getData();
		// The map is read from the data bundle under "result" and is null if the sender put none
		// there; it goes to handleLoginSuccess or handleResult.
		HashMap<String, Object> map = (HashMap<String, Object>) bundle.getSerializable("result");
		Object obj = (LoginResult)message.obj;
		// A message without a LoginResult in obj throws here, because switching on a null enum
		// fails.
		switch((LoginResult)obj)
		{
			case LoginSuccess: 
			{
				// 登录成功
				activity.handleLoginSuccess(map);
				break;
			}
			
			case MainAcctError:
			{
				// 主账户错误
				activity.loginService.handleMainAcctError();
				break;
			}
        
			case Login:
			{
				// 登录
				activity.loginService.setCallbackHandler(activity.loginCallback);
				activity.loginService.showLoginPopup(false);
				break;
			}
        
       		default: 
       		{
       			// 其他登录结果
       			activity.handleResult(map);
       			break;
       		}
		}
	}
}
