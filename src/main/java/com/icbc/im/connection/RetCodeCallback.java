/*
 * Handles a failed manager query (I0036). It reads RETCODE from the public part of the response,
 * not through getStringValue.
 */
package com.icbc.im.connection;

import com.icbc.im.application.AppContext;
import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpErrorCallback;

class RetCodeCallback implements HttpErrorCallback {
    final IMManager manager;

    RetCodeCallback(IMManager im) {
        manager = im;
    }

    @Override
    public void onCallBack(HttpRespEntity entity) {
        String strRetCode = entity.getPublicValue("RETCODE");
        // Only this code resets managerFlag to "0" and persists it. Other codes leave both flags
        // as they were, and the manager field is never changed here.
        if ("L99990003".equals(strRetCode)) {
            // 重置客户经理标志

            IMManager.managerFlag = "0";
            AppContext.getInstance().getUserSettings().setManagerFlag(IMManager.managerFlag);
        }
    }

}
