/*
 * On click, checks the mobile number and sends the take-number request for the chosen outlet and
 * business. On a valid number, SendSmsCallback handles the response. An empty number or one in the
 * wrong format only shows a toast, and no request is made.
 */
package com.icbc.activity.map;

import android.view.View;

import com.icbc.directbank.R;
import com.icbc.util.AppLogger;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.service.TransactionService.TransactionType;
import com.icbc.view.ToastUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

class SendSmsClickListener implements View.OnClickListener {

    final ArrangeNumberInputActivity activity;

    SendSmsClickListener(ArrangeNumberInputActivity arrangeNumberInputActivity) {
        activity = arrangeNumberInputActivity;
    }

    @Override
    public void onClick(View v) {

        // The displayed SMS type text is turned into its code by getSmsTypeCode;
        // SmsTypeSelectListener sets this text.
        String smsType=ArrangeNumberInputActivity.getSmsTypeCode(activity.smsTypeText.getText().toString());
        String mobile=activity.aQuery.id(R.id.mobile_num).getText().toString().trim();//手机号码
        
        if("".equals(mobile)){
            
            ToastUtil.show(activity.thisActivity, "请输入手机号码");
            
        }else if(!Pattern.compile("^[1]{1}[0-9]{10}$").matcher(mobile.trim()).matches()){
            
            ToastUtil.show(activity.thisActivity, "请输入正确的手机号码");
            
        }else{
        
            //发送短信
            HashMap smsMap = new HashMap();
            // tranFlag "3" selects sending on the same op that queryNodeDetail calls with "2". The
            // outlet codes and name come from netInfo, and busiNo comes from the tapped row's
            // busiInfo.
            smsMap.put("tranFlag", "3");
            smsMap.put("in_smsType", smsType);
            smsMap.put("in_mobile", mobile);
            smsMap.put("in_NetAreaCode", activity.netInfo.get("netareacode"));
            smsMap.put("in_NetNetCode", activity.netInfo.get("netnodecode"));
            smsMap.put("in_NetName", activity.netInfo.get("Name"));
            smsMap.put("in_busiNo", activity.busiInfo.get("busiNo"));
            AppLogger.log("map", smsMap.toString());
            // 网络提交            
            HttpReqEntity httpReqEntity = new HttpReqEntity();
            httpReqEntity.setReqParams(smsMap);
            httpReqEntity.setOpName("iPhoneMapQueryOp");
            httpReqEntity.setTransactionType(TransactionType.CustomOpName);
            activity.doAsync(httpReqEntity, new SendSmsCallback(this));
        }
        
    }
}
