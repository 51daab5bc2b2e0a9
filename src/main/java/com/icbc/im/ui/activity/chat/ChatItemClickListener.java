/*
 * Turns a tap on a bottom menu entry into an action. The entry is found by position, and its menu
 * item is loaded by id. A status value may stop the tap with a toast, and the item's type string
 * picks what to open or send. Every tap that gets past those checks ends by refreshing the message
 * adapter.
 */
package com.icbc.im.ui.activity.chat;

import android.content.Intent;

import com.icbc.res.StringIds;
import com.icbc.im.datastruct.MenuEntry;
import com.icbc.im.datastruct.MenuItem2;
import com.icbc.im.ui.activity.accountbalance.AccountBalanceRemindActivity;
import com.icbc.im.ui.activity.logon.LogonWapActivity;
import com.icbc.im.ui.chatview.ChatItemClickCallback;
import com.icbc.im.utils.DebugLog;
import com.icbc.im.utils.android.ToastUtils;

// 菜单项点击事件
final class ChatItemClickListener implements ChatItemClickCallback {
    final PublicChatActivity activity;

    ChatItemClickListener(PublicChatActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(int groupPosition, int childPosition) {
        MenuEntry cellInfo = null;
        try {
            // 获取选中业务
            if (childPosition == -1) {
                cellInfo = activity.messageList.get(groupPosition);
            } else {
                cellInfo = activity.messageGroups.get(groupPosition).get(
                        childPosition);
            }
        } catch (Exception ex) {
            // An out-of-range position throws here. The error is logged and cellInfo stays null,
            // so the tap is ignored.
            DebugLog.error(ex.toString());
        }
        if (cellInfo == null) {
            return;
        }
        // 业务ID
        String id = cellInfo.getMenuId();
        MenuItem2 startInfo = activity.sessionDataManager.loadMenuItem(id);
        // A menu id with no loaded item shows the unavailable toast and does nothing else.
        if (startInfo == null) {
            ToastUtils.show(StringIds.menu_unavailable);
            return;
        }
        // 展示statusCode的内容
        String statusCode = startInfo.getSwitch();
        // handleStatusCode returns true only for "0", after it has shown its own toast.
        if (activity.handleStatusCode(statusCode)) {
            return;
        }
        // 选中业务之后的动作
        String actionType = startInfo.getType();
        // Type "1" opens the resolved URL in WebViewActivity. Type "2" hands the resolved URL to
        // IMManager as a command and closes this screen.
        if ("1".equals(actionType)) {
            String url = startInfo.getResolvedUrl();
            activity.openWebView(url);
        } else if ("2".equals(actionType)) {
            String cmd = startInfo.getResolvedUrl();
            activity.returnResultAndFinish(cmd);
        } else if ("3".equals(actionType)) {
            // 需登录手机银行的模块功能
            activity.startActivity(new Intent(activity, LogonWapActivity.class).putExtra("moduleId", id));
        } else if ("5".equals(actionType)) {
            // 账户管家单独的处理
            String actionUrl = startInfo.getResolvedUrl();
            // Type "5" opens AccountBalanceRemindActivity with the current chat session id. Any
            // other type reaches only the refresh below.
            final Intent intent =
                    new Intent(activity, AccountBalanceRemindActivity.class);
            intent.putExtra("chat_session_id", activity.chatSessionId);
            activity.startActivity(intent);
        }

        // This runs after every branch, including type "2", where finish() has already been
        // called.
        activity.messageAdapter.notifyDataSetChanged();
    }
}
