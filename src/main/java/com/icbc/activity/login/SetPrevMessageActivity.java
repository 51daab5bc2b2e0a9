/*
 * Collects the reserved verification message and the ID number and submits them. onCreate keeps
 * the intent's "result" map, and initViews shows the ID type taken from it.
 * SetPrevMessageSubmitListener sends the form. Both request callbacks end in handleResult, which
 * either completes login or asks whether to retry. The back key does not close this screen.
 */
package com.icbc.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.icbc.activity.base.BaseActivity;
import com.icbc.application.SessionInfo;
import com.icbc.directbank.R;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;
import com.icbc.view.ICBCDialog;

import java.util.HashMap;

public class SetPrevMessageActivity extends BaseActivity {

    private Button okButton;

    // 预留验证信息输入
    EditText preMsgInput;

    // 证件类型显示文本
    private TextView cardTypeView;

    // 证件号码输入框
    EditText cardNumInput;

    // 按钮事件
    private View.OnClickListener okClickListener = new SetPrevMessageSubmitListener(this);

    // 上一个页面传来的参数
    private HashMap resultData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_prevmessage);

        // SetPasswordSuccessActivity passes its opData here; the map must be present because
        // initViews reads from it right away.
        resultData = (HashMap) getIntent().getSerializableExtra("result");

        initViews();
    }

    /**
     * 初始化各活动控件
     */
    private void initViews() {
        // 取得输入框
        preMsgInput = (EditText) findViewById(R.id.PreMsg);

        // 证件类型显示
        cardTypeView = (TextView) findViewById(R.id.CardType);
        cardTypeView.setText((String) resultData.get("custCertTypecredName"));

        // 输入证件号码
        cardNumInput = (EditText) findViewById(R.id.CardNum);

        // 按钮
        okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(okClickListener);
    }

    /**
     * 处理提交请求返回的结果
     */
    final void handleResult(String iPhoneFlag, HashMap opdata, HashMap result) {
        // Flag "1" stores the session and finishes the screen. It opens the merge webview menu
        // with the tab bar hidden when mergeJumpFlag is "1", and broadcasts
        // LOGIN_ALL_HANDLE_SUCCESS with opdata otherwise.
        if ("1".equals(iPhoneFlag)) {
            SessionInfo.parseSession(result);
            SessionInfo.getInstance().setSessionFlag("1");

            String mergeJumpFlag = (String) opdata.get("mergeJumpFlag");
            // 判断是否需要跳转到融合界面
            if ("1".equals(mergeJumpFlag)) {
                String url = (String) opdata.get("mergeJumpParam");

                // 融合发现的页面参数是个URL，通过webview的类型跳过去
                MenuEntity garyMenu = new MenuEntity();
                garyMenu.setType(ICBCAllMenuService.MenuType.webview.toString());
                garyMenu.setParam(url);

                // 灰化跳转不显示底部菜单
                garyMenu.setShowTabbar("false");

                thisActivity.navigationService.openMenu(garyMenu);

                thisActivity.finish();

            } else {
                Intent intent = new Intent("LOGIN_ALL_HANDLE_SUCCESS");
                intent.putExtra("result", opdata);
                sendBroadcast(intent);

                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                thisActivity.finish();
            }
        }

        // Flag "99" shows credTypeErrorTipMsg in a confirm dialog: "是" resends the request with
        // pageMark "7", and "否" only dismisses it. Any other flag value leads to no action.
        if ("99".equals(iPhoneFlag)) {
            AlertDialog ad = ICBCDialog.createConfirmDialog(this, (String) opdata.get("credTypeErrorTipMsg"));

            DialogInterface.OnClickListener yes = new SetPrevMessageDialogYesListener(this);
            ad.setButton(DialogInterface.BUTTON_POSITIVE, "是", yes);
            ad.setButton(DialogInterface.BUTTON_NEGATIVE, "否", new SetPrevMessageDialogNoListener(this));

            ad.show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The first back press is consumed and answered with an alert asking the user to set the
        // verification info first, so the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 返回并不支持，做阻塞处理
            ICBCDialog.createAlertDialog((Context) thisActivity, "请先设置预留验证信息。").show();

            result = true;
        }
        return result;
    }

}
