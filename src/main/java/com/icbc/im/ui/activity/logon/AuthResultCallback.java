/*
 * Handles the authentication response and decides what the activity does next. For the "EMall" app
 * type it passes the response to one of two activity handlers, chosen by the static bankConnected
 * flag. Otherwise it checks three response flags in order. A NeedLogInFlag of "1" schedules a
 * retry. A failed credential or forward check shows an alert whose button closes the activity.
 * Success stores the forward URLs and calls activity.logon. bankConnected is cleared at the end,
 * which the three early returns skip.
 */
package com.icbc.im.ui.activity.logon;

import android.app.AlertDialog;

import com.google.gson.JsonSyntaxException;
import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpCallback;
import com.icbc.im.ui.support.AlertDialogFactory;
import com.icbc.im.utils.DebugLog;

/**
 * 统一认证结果回调
 */
class AuthResultCallback implements HttpCallback {
    final LogonWapActivity activity;

    AuthResultCallback(LogonWapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallBack(HttpRespEntity ret) {
        // The literal is compared with equals, so a null appType takes the else branch.
        if ("EMall".equals(activity.appType)) {
            // LogonCisnoCallback sets bankConnected to true once the cisno arrives, which selects
            // the connected handler over the initial one.
            if (LogonWapActivity.bankConnected)
                activity.handleConnectedResult(ret);
            else
                activity.handleInitialResult(ret);
        } else {
            String mNeedLogInFlag = ret.getStringValue("NeedLogInFlag");
            if ("1".equals(mNeedLogInFlag)) {
                // The retry runs one second later on the activity's handler. Returning here leaves
                // bankConnected unchanged.
                activity.handler.postDelayed(new RetryLogonRunnable(this), 1000);
                return;
            }

            DebugLog.log("logon ret Hash:" + ret.toString());
            // 判断鉴权是否成功
            String CheckCredFlag = ret.getStringValue("CheckCredFlag");
            // Any value other than "1", null included, counts as failure. resetLogon runs before
            // the alert, so the state is cleared even if the button is never tapped.
            if (!"1".equals(CheckCredFlag)) {
                LogonWapActivity.resetLogon();
                AlertDialog dialog = AlertDialogFactory.create(activity.context, "\u9274\u6743\u5931\u8d25");
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "\u786e\u5b9a", new AuthFailDialogListener(this));
                dialog.show();
                return;
            }

            // 判断权限
            String ForwardFlag = ret.getStringValue("ForwardFlag");
            if (!"1".equals(ForwardFlag)) {
                LogonWapActivity.resetLogon();
                AlertDialog dialog = AlertDialogFactory.create(activity.context, "\u60a8\u7684\u6743\u9650\u4e0d\u8db3\uff01");
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "\u786e\u5b9a", new PermissionDialogListener(this));
                dialog.show();
                return;
            }

            // 鉴权成功要发起登录
            LogonWapActivity.forwardUrl = ret.getStringValue("ForwardUrl");
            LogonWapActivity.funcUrlIpPort = ret.getStringValue("FuncUrlIpPort");

            try {
                activity.logon(ret);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        // 回调完毕取消标志
        LogonWapActivity.bankConnected = false;

    }
}
