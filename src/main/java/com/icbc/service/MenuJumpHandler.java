/*
 * Maps the menu's resolved param to a screen by prefix, checked in order, and starts that screen
 * with the menu attached and a fade transition. Several prefixes hand off to their own launch path
 * and return early: IM chat, intents stored in the menu's other param, the cloud pay quick launch
 * and the jump to another app. Any prefix not listed is treated as a fully qualified class name.
 * Every exception, including a failed class lookup, is printed and swallowed, so the user stays on
 * the current screen.
 */
package com.icbc.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.icbc.activity.bankmessage.BankMessageListActivity;
import com.icbc.activity.cloudpay.ICBCCloudPayJumpActivity;
import com.icbc.activity.contact.ContactActivity;
import com.icbc.activity.login.JumpToWelcomeActivity;
import com.icbc.activity.map.ICBCMapActivity;
import com.icbc.activity.reg.SelfRegAgreementActivity;
import com.icbc.activity.share.BindMicroBlogActivity;
import com.icbc.activity.usbkey.UKeyAsistantActivity;
import com.icbc.directbank.R;
import com.icbc.im.connection.IMManager;
import com.icbc.pojo.MenuEntity;
import com.icbc.util.DeviceInfo;
import com.icbc.view.ToastUtil;

// 按菜单参数决定跳转的 Activity
class MenuJumpHandler extends Handler {
    final ICBCNavigationService service;
    final MenuEntity menu;

    MenuJumpHandler(ICBCNavigationService service, MenuEntity menu) {
        this.service = service;
        this.menu = menu;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // Because matching is by prefix, extra text after the screen name, such as a query
            // string, still selects that screen.
            String resolvedParam = ICBCNavigationService.getResolvedParam(menu);
            Class<?> targetClass = null;

            if (resolvedParam.startsWith("UKeyAsistantActivity")) {
                targetClass = UKeyAsistantActivity.class;
            } else if (resolvedParam.startsWith("SelfRegAgreementActivity")) {
                targetClass = SelfRegAgreementActivity.class;
            } else if (resolvedParam.startsWith("ICBCMapActivity")) {
                targetClass = ICBCMapActivity.class;
            } else if (resolvedParam.startsWith("JumpToWelcomeActivity")) {
                targetClass = JumpToWelcomeActivity.class;
            } else if (resolvedParam.startsWith("BankMessageListActivity")) {
                // Falls through to the generic launch below only when IM is unavailable.
                targetClass = BankMessageListActivity.class;
                // IM 消息启用时改走 IM 界面，否则打开普通消息列表
                if (PushServiceHelper.isImAvailable()) {
                    if (PushServiceHelper.isPushEnabled()) {
                        Intent intent = IMManager.getInstance().createChatIntent();
                        service.activity.startActivity(intent);
                        return;
                    }
                    // When IM is available but push is disabled, only a toast is shown and no
                    // message list opens.
                    ToastUtil.show(service.activity, "该功能暂不可用，请稍候再试");
                    return;
                }
            } else if (resolvedParam.startsWith("BindMicroBlogActivity")) {
                targetClass = BindMicroBlogActivity.class;
            } else if (resolvedParam.startsWith("ContactActivity")) {
                targetClass = ContactActivity.class;
            } else if (resolvedParam.startsWith("MobileIMJump")) {
                // IM 跳转: 由 PushServiceHelper 处理，直接返回
                PushServiceHelper.jumpToImMenu(service.activity, menu);
                return;
            } else if (resolvedParam.startsWith("IM_START_ACTIVITY")) {
                // The other param must hold an Intent here. Any other type throws
                // ClassCastException, which the catch below swallows.
                Intent gotoIntent = (Intent) menu.getOtherParam();
                service.activity.startActivity(gotoIntent);
                return;
            } else if (resolvedParam.startsWith("IMPushReceive")) {
                Intent imPushIntent = (Intent) menu.getOtherParam();
                service.activity.startActivity(imPushIntent);
                return;
            } else if (resolvedParam.startsWith("ICBCCloudPayJumpActivity")) {
                targetClass = ICBCCloudPayJumpActivity.class;
                // When the no-tip setting is "true", the quick launch path is used. Otherwise the
                // activity opens through the generic launch with the whole menu. A null setting
                // throws and is caught.
                if (DeviceInfo.getValue("cloudpay_no_tip").equals("true")) {
                    String param = menu.getParam();
                    // Uses the raw param, not the resolved one. It keeps the part after the first
                    // "?" and splits it on "|", so "pay?A|B|C" gives payParam A, tItemt B and
                    // InteractionId C. With no "?", indexOf gives -1 and the whole param is split.
                    // Fewer than three parts throws and is caught.
                    String paramStr = param.substring(param.indexOf("?") + 1);
                    String[] paramArr = paramStr.split("\\|");
                    String payParam = paramArr[0];
                    String tItemt = paramArr[1];
                    String InteractionId = paramArr[2];
                    ICBCCloudPayJumpActivity.launch(service.activity, menu.getName(), payParam,
                            tItemt, InteractionId);
                    return;
                }
            } else if (resolvedParam.startsWith("ICBCEInvestActivity")) {
                // Delegates entirely to the service's other-app jump, with no fade transition.
                service.jumpToOtherApp(menu);
                return;
            } else {
                // 通用 Activity 跳转
                targetClass = Class.forName(resolvedParam);
            }

            if (targetClass != null) {
                Intent intent = new Intent(service.activity, targetClass);
                // The menu travels as the "menu" extra, so MenuEntity must be Serializable or
                // Parcelable for putExtra to accept it.
                intent.putExtra("menu", menu);
                service.activity.startActivity(intent);
                service.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } catch (Exception e) {
            // Failures are only printed to standard output, and nothing is shown to the user.
            System.out.println(e);
        }
    }
}
