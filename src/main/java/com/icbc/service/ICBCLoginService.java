/*
 * Runs the login popup over the current activity and routes each server login reply to its
 * follow-up step. createLoginView inflates and wires the view only on its first call and reuses it
 * afterwards; initLoginFields and updateVerifyCodeVisibility run on every show to refill the
 * remembered login id and fetch a fresh verify-code image. The nested listener and callback
 * classes hold a reference to the service and read its package-private widget fields, so those
 * fields must already be set by createLoginView before any listener fires. A login click sends an
 * EstablishSession request, and the reply's iPhoneFlag picks a branch in handleLoginResult: plain
 * success, a password-reset dialog, or a follow-up screen. Success reaches the Handler given to
 * setCallbackHandler, either directly or later through the broadcast receiver that the constructor
 * registers and unregisterLoginReceiver releases.
 */
package com.icbc.service;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.login.SetPasswordActivity;
import com.icbc.activity.login.SetPrevMessageActivity;
import com.icbc.activity.reg.SelfRegAgreementActivity;
import com.icbc.application.AppConfig;
import com.icbc.application.Constants;
import com.icbc.application.SessionInfo;
import com.icbc.directbank.R;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.pojo.MenuEntity;
import com.icbc.util.AppLogger;
import com.icbc.util.DeviceInfo;
import com.icbc.view.ICBCDialog;
import com.icbc.view.ToastUtil;
import com.safeview.safeEditText;
import com.utils.safeHandle;

import java.util.HashMap;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * 登录服务
 */
public class ICBCLoginService {
    /**
     * 登录结果
     */
    public enum LoginResult {
        Login,
        /**
         * sendLoginResult puts LoginSuccess or MainAcctError into Message.obj, choosing by the
         * reply's mainAccStatus value.
         */
        LoginSuccess, //登录成功
        MainAcctError //主账户异常
    }

    /**
     * 重新登录type
     */
    public enum RELOGINTYPE {
        /**
         * With this type, EstablishSessionCallback opens the portal trade webview before notifying
         * the handler; APPINJECT only notifies.
         */
        PAYMENTPLATFORMBACK,
        APPINJECT
    }

    /**
     * Host activity: it supplies the views, configuration, async requests and navigation, and the
     * login receiver is registered on it.
     */
    BaseActivity activity;
    /**
     * 登录窗口
     */
    private PopupWindow popupWindow;
    /**
     * 记住用户名复选框
     */
    private CheckBox rememberIdCheckBox;
    /**
     * 密码输入框
     */
    safeEditText passwordEdit;
    /**
     * 登录名输入框
     */
    EditText loginIdEdit;
    /**
     * 验证码输入框
     */
    EditText verifyCodeEdit;
    /**
     * 登录回调函数
     */
    private Handler callbackHandler;
    /**
     * Inflated once and then reused, so listeners attached on first inflation stay in place for
     * later shows.
     */
    RelativeLayout loginView;
    /**
     * 验证码图片加载参数
     */
    static ImageOptions imageOptions;
    boolean isInitialized;
    String cachedAccount = "";
    String cachedPassword = "";
    /**
     * 原始登录名
     */
    String rawLoginId;
    /**
     * 脱敏登录名
     */
    String maskedLoginId;
    /**
     * 登陆名
     */
    String loginName;
    Cipher cipher;
    /**
     * Rebuilt around loginView on every createLoginView call; VerifyCodeCallback uses it to set
     * the verify-code image.
     */
    AQuery query;
    /**
     * 是否重新登陆
     */
    private boolean reloginFlag = false;
    /**
     * 登录点击事件处理
     */
    private View.OnClickListener loginClickListener = new LoginClickListener(this);
    /**
     * 登录receiver
     */
    BroadcastReceiver loginReceiver = new LoginSuccessReceiver(this);
    /**
     * receiver注册标记
     */
    private boolean receiverRegistered = false;

    /**
     * 构造函数
     *
     * @param activity 当前页面
     */
    public ICBCLoginService(BaseActivity activity) {
        // Must be assigned before registerLoginReceiver, which registers on this activity.
        this.activity = activity;
        registerLoginReceiver();
        // imageOptions is static, so the first service created in the process builds it, and its
        // placeholder comes from that first activity's resources.
        if (imageOptions == null) {
            imageOptions = new ImageOptions();
            // Both caches are off, so every verify-code request downloads a new image instead of
            // showing the previous code.
            imageOptions.memCache = false;
            imageOptions.fileCache = false;
            imageOptions.preset = DeviceInfo.decodeBitmap(activity, R.drawable.verifyimage_load);
        }
    }

    /**
     * 弹出登录页
     */
    public void show() {
        // Always shows the tips line; showLoginPopup(false) is the way to hide it.
        this.showLoginPopup(true);
    }

    /**
     * 设置回调
     *
     * @param handler 回调函数
     */
    public void setCallbackHandler(Handler handler) {
        // The handler gets a Message whose obj is a LoginResult and whose data bundle holds the
        // reply map under "result"; while it is null, sendLoginResult sends nothing.
        this.callbackHandler = handler;
    }

    /**
     * 初始化用户菜单
     *
     * @param map 登录结果
     */
    public void initMenuIfFull(HashMap map) {
        // Menu setup failures are caught and printed, so a login that succeeded still continues to
        // the next step.
        try {
            //判断是否是全量版，若是则初始化用户常用菜单
            if (Constants.clientVersionType == Constants.ClientVersionType.Full) {
                ICBCAllMenuService.initUserMenus();
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Builds or reuses the login view, creates the popup only on the first call, then shows it
     * below the status bar and places focus.
     */
    public void showLoginPopup(boolean showTips) {
        //获取当前页面的根视图
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        //创建登录view
        this.loginView = ((RelativeLayout) createLoginView(showTips));
        // The popup is created once, so its height is fixed by the root height measured on the
        // first show.
        if (this.popupWindow == null) {
            //创建popupwindow
            this.popupWindow = new PopupWindow(this.loginView, -1, root.getMeasuredHeight(), true);
            //声明动画样式
            this.popupWindow.setAnimationStyle(R.style.PopupWindowAnimation1);
            //设置窗口外不可点击
            this.popupWindow.setOutsideTouchable(false);
            //设置窗口可获得焦点
            this.popupWindow.setFocusable(true);
            //声明窗口背景
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        //获取矩形实例
        Rect rect = new Rect();
        //获取当前窗口矩形区域
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //弹出popupwindow相对于屏幕显示位置
        this.popupWindow.showAtLocation(root, 51, 0, rect.top);
        // A remembered, non-empty id sends focus to the password; otherwise focusLoginId also
        // brings up the soft keyboard.
        if ((rememberIdCheckBox.isChecked()) && (!"".equals(this.loginIdEdit.getText().toString()))) {
            //如果记住登录账户
            this.passwordEdit.requestFocus();
        } else {
            //否则将焦点放到登录名上
            this.focusLoginId();
        }
    }

    /**
     * Silent re-login: adds the device id to the caller's own map, which is modified in place, and
     * lets the reply decide between notifying the handler and falling back to the popup.
     */
    public void establishSession(final RELOGINTYPE reloginType, HashMap<String, String> params, final Handler handler) {
        try {
            HttpReqEntity entity = new HttpReqEntity();
            params.put("IMEI", DeviceInfo.getDeviceId());
            entity.setReqParams(params);
            // The WithOutError type returns refusals to the success callback, which is why
            // EstablishSessionCallback checks the error code itself.
            entity.setTransactionType(TransactionService.TransactionType.EstablishSessionWithOutError);
            this.activity.doAsync(entity, null, new EstablishSessionCallback(this, reloginType, handler), new EstablishSessionErrorCallback(this, reloginType, handler));
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.log(e);
        }
    }

    /**
     * Fixed tranFlag 3 and netType 30; RequestSessionCallback opens the portal trade webview
     * whatever the reply holds.
     */
    public void requestSession() {
        HashMap map = new HashMap();
        map.put("tranFlag", "3");
        map.put("netType", "30");
        HttpReqEntity entity = new HttpReqEntity();
        entity.setReqParams(map);
        entity.setTransactionType(TransactionService.TransactionType.EstablishSession);
        // Only a success callback is passed, so a failed request triggers nothing from this class.
        this.activity.doAsync(entity, new RequestSessionCallback(this));
    }

    /**
     * 自助注册：直接打开注册协议页（菜单 selfreg 会回到这里）
     */
    public void startSelfRegister() {
        this.activity.startActivity(new Intent(this.activity, SelfRegAgreementActivity.class));
        // Slide-in transition, the same one used for the other screens opened from here.
        this.activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * 修改初始密码后的登录处理
     */
    public void processLoginData(HashMap opdata) {
        // Same steps as the success branch of handleLoginResult, but it does not close the popup
        // or message the handler.
        initMenuIfFull(opdata);
        LoginStateChecker.onLoginSuccess(this.activity);
    }

    public void openPortalTradeWebview() {
        MenuEntity entity = new MenuEntity();
        entity.setType(ICBCAllMenuService.MenuType.portaltradewebview.toString());
        // Fixed parameters: netType 66 and token=pwd.
        entity.setParam("netType=66&token=pwd");
        this.activity.navigationService.openMenu(entity);
    }

    /**
     * Inflation and listener wiring happen only while loginView is null; every call still toggles
     * the tips, reloads the fields and refreshes the verify code.
     */
    private View createLoginView(boolean showTips) {
        if (this.loginView == null) {
            this.loginView = ((RelativeLayout) this.activity.inflateView(R.layout.view_login));
            this.query = new AQuery(this.loginView);
            safeEditText pwd = (safeEditText) loginView.findViewById(R.id.login_password);
            pwd.initMe(true, true, "");
            pwd.setIsOrdered(AppConfig.getInstance().getSafeKeyboardFlags());
            // The password accepts at most 30 characters; the two labels are the keyboard's
            // exit-key texts.
            pwd.setTextMaxLen(30);
            pwd.setExitShowText("登  录", "完  成");
            pwd.setCallParent(activity);
            // The keyboard's exit key goes through PasswordEditInterface to the same
            // loginClickListener as the login button.
            pwd.setInterface(new PasswordEditInterface(this, pwd));
            pwd.setNewInterface(new PasswordEditNewInterface(this));
            // Losing focus closes the password field's own keyboard so it does not stay over the
            // form.
            pwd.setOnFocusChangeListener(new PasswordFocusChangeListener(this, pwd));
            this.query.id(R.id.back_btn).clicked(new BackClickListener(this));
            this.query.id(R.id.body).clicked(new BodyClickListener(this));
            this.query.id(R.id.reg_btn).clicked(new RegisterClickListener(this));
            // Only the configuration value "1" shows the forgotten-password link; any other value
            // hides it.
            if (this.activity.getConfiguration().getResetLogonPwdFlag().equals("1")) {
                this.query.id(R.id.forget_password_link).visible().clicked(new ForgetPasswordClickListener(this));
            } else {
                this.query.id(R.id.forget_password_link).gone();
            }
            this.loginView.setOnKeyListener(new LoginViewKeyListener(this));
            // The button, the keyboard exit key and Enter in the password field all share this one
            // listener instance.
            this.query.id(R.id.login_btn).clicked(this.loginClickListener);
        } else {
            this.query = new AQuery(this.loginView);
        }

        if (showTips) {
            this.query.id(R.id.login_tips).visible();
        } else {
            // Without the tips, the container gets margins of 12, 18, 12 and 0 (AQuery's margin
            // takes dip values).
            this.query.id(R.id.login_tips).gone();
            this.query.id(R.id.login_container).margin(12.0f, 18.0f, 12.0f, 0.0f);
        }

        // Runs on every show, so the password is emptied and the id reloaded from configuration
        // each time the popup opens.
        this.initLoginFields();
        this.updateVerifyCodeVisibility();
        return this.loginView;
    }

    /**
     * Only "0" counts as a normal main account; a missing key reads as null and so counts as an
     * error.
     */
    private boolean isMainAcctError(HashMap map) {
        return !"0".equals(((String) map.get("mainAccStatus")));
    }

    /**
     * The saved flag has three states: "true" shows the masked saved id, "false" shows an
     * unchecked empty form, and any other value (none saved yet) leaves the box checked with an
     * empty field.
     */
    private void initLoginFields() {
        try {
            safeHandle.setOutHandler(null);
            this.passwordEdit = ((safeEditText) this.loginView.findViewById(R.id.login_password));
            this.rememberIdCheckBox = ((CheckBox) this.loginView.findViewById(R.id.remember_loginid_checkbox));
            this.loginIdEdit = ((EditText) this.loginView.findViewById(R.id.login_id));
            this.verifyCodeEdit = ((EditText) this.loginView.findViewById(R.id.login_verifycode));
            // Key listeners are set again on each show, replacing the previous ones on the same
            // views.
            this.loginIdEdit.setOnKeyListener(new LoginIdKeyListener(this));
            this.passwordEdit.setOnKeyListener(new PasswordKeyListener(this));
            this.passwordEdit.setText("");
            if ("true".equals(this.activity.getConfiguration().getSaveLoginIdFlag())) {
                //记录上次登录账户
                this.rememberIdCheckBox.setChecked(true);
                // The saved id is shown only in masked form; the raw value is kept so
                // LoginClickListener can send it.
                this.rawLoginId = this.activity.getConfiguration().getSavedMobileNo();
                this.maskedLoginId = this.maskAccount(this.rawLoginId);
                this.loginIdEdit.setText(this.maskedLoginId);
            } else if ("false".equals(this.activity.getConfiguration().getSaveLoginIdFlag())) {
                //不记录上次登录账户
                this.rememberIdCheckBox.setChecked(false);
                this.loginIdEdit.setText("");
                this.rawLoginId = "";
                this.maskedLoginId = "";
            } else {
                //记录上次登录账户为空
                this.rememberIdCheckBox.setChecked(true);
                this.loginIdEdit.setText("");
                this.rawLoginId = "";
                this.maskedLoginId = "";
            }
        } catch (Exception e) {
        }
    }

    private void updateVerifyCodeVisibility() {
        // "1" shows the verify-code row and fetches an image; any other value hides the row and
        // fetches nothing.
        if ("1".equals(AppConfig.getInstance().getVerifyCodeFlag())) {
            this.query.id(R.id.verifycode_layout).visible();
            this.query.id(R.id.verifycode_imageview).clicked(new VerifyCodeClickListener(this));
            this.loadVerifyCodeImage();
        } else {
            this.query.id(R.id.verifycode_layout).gone();
        }
    }

    /**
     * The flag is checked again so image taps and the error path fetch nothing once verification
     * is off.
     */
    final void loadVerifyCodeImage() {
        if ("1".equals(AppConfig.getInstance().getVerifyCodeFlag())) {
            HttpReqEntity entity = new HttpReqEntity();
            // Fetched quietly, with no progress dialog.
            entity.setShowProgressDialogFlag(false);
            entity.setUrl(AppConfig.getInstance().getMainUrl() + "/icbc/aperson/main/client_getVerifyCodeInfo.jsp");
            // The WithOutError type sends failures to VerifyCodeCallback, which skips them by
            // checking the error code.
            entity.setTransactionType(TransactionService.TransactionType.URLXMLWithOutError);
            this.activity.doAsync(entity, null, new VerifyCodeCallback(this));
        }
    }

    /**
     * The login id is kept, so after a failed attempt only the password and the code have to be
     * typed again.
     */
    final void clearInputs() {
        if (this.passwordEdit != null) {
            this.passwordEdit.setText("");
        }
        if (this.verifyCodeEdit != null) {
            this.verifyCodeEdit.setText("");
        }
    }

    /**
     * Shown for reply "4". -1 is the positive button and -2 the negative one; they call
     * changeInitialPwd(1, 0) and (1, 1).
     */
    private void showResetPasswordDialog() {
        AlertDialog dialog = ICBCDialog.createConfirmDialog(this.activity, "您设置的手机银行登录密码和支付密码相同，如果设置不同，有助于提升手机银行安全级别。您是否要重新设置？");
        dialog.setButton(-1, "重设", new SamePasswordResetListener(this));
        dialog.setButton(-2, "不重设", new SamePasswordKeepListener(this));
        dialog.show();
    }

    /**
     * Shown for reply "2". The positive (-1), neutral (-3) and negative (-2) buttons call
     * changeInitialPwd(0, 0), (0, 1) and (0, 2).
     */
    private void showWeakPasswordDialog() {
        AlertDialog dialog = ICBCDialog.createConfirmDialog(this.activity, "您的手机银行登录密码强度不够，增加密码的复杂度有助于提高手机银行安全级别。您是否要重新设置？");
        dialog.setButton(-1, "现在重设", new WeakPasswordResetNowListener(this));
        dialog.setButton(-3, "以后重设", new WeakPasswordResetLaterListener(this));
        dialog.setButton(-2, "不再提醒", new WeakPasswordNoRemindListener(this));
        dialog.show();
    }

    public void handleMainAcctError() {
        AlertDialog dialog = ICBCDialog.createConfirmDialog(this.activity, "您的默认注册卡状态不正常，请先重新指定默认注册卡。");
        // Cannot be cancelled, so the only way out is its one button, which just dismisses it.
        dialog.setCancelable(false);
        dialog.setButton(-1, "重新设置", new DefaultCardResetListener(this));
        dialog.show();
    }

    /**
     * Does nothing unless the popup is showing; passwordEdit is set by then, because the popup
     * only opens after createLoginView.
     */
    public void dismissLoginPopup(boolean needBack) {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            this.passwordEdit.closeKeyBoard();
            if (needBack) {
                // needBack also leaves the page that asked for login, as the back button and back
                // key do.
                this.activity.navigationService.goBack();
            }
        }
    }

    /**
     * Sends the user's choice from a reset dialog. Type 0 is the weak-password dialog: option 0
     * gives pageMark 4 with session flag "0", option 1 gives 5 with "1", and option 2 gives 6 with
     * "1". Type 1 is the same-password dialog: option 0 gives pageMark 2 with "0", and option 1
     * gives pageMark 1 plus a return page with "1". The reply goes back through handleLoginResult,
     * so the server can answer with another iPhoneFlag.
     */
    private void changeInitialPwd(int type, int option) {
        HashMap map = new HashMap<>();
        ChangeInitialPwdCallback callback = new ChangeInitialPwdCallback(this);
        if (type == 0) {
            switch (option) {
                case 0:
                    map.put("pageMark", "4");
                    SessionInfo.getInstance().setSessionFlag("0");
                    break;
                case 1:
                    map.put("pageMark", "5");
                    SessionInfo.getInstance().setSessionFlag("1");
                    break;
                case 2:
                    map.put("pageMark", "6");
                    SessionInfo.getInstance().setSessionFlag("1");
                    break;
                default:
                    break;
            }
            // An option outside its switch still sends the request, with no pageMark in the map.
            HttpReqEntity entity = new HttpReqEntity("ChangeInitialPwdOp", map);
            this.activity.doAsync(entity, callback);
        }
        if (type == 1) {
            switch (option) {
                case 0:
                    SessionInfo.getInstance().setSessionFlag("0");
                    map.put("pageMark", "2");
                    break;
                case 1:
                    SessionInfo.getInstance().setSessionFlag("1");
                    map.put("pageMark", "1");
                    map.put("rePageJsp", "/icbc/person/main/main_init_pwd_input.jsp");
                    break;
                default:
                    break;
            }
            HttpReqEntity entity = new HttpReqEntity("ChangeInitialPwdOp", map);
            this.activity.doAsync(entity, callback);
        }
    }

    /**
     * Routes a login or change-password reply by its iPhoneFlag string. Inputs are cleared first
     * whatever the value; a value matching none of "1", "2", "3", "4", "6", "7" or "8", including
     * null, does nothing else and leaves the popup open.
     */
    private void handleLoginResult(String result, HashMap map) {
        MenuEntity entity;
        clearInputs();
        if ("1".equals(result)) {
            //登录成功
            dismissLoginPopup(false);
            SessionInfo.getInstance().setSessionFlag("1");
            initMenuIfFull(map);
            LoginStateChecker.onLoginSuccess(this.activity);
            // When a device-binding step is flagged, the binding webview opens and the handler is
            // not messaged.
            if ((map.containsKey("logonBindFlag")) && ("1".equals(((String) map.get("logonBindFlag"))))) {
                String logonBindParam = (String) map.get("logonBindParam");
                entity = new MenuEntity();
                entity.setType(ICBCAllMenuService.MenuType.webview.toString());
                entity.setParam(logonBindParam);
                this.activity.navigationService.openMenu(entity);
            } else {
                sendLoginResult(map);
            }
        }
        // Weak password: the popup stays open behind the dialog and the session flag stays "0"
        // until a choice is made.
        if ("2".equals(result)) {
            SessionInfo.getInstance().setSessionFlag("0");
            showWeakPasswordDialog();
        }
        // The password must be set first. The reply map goes to SetPasswordActivity; the receiver
        // registered for LOGIN_ALL_HANDLE_SUCCESS is what can later hand a result map to the
        // handler.
        if ("3".equals(result)) {
            dismissLoginPopup(false);
            SessionInfo.getInstance().setSessionFlag("0");
            Intent intent = new Intent();
            intent.setClass(this.activity, SetPasswordActivity.class);
            intent.putExtra("result", map);
            this.activity.startActivity(intent);
            this.activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
        if ("4".equals(result)) {
            SessionInfo.getInstance().setSessionFlag("0");
            showResetPasswordDialog();
        }

        // The session counts as established and menus are prepared, but LoginStateChecker is not
        // called here, unlike in branch "1".
        if ("6".equals(result)) {
            dismissLoginPopup(false);
            SessionInfo.getInstance().setSessionFlag("1");
            initMenuIfFull(map);
            Intent intent = new Intent();
            intent.setClass(activity, SetPrevMessageActivity.class);
            intent.putExtra("result", map);
            this.activity.startActivity(intent);
            this.activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        // Opens the server-supplied webview parameter full screen, with the tab bar hidden.
        if ("7".equals(result)) {
            dismissLoginPopup(false);
            SessionInfo.getInstance().setSessionFlag("1");
            initMenuIfFull(map);
            String param = (String) map.get("param");
            MenuEntity menuEntity = new MenuEntity();
            menuEntity.setType(ICBCAllMenuService.MenuType.webview.toString());
            menuEntity.setParam(param);
            menuEntity.setShowTabbar("false");
            this.activity.navigationService.openMenu(menuEntity);
        }

        // Handled exactly like "7".
        if ("8".equals(result)) {
            dismissLoginPopup(false);
            SessionInfo.getInstance().setSessionFlag("1");
            initMenuIfFull(map);
            String param = (String) map.get("param");
            MenuEntity menuEntity = new MenuEntity();
            menuEntity.setType(ICBCAllMenuService.MenuType.webview.toString());
            menuEntity.setParam(param);
            menuEntity.setShowTabbar("false");
            this.activity.navigationService.openMenu(menuEntity);
        }
    }

    /**
     * An empty id leaves the stored settings alone. It runs before the request is sent, so the
     * choice is saved even if the login then fails.
     */
    private void saveRememberedId(String loginId) {
        if (!("".equals(loginId))) {
            if (this.rememberIdCheckBox.isChecked()) {
                this.activity.getConfiguration().setSaveLoginIdFlag("true");
                this.activity.getConfiguration().setSaveLoginId(loginId);
            } else {
                // Unchecking the box also wipes the stored id, so the next show gets the "false"
                // branch of initLoginFields and an empty form.
                this.activity.getConfiguration().setSaveLoginIdFlag("false");
                this.activity.getConfiguration().setSaveLoginId("");
            }
        }
    }

    private void saveVerifyFlag(HashMap map) {
        // A reply without verifyFlag turns verification off; after the change, the row is shown or
        // hidden and a new image is fetched if needed.
        if ((map.containsKey("verifyFlag")) && ("1".equals(((String) map.get("verifyFlag"))))) {
            AppConfig.getInstance().setVerifyCodeFlag("1");
        } else {
            AppConfig.getInstance().setVerifyCodeFlag("0");
        }
        this.updateVerifyCodeVisibility();
    }

    /**
     * Sends nothing when no handler is set. The map is sent as a Serializable bundle extra, which
     * a HashMap allows.
     */
    private void sendLoginResult(HashMap map) {
        if (callbackHandler != null) {
            Message msg = Message.obtain();
            if (isMainAcctError(map)) {
                msg.obj = com.icbc.service.ICBCLoginService.LoginResult.MainAcctError;
            } else {
                msg.obj = com.icbc.service.ICBCLoginService.LoginResult.LoginSuccess;
            }
            Bundle b = new Bundle();
            b.putSerializable("result", map);
            msg.setData(b);
            callbackHandler.sendMessage(msg);
        }
    }

    private boolean validateLoginInput(String password) {
        boolean valid = false;
        // Reads the loginName field, so LoginClickListener must set it before calling this method.
        if (!loginName.equals("") && !password.equals("")) {
            //登录时 验证码为空
            if ("1".equals(AppConfig.getInstance().getVerifyCodeFlag()) && "".equals(verifyCodeEdit.getText().toString())) {
                ToastUtil.show(activity, "验证码不能为空");
            } else {
                valid = true;
            }
        } else {
            //登录名或密码为空
            ToastUtil.show(activity, "登录名或登录密码不能为空");
        }
        return valid;
    }

    private void focusLoginId() {
        this.loginIdEdit.requestFocus();
        // Moves the caret to the end of the remembered or typed id.
        Selection.setSelection(this.loginIdEdit.getText(), this.loginIdEdit.getText().length());
        // The keyboard request is posted 100 ms later instead of made now, so it runs after the
        // popup that was just shown has taken focus.
        AQUtility.postDelayed(new FocusLoginIdRunnable(this), 100L);
    }

    public void registerLoginReceiver() {
        // The guard stops a second registration of the same receiver on the activity.
        if (this.receiverRegistered) {
            return;
        }

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from within this app.
        activity.registerReceiver(loginReceiver, new IntentFilter("LOGIN_ALL_HANDLE_SUCCESS"), Context.RECEIVER_NOT_EXPORTED);
        receiverRegistered = true;
    }

    /**
     * 销毁receiver
     */
    public void unregisterLoginReceiver() {
        // Any exception, for example when the receiver is not registered, is ignored; the flag is
        // reset only after a successful unregister.
        try {
            activity.unregisterReceiver(loginReceiver);
            receiverRegistered = false;
        } catch (Exception e) {
        }
    }

    /**
     * 获取重新登陆标记
     *
     * @return 重新登陆标记
     */
    public boolean getReloginFlag() {
        return reloginFlag;
    }

    /**
     * 设置重新登陆标记
     *
     * @param flag 重新登陆标记
     */
    public void setReloginFlag(boolean flag) {
        reloginFlag = flag;
    }

    /**
     * 账户脱敏
     *
     * @param bankAccount 银行账户
     * @return 脱敏的银行账户
     */
    private String maskAccount(String bankAccount) {
        // Masks the saved id for display. Phone form: "13812345678" becomes "138" + "****" +
        // "5678", and an 852/853 number of 11 digits is masked the same way. Card form (14 to 19
        // digits, with optional FTF/FTI prefixes): "1234567890123456" keeps its first 6 and last 4
        // digits, giving "123456******3456" at the same length. Anything else longer than 4
        // characters loses its last four: "abcdefg" becomes "abc****". A shorter id keeps its
        // first character: "abc" becomes "a**". An empty or null id throws inside the try, so ""
        // is returned.
        String value = "";
        try {
            Pattern phonePattern = Pattern.compile("^([1]\\d{10})|((852|853)\\d{8})$");
            Pattern bankCardPattern = Pattern.compile("^(FTF|FTI)*\\d{14,19}$");
            if (phonePattern.matcher(bankAccount).matches()) {
                //电话号码脱敏格式
                value = bankAccount.substring(0, 3) + "****" + bankAccount.substring(7);
            } else if (bankCardPattern.matcher(bankAccount).matches()) {
                //银行卡号脱敏格式
                value = bankAccount.substring(0, bankAccount.length() - 10) + "******" + bankAccount.substring(bankAccount.length() - 4);
            } else if (bankAccount.length() > 4) {
                //其余的最大四个*脱敏格式
                value = bankAccount.substring(0, bankAccount.length() - 4) + "****";
            } else {
                value = bankAccount.substring(0, 1);
                for (int i = 1; i < bankAccount.length(); i++) {
                    value = value + "*";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }


    /**
     * 登录：取登录名（显示脱敏名时用原始登录名）和密码，校验后建立会话
     */
    static class LoginClickListener implements View.OnClickListener, HttpCallback, ErrorCallback {
        final ICBCLoginService service;
        LoginClickListener(ICBCLoginService service) { this.service = service; }
        @Override
        public void onClick(View v) {
            // If the field still shows the masked saved id, the raw saved id is sent: the display
            // "138****5678" sends "13812345678".
            String id = service.loginIdEdit.getText().toString().trim();
            // The empty-mask test keeps a typed id from being swapped out when nothing was masked.
            service.loginName = (!"".equals(service.maskedLoginId) && id.equals(service.maskedLoginId)) ? service.rawLoginId : id;
            String password = service.passwordEdit.getText().toString();
            if (!service.validateLoginInput(password)) {
                return;
            }
            // The remembered-id choice is stored before the request goes out.
            service.saveRememberedId(service.loginName);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("netType", "1");
            params.put("loginId", service.loginName);
            params.put("key1_loginPwd", password);
            if ("1".equals(AppConfig.getInstance().getVerifyCodeFlag())) {
                params.put("verifyCode", service.verifyCodeEdit.getText().toString());
            }
            HttpReqEntity entity = new HttpReqEntity();
            entity.setReqParams(params);
            entity.setTransactionType(TransactionService.TransactionType.EstablishSession);
            // This listener is both the success and the error callback of the request.
            service.activity.doAsync(entity, null, this, this);
        }

        @Override
        public void onCallBack(HttpRespEntity resp) {
            // Every reply updates the verify-code setting first, then goes through the same
            // iPhoneFlag routing as a change-password reply.
            service.saveVerifyFlag(resp.getOpdata());
            new ChangeInitialPwdCallback(service).onCallBack(resp);
        }

        @Override
        public void onError(HttpRespEntity resp) {
            // The password and the code are wiped after every failed attempt.
            service.clearInputs();
            // 应答要求验证码时打开验证码，否则只换一张图片
            if (resp.getOpdata().containsKey("verifyFlag")) {
                service.saveVerifyFlag(resp.getOpdata());
            } else {
                service.loadVerifyCodeImage();
            }
        }
    }

    /**
     * 设置密码或预留信息完成后的登录通知
     */
    static class LoginSuccessReceiver extends BroadcastReceiver {
        final ICBCLoginService service;
        LoginSuccessReceiver(ICBCLoginService service) { this.service = service; }
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes the reply map from a follow-up screen on to the handler, as a LoginSuccess or
            // MainAcctError message.
            service.sendLoginResult((HashMap) intent.getSerializableExtra("result"));
        }
    }

    /**
     * 重新建立会话成功：APPINJECT 通知调用方，PAYMENTPLATFORMBACK 回到交易页面
     */
    static class EstablishSessionCallback implements HttpCallback {
        final ICBCLoginService service;
        final RELOGINTYPE reloginType;
        final Handler handler;
        EstablishSessionCallback(ICBCLoginService service, RELOGINTYPE reloginType, Handler handler) { this.service = service; this.reloginType = reloginType; this.handler = handler; }
        @Override
        public void onCallBack(HttpRespEntity resp) {
            // WithOutError: a refused session comes back with its error code.
            if (resp.getErrorCode().length() > 0) {
                new EstablishSessionErrorCallback(service, reloginType, handler).onError(resp);
                return;
            }
            // A reply with no error counts as logged in: session flag "1", menus, then the
            // login-state hook.
            SessionInfo.getInstance().setSessionFlag("1");
            service.initMenuIfFull(resp.getOpdata());
            LoginStateChecker.onLoginSuccess(service.activity);
            if (reloginType == RELOGINTYPE.PAYMENTPLATFORMBACK) {
                service.openPortalTradeWebview();
            }
            // Message 1 goes to the caller for both re-login types, after the webview for
            // PAYMENTPLATFORMBACK has opened.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 重新建立会话失败：改由用户登录
     */
    static class EstablishSessionErrorCallback implements ErrorCallback {
        final ICBCLoginService service;
        /**
         * Only the service is kept; on failure the session flag drops to "0" and the user gets the
         * login popup with tips.
         */
        EstablishSessionErrorCallback(ICBCLoginService service, RELOGINTYPE reloginType, Handler handler) { this.service = service; }
        @Override
        public void onError(HttpRespEntity resp) {
            SessionInfo.getInstance().setSessionFlag("0");
            service.show();
        }
    }

    static class RequestSessionCallback implements HttpCallback {
        final ICBCLoginService service;
        RequestSessionCallback(ICBCLoginService service) { this.service = service; }
        @Override
        public void onCallBack(HttpRespEntity resp) {
            // Runs for any reply that reaches the success callback.
            service.openPortalTradeWebview();
        }
    }

    /**
     * 密码键盘的“登  录”键
     */
    static class PasswordEditInterface implements safeEditText.ExitInterface {
        final ICBCLoginService service;
        final safeEditText edit;
        PasswordEditInterface(ICBCLoginService service, safeEditText edit) { this.service = service; this.edit = edit; }
        @Override
        public void onExit() {
            // onClick does not read its View argument, so passing the edit works the same as a
            // button tap.
            service.loginClickListener.onClick(edit);
        }
    }

    /**
     * 密码键盘关闭，登录窗口无需处理
     */
    static class PasswordEditNewInterface implements safeEditText.NewInterface {
        final ICBCLoginService service;
        PasswordEditNewInterface(ICBCLoginService service) { this.service = service; }
        @Override
        public void onClose() {
        }
    }

    static class PasswordFocusChangeListener implements View.OnFocusChangeListener {
        final ICBCLoginService service;
        final safeEditText edit;
        PasswordFocusChangeListener(ICBCLoginService service, safeEditText edit) { this.service = service; this.edit = edit; }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only loss of focus matters here; gaining focus leaves the keyboard to the edit
            // itself.
            if (!hasFocus) {
                edit.closeKeyBoard();
            }
        }
    }

    static class BackClickListener implements View.OnClickListener {
        final ICBCLoginService service;
        BackClickListener(ICBCLoginService service) { this.service = service; }
        @Override
        public void onClick(View v) {
            // Closes the popup and also steps back in navigation.
            service.dismissLoginPopup(true);
        }
    }

    /**
     * 点击空白处收起键盘
     */
    static class BodyClickListener implements View.OnClickListener {
        final ICBCLoginService service;
        BodyClickListener(ICBCLoginService service) { this.service = service; }
        @Override
        public void onClick(View v) {
            // Closes the password keyboard and the system soft keyboard, whichever of the two is
            // up.
            service.passwordEdit.closeKeyBoard();
            ((InputMethodManager) service.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    static class RegisterClickListener implements View.OnClickListener {
        final ICBCLoginService service;
        RegisterClickListener(ICBCLoginService service) { this.service = service; }
        @Override
        public void onClick(View v) {
            // The popup is closed without going back, so the registration screen opens over the
            // current page.
            service.dismissLoginPopup(false);
            service.startSelfRegister();
        }
    }

    static class ForgetPasswordClickListener implements View.OnClickListener {
        final ICBCLoginService service;
        ForgetPasswordClickListener(ICBCLoginService service) { this.service = service; }
        @Override
        public void onClick(View v) {
            service.dismissLoginPopup(false);
            // The password-reset page is the "resetpwd" entry of the raw main menu.
            service.activity.navigationService.openMenu(ICBCAllMenuService.getRawMainMenuById().get("resetpwd"));
        }
    }

    /**
     * 返回键关闭登录窗口并返回
     */
    static class LoginViewKeyListener implements View.OnKeyListener {
        final ICBCLoginService service;
        LoginViewKeyListener(ICBCLoginService service) { this.service = service; }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Other keys pass through; the back key is consumed on both down and up so the
            // activity does not handle it too.
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            // Only the first down event dismisses, so holding the key down does not repeat the
            // action.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                service.dismissLoginPopup(true);
            }
            return true;
        }
    }

    static class VerifyCodeClickListener implements View.OnClickListener {
        final ICBCLoginService service;
        VerifyCodeClickListener(ICBCLoginService service) { this.service = service; }
        @Override
        public void onClick(View v) {
            // Tapping the image fetches a fresh code.
            service.loadVerifyCodeImage();
        }
    }

    /**
     * 验证码应答给出图片在主地址下的路径
     */
    static class VerifyCodeCallback implements HttpCallback {
        final ICBCLoginService service;
        VerifyCodeCallback(ICBCLoginService service) { this.service = service; }
        @Override
        public void onCallBack(HttpRespEntity resp) {
            // A reply with an error code, or without verifyImagePath, leaves the current image in
            // place; otherwise the image is loaded from the main URL plus that path.
            String path = resp.getErrorCode().length() > 0 ? null : (String) resp.getOpdata().get("verifyImagePath");
            if (path != null) {
                service.query.id(R.id.verifycode_imageview).image(AppConfig.getInstance().getMainUrl() + path, imageOptions);
            }
        }
    }

    static class WeakPasswordResetNowListener implements DialogInterface.OnClickListener {
        final ICBCLoginService service;
        WeakPasswordResetNowListener(ICBCLoginService service) { this.service = service; }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // "Reset now": pageMark 4, session flag "0".
            service.changeInitialPwd(0, 0);
        }
    }

    static class WeakPasswordResetLaterListener implements DialogInterface.OnClickListener {
        final ICBCLoginService service;
        WeakPasswordResetLaterListener(ICBCLoginService service) { this.service = service; }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // "Reset later": pageMark 5, session flag "1".
            service.changeInitialPwd(0, 1);
        }
    }

    static class WeakPasswordNoRemindListener implements DialogInterface.OnClickListener {
        final ICBCLoginService service;
        WeakPasswordNoRemindListener(ICBCLoginService service) { this.service = service; }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // "Don't remind again": pageMark 6, session flag "1".
            service.changeInitialPwd(0, 2);
        }
    }

    static class SamePasswordResetListener implements DialogInterface.OnClickListener {
        final ICBCLoginService service;
        SamePasswordResetListener(ICBCLoginService service) { this.service = service; }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // "Reset": pageMark 2, session flag "0".
            service.changeInitialPwd(1, 0);
        }
    }

    static class SamePasswordKeepListener implements DialogInterface.OnClickListener {
        final ICBCLoginService service;
        SamePasswordKeepListener(ICBCLoginService service) { this.service = service; }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // "Don't reset": pageMark 1 plus a return page, session flag "1".
            service.changeInitialPwd(1, 1);
        }
    }

    /**
     * 重新指定默认注册卡的功能不在客户端，只关闭提示
     */
    static class DefaultCardResetListener implements DialogInterface.OnClickListener {
        final ICBCLoginService service;
        DefaultCardResetListener(ICBCLoginService service) { this.service = service; }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only closes the dialog; nothing else is sent or opened.
            dialog.dismiss();
        }
    }

    /**
     * 登录和修改初始密码的应答按 iPhoneFlag 处理
     */
    static class ChangeInitialPwdCallback implements HttpCallback {
        final ICBCLoginService service;
        ChangeInitialPwdCallback(ICBCLoginService service) { this.service = service; }
        @Override
        public void onCallBack(HttpRespEntity resp) {
            // The whole reply map goes along, so each branch can read its own keys such as param
            // or logonBindFlag.
            HashMap opdata = resp.getOpdata();
            service.handleLoginResult((String) opdata.get("iPhoneFlag"), opdata);
        }
    }

    /**
     * 修改显示的脱敏登录名时清空，回车转到密码
     */
    static class LoginIdKeyListener implements View.OnKeyListener {
        final ICBCLoginService service;
        LoginIdKeyListener(ICBCLoginService service) { this.service = service; }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events count; up events pass through.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            // Enter jumps to the password and is consumed so no newline is typed.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                service.passwordEdit.requestFocus();
                return true;
            }
            // Any other key while the masked id is still shown clears the field and both stored
            // ids, so editing "138****5678" starts an empty field; returning false lets that key
            // land in it.
            if (!"".equals(service.maskedLoginId) && service.maskedLoginId.equals(service.loginIdEdit.getText().toString())) {
                service.loginIdEdit.setText("");
                service.rawLoginId = "";
                service.maskedLoginId = "";
            }
            return false;
        }
    }

    static class PasswordKeyListener implements View.OnKeyListener {
        final ICBCLoginService service;
        PasswordKeyListener(ICBCLoginService service) { this.service = service; }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter is consumed on both down and up, but login fires only on the down event.
            if (keyCode != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                service.loginClickListener.onClick(v);
            }
            return true;
        }
    }

    static class FocusLoginIdRunnable implements Runnable {
        final ICBCLoginService service;
        FocusLoginIdRunnable(ICBCLoginService service) { this.service = service; }
        @Override
        public void run() {
            ((InputMethodManager) service.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(service.loginIdEdit, 0);
        }
    }
}
