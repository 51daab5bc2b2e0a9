/*
 * When the send-number request returns, opens ArrangeNumberSuccessActivity with the response's
 * opData as its "opData" extra. If any exception occurs, the success screen is not opened.
 */
package com.icbc.activity.map;

import android.content.Intent;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;

import java.util.HashMap;

class SendSmsCallback implements HttpCallback {

    final SendSmsClickListener listener;

    SendSmsCallback(SendSmsClickListener sendSmsClickListener) {
        listener = sendSmsClickListener;
    }

    @Override
    public void onCallBack(HttpRespEntity respEntity) {
        try {
            // 获取响应数据
            HashMap<String, Object> opData = respEntity.getOpdata();

            Intent intent =new Intent();  
            intent.setClass(listener.activity.thisActivity, ArrangeNumberSuccessActivity.class);
            intent.putExtra("opData",opData);
            listener.activity.startActivity(intent); 
        } catch (Exception e) {
        }

    }
}
