/*
 * Handles a successful bind-status (I0018) response from IMManager.queryBindStatus by reading its
 * BindFlag field. For "0", it makes sure a chat session for id 90000002 exists and applies a
 * stored welcome text to it. Other values only produce a log line, and "1" does nothing at all.
 */
package com.icbc.im.connection;

import android.text.TextUtils;

import com.icbc.im.application.AppContext;
import com.icbc.im.datastruct.ChatDialog;
import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpCallback;
import com.icbc.im.utils.DebugLog;

class BindFlagCallback implements HttpCallback {
    final IMManager manager;

    BindFlagCallback(IMManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCallBack(HttpRespEntity entity) {
        String sBindFlag = entity.getStringValue("BindFlag");
        // A BindFlag of "1" skips both branches. Null, empty or any other value besides "0" and
        // "1" falls to the failure log.
        if (!"1".equals(sBindFlag)) {
            if ("0".equals(sBindFlag)) {
                DebugLog.log("I0018===", "成功" + "sBindFlag===" + sBindFlag);
                // This is the same session id that createChatIntent opens and getUnreadCount
                // reads. It is looked up first so an existing chat is reused.
                ChatDialog publicChat = AppContext.getInstance().getSessionManager().findSingleChat(90000002L);
                if (publicChat == null) {
                    // No chat exists yet, so a temporary one is opened with type 3. The welcome
                    // text below then always has a session to attach to.
                    publicChat = AppContext.getInstance().getSessionManager().openTempChat(90000002L, 3);
                }
                String icbcSmsWelcome = PreferenceHelper.getValue("big_type_public_account", "public_account_icbcsms_welcome");
                // An empty or missing preference leaves whatever welcome message the chat already
                // has.
                if (!TextUtils.isEmpty(icbcSmsWelcome)) {
                    publicChat.setWelcomeMessage(icbcSmsWelcome);
                }
            } else {
                DebugLog.log("I0018===", "失败" + "sBindFlag===" + sBindFlag);
            }
        }
    }
}
