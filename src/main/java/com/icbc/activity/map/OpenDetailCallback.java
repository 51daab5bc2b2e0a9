/*
 * After the outlet detail request returns, opens ICBCMapDetailActivity with the response's opData
 * and the outlet's netInfo as extras. The outlet info is fixed when the callback is built, and the
 * transition slides in from the right. If any exception occurs, the detail page is not opened.
 */
package com.icbc.activity.map;

import android.content.Intent;

import com.icbc.directbank.R;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;

import java.util.HashMap;

class OpenDetailCallback implements HttpCallback {

    final ICBCMapActivity activity;

    final HashMap netInfo;

    OpenDetailCallback(ICBCMapActivity icbcMapActivity,HashMap netInfo) {
        activity = icbcMapActivity;
        this.netInfo=netInfo;
    }

    @SuppressWarnings("unchecked")
    public void onCallBack(HttpRespEntity respEntity) {
        try {
            // 获得 opdata
            HashMap<String, Object> opData = respEntity.getOpdata();
            
            Intent intent =new Intent();  
            intent.setClass(activity, ICBCMapDetailActivity.class);
            intent.putExtra("opData",opData);
            intent.putExtra("netInfo",netInfo);
            activity.startActivity(intent); 
			activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            

        } catch (Exception e) {
            
        }
    }
}
