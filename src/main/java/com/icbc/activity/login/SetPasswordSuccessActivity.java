/*
 * Shows the message confirming the password was set, then finishes login by one of three routes
 * when the user taps the button or presses back. initViews reads the intent's "result" map and its
 * "opdata" map and renders the decoded msgHTML. applyCustomMessage then picks jumpType. proceed
 * stores the session, hands opData to loginService, and then opens a webview menu, starts
 * SetPrevMessageActivity, or broadcasts LOGIN_ALL_HANDLE_SUCCESS. Every route finishes this
 * screen.
 */
package com.icbc.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.application.SessionInfo;
import com.icbc.directbank.R;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 属性：设置新密码，密码设置成功后展现的信息页面
 */
public class SetPasswordSuccessActivity extends BaseActivity {

    private Button returnButton;

    /**
     * The "opdata" sub-map of resultData; it supplies the message, the jump flags and the data
     * forwarded to later screens.
     */
    private HashMap opData;

    // 跳转标识：-1=正常通知登录成功，1=设置预留验证信息，0=融合（跳入融合后台发现的页面）
    private int jumpType = -1;

    private TextView successTips;

    private HashMap resultData;

    // 按钮事件
    private View.OnClickListener returnClickListener = new SetPasswordSuccessReturnListener(this);

    /**
     * Activity创建时，取得上个页面传过来的数据，并设置各项信息
     */
    @SuppressWarnings("unchecked")
    private void initViews() {
        // The intent must carry a HashMap under "result" containing an "opdata" map; proceed later
        // reuses both maps.
        resultData = (HashMap) getIntent().getSerializableExtra("result");

        opData = (HashMap) resultData.get("opdata");

        returnButton = (Button) findViewById(R.id.returnButton);
        returnButton.setOnClickListener(returnClickListener);

        successTips = (TextView) findViewById(R.id.success_tips);
        String msg = (String) opData.get("msgHTML");
        // msgHTML is URL-decoded as UTF-8, so %3Cb%3E becomes <b>, before Html.fromHtml parses it;
        // the catch falls back to the plain msg field.
        try {
            msg = URLDecoder.decode(msg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            msg = (String) opData.get("msg");
        }
        successTips.setText(Html.fromHtml(msg));

        applyCustomMessage();
    }

    private void applyCustomMessage() {
        String custMessage = (String) opData.get("custMessage");
        String mergeJumpFlag = (String) opData.get("mergeJumpFlag");

        // An empty custMessage takes priority and sets jumpType 1 even when mergeJumpFlag is "1".
        // A non-empty custMessage with mergeJumpFlag "1" sets jumpType 0; any other combination
        // leaves it at -1.
        if (custMessage.equals("")) {
            // 需要到设置预留验证页面去
            jumpType = 1;
            returnButton.setText("继续设置预留验证信息");

        } else if ("1".equals(mergeJumpFlag)) {
            // 需要直接跳转到融合功能里
            jumpType = 0;
            returnButton.setText("返回");

        }
    }

    /**
     * 根据跳转标识继续下一步
     */
    final void proceed() {
        // Session data is stored and login data processed before a route is chosen, so all three
        // routes start from the same stored session.
        SessionInfo.parseSession(resultData);
        SessionInfo.getInstance().setSessionFlag("1");
        loginService.processLoginData(opData);

        if (jumpType == 0) {
            // 直接跳走，例如跳入融合后台发现的页面
            String url = (String) opData.get("mergeJumpParam");

            // 融合发现的页面参数是个URL，通过webview的类型跳过去
            MenuEntity garyMenu = new MenuEntity();
            garyMenu.setType(ICBCAllMenuService.MenuType.webview.toString());
            garyMenu.setParam(url);

            // 灰化跳转不显示底部菜单
            garyMenu.setShowTabbar("false");

            thisActivity.navigationService.openMenu(garyMenu);

            thisActivity.finish();

        } else if (jumpType == 1) {
            // 跳走去设置预留验证信息
            Intent intent = new Intent();
            intent.setClass(thisActivity, SetPrevMessageActivity.class);
            // Only opData is forwarded, not the whole result map; SetPrevMessageActivity reads
            // custCertTypecredName from it.
            intent.putExtra("result", opData);
            thisActivity.startActivity(intent);

            thisActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);

            thisActivity.finish();

        } else {
            // 不跳转，正常通知登录成功
            Intent intent = new Intent("LOGIN_ALL_HANDLE_SUCCESS");
            intent.putExtra("result", opData);
            sendBroadcast(intent);

            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            thisActivity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password_success);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first back event is handled and auto-repeats are ignored. It runs proceed just
        // as the button does, so back never simply closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            proceed();
            result = true;
        }
        return result;
    }
}
