/*
 * Handles the server reply to an arrange-number request. It reads mobilePhone from the response's
 * opdata map and opens ArrangeNumberInputActivity with the original request params, the detail
 * activity's netInfo and that phone. It then tells the detail activity to show its arrange table.
 */
package com.icbc.activity.map;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;

import java.util.HashMap;

class ArrangeNumberCallback implements HttpCallback
{
  final ICBCMapDetailActivity activity;
  final HashMap params;
  
  ArrangeNumberCallback(ICBCMapDetailActivity activity, HashMap params)
  {
    this.activity = activity;
    this.params = params;
  }
  
  @Override
  public void onCallBack(HttpRespEntity resp) 
  {
    // Any failure is logged and reported with a short toast, such as a null opdata map or a
    // mobilePhone value that is not a String.
    try{
      HashMap opData = resp.getOpdata();
      String mobilePhone = (String)opData.get("mobilePhone");
      
      Intent intent = new Intent();
      intent.setClass(activity.thisActivity, ArrangeNumberInputActivity.class);
      intent.putExtra("iBusi", params);
      intent.putExtra("netInfo", activity.netInfo);
      intent.putExtra("mobilePhone", mobilePhone);
      activity.startActivity(intent);
      
      activity.showArrangeTable();
    }catch(Exception e){
      Log.e("ArrangeNumberCallback", "arrange number response handling failed", e);
      Toast.makeText(activity, "取号失败，请稍后再试，谢谢！", Toast.LENGTH_SHORT).show();
    }
  }
}
