/*
 * Handles the logon response. It always shows a toast and hides the progress dialog first, then
 * reads SuccessFlag from the opdata map. On "1" it loads the configured module page or forwards
 * the activity. Any other value resets the logon state and shows an alert whose button closes the
 * activity.
 */
package com.icbc.im.ui.activity.logon;

import android.app.AlertDialog;

import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpCallback;
import com.icbc.im.ui.support.AlertDialogFactory;
import com.icbc.im.utils.DebugLog;
import com.icbc.im.utils.android.ToastUtils;

import java.util.HashMap;

/**
 * 登录结果回调
 */
class LogonResultCallback implements HttpCallback {
    final LogonWapActivity activity;

    LogonResultCallback(LogonWapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallBack(HttpRespEntity ret) {
        ToastUtils.show(activity.context, "\u8fde\u63a5\u624b\u673a\u94f6\u884c\u6210\u529f\uff01");
        activity.hideProgress();

        DebugLog.log("logon ret Hash:" + ret.toString());
        // 结果处理
        String SuccessFlag = (String) ((HashMap) ret.getResultHashMap().get("opdata")).get("SuccessFlag");
        if ("1".equals(SuccessFlag)) {
            // 判断是否为模块
            if (activity.moduleFlags.containsKey(activity.moduleId)) {
                HashMap parameterHash = (HashMap) ret.getResultHashMap().get("parameter");
                LogonWapActivity.sessionId = (String) parameterHash.get("dse_sessionId");
                LogonWapActivity.serverId = (String) parameterHash.get("serverId");
                activity.loginService.setLoggedIn(true);
                // The page URL is the function config's host prefix followed by its path.
                String mFuncUrl = activity.funcConfig.getFuncUrlIpPort() + activity.funcConfig.getUrl();
                activity.webView.loadUrl(mFuncUrl);
            } else {
                // 非模块跳转
                activity.forwardTo(ret.getResultHashMap());
            }
        } else {
            activity.hideProgress();
            LogonWapActivity.resetLogon();
            AlertDialog dialog = AlertDialogFactory.create(activity.context, "\u8eab\u4efd\u8ba4\u8bc1\u5931\u8d25\uff01");
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "\u786e\u5b9a", new LogonResultDialogListener(this));
            dialog.show();
        }
    }
}
