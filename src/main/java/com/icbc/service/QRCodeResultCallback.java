package com.icbc.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.webkit.URLUtil;

import com.icbc.activity.qrcode.QRCodeInfoActivity;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.view.ICBCDialog;
import com.icbc.view.ToastUtil;

import java.util.HashMap;

class QRCodeResultCallback implements HttpCallback
{

    final ICBCQRCodeService service;
    final Message message;
    final String qrCodeText;
    final boolean saveFlag;
    
    QRCodeResultCallback(ICBCQRCodeService icbcqrcodeservice, Message message, String s, boolean flag)
    {
        service = icbcqrcodeservice;
        this.message = message;
        qrCodeText = s;
        saveFlag = flag;
    }

    @Override
    public void onCallBack(HttpRespEntity httpResponse)
    {
    	HashMap<String, Object> opdata = httpResponse.getOpdata();
        if (opdata.containsKey("tranErrCode"))
        {
            String qrCode = (String) opdata.get("qrCode");
            
            //二维码内容为网址时询问是否继续访问
            if(URLUtil.isHttpUrl(qrCode) || URLUtil.isHttpsUrl(qrCode))
            {
                String messageText = "您扫描的不是工行二维码，已识别此二维码内容为："+ qrCode +"，是否继续访问？";
                AlertDialog confirmDialog = ICBCDialog.createConfirmDialog(service.activity, messageText);
                confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "是", new OpenUrlClickListener(this, qrCode));
                confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "否", new QRCodeDialogCancelListener(this));
                confirmDialog.show();
            }
            else
            {
                String messageText = (String)opdata.get("tranErrDispMsg");
                AlertDialog alertdialog = ICBCDialog.createConfirmDialog(service.activity, messageText);
                alertdialog.setButton(-1, "确定", new QRCodeDialogOkListener(this));
                alertdialog.show();
            }
        }
        else
        {
            message.obj = ICBCQRCodeService.HandleQRCodeResult.SUCCESS;
            service.handler.sendMessage(message);
            opdata.put("qrCodeInfo", qrCodeText);
            
            if(saveFlag)
            {
                try
                {
                    String appName = "快捷链接";
                    if (opdata.containsKey("qrPName"))
                    {
                        appName = (String) opdata.get("qrPName");
                    }
                    String transDate = (String) opdata.get("qrDate");
                    service.qrParser.insertQRCode(appName, transDate, qrCodeText);
                } 
                catch (Exception e)
                {
                    ToastUtil.show(service.activity, "保存二维码明细异常");
                }
            }
            
            if (opdata.get("qrCodeType").equals("1") && opdata.get("action").toString().startsWith("b2c"))
            {
                service.dispatchQrAction(opdata);
            }
            else if (opdata.get("qrCodeType").equals("1") && opdata.get("action").toString().equalsIgnoreCase("ebill"))
            {
                service.dispatchQrAction(opdata);
            }
            else if (opdata.get("qrCodeType").equals("1") && opdata.get("action").toString().equalsIgnoreCase("externalwebview"))
            {
                //转外部链接二维码。
                service.dispatchQrAction(opdata);
            }
            else
            {
                Intent intent = new Intent(service.activity, QRCodeInfoActivity.class);
                intent.putExtra("opdata", opdata);
                service.activity.startActivity(intent);
            }
        }
    }
}
