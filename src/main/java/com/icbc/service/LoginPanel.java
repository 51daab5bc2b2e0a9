/*
 * Shows the login form in a popup window over the activity, sends the login request and routes its
 * result. show() builds or reuses the view, restores the remembered id masked in the field and
 * opens the popup; the login button, the safe keyboard's exit key and Enter in the password field
 * all run the one LoginClickListener. Its answer goes to handleLoginResult, which dismisses the
 * panel and, by the returned flag, notifies the result handler, opens an error screen or opens
 * web-view menus. Nested static listeners hold the panel and share its fields as state.
 */
package com.icbc.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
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
import com.androidquery.util.AQUtility;
import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.login.DirectBankLoginErrorActivity;
import com.icbc.activity.main.menu.MainMenuConfig;
import com.icbc.application.AppConfig;
import com.icbc.application.SessionInfo;
import com.icbc.directbank.R;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.pojo.MenuEntity;
import com.icbc.util.AppLogger;
import com.icbc.view.ToastUtil;
import com.safeview.safeEditText;
import com.utils.safeHandle;

import java.util.HashMap;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class LoginPanel
{
  /**
   * Static, so a pending account setup found in one login answer stays set across panel instances
   * until navigateToSetAcct consumes it; the param is the menu parameter it then opens.
   */
  public static boolean pendingSetAcct = false;
  public static String pendingSetAcctParam = "";
  private Handler resultHandler;
  Cipher cipher;
  private CheckBox rememberIdCheckBox;
  EditText loginIdEdit;
  safeEditText passwordEdit;
  RelativeLayout loginView;
  BaseActivity activity;
  private PopupWindow popupWindow;
  AQuery viewQuery;
  boolean restoreFlag;
  /**
   * loginId holds the real remembered id while the field shows maskedLoginId; both are "" when
   * nothing is remembered or the user types over the mask. loginUserName is the id actually sent,
   * set on each login attempt.
   */
  String loginId;
  String loginUserName;
  String maskedLoginId;

  /**
   * Shared by the login button, the keyboard's exit key and Enter in the password field, so every
   * path runs the same checks.
   */
  private View.OnClickListener loginClickListener = new LoginClickListener(this);

  public LoginPanel(BaseActivity activity) {
    this.activity = activity;
  }

  /**
   * Masks an id for display. An 11-character mobile number keeps its first 3 and last 4
   * characters, 13812345678 becoming 138****5678; a 14 to 19 digit card number, optionally after
   * FTF or FTI groups, hides the 6 characters before the last 4, so 1234567890123456 becomes
   * 123456******3456; any other id longer than 4 loses its last 4, alice99 becoming ali****; a
   * shorter one keeps only its first character, abc becoming a**. An empty or null id throws
   * inside the try and yields "".
   */
  private String maskLoginId(String id) {
    try {
      Pattern mobilePattern = Pattern.compile("^([1]\\d{10})|((852|853)\\d{8})$");
      Pattern cardPattern = Pattern.compile("^(FTF|FTI)*\\d{14,19}$");
      if (mobilePattern.matcher(id).matches())
        return id.substring(0, 3) + "****" + id.substring(7);
      if (cardPattern.matcher(id).matches())
        return id.substring(0, id.length() - 10) + "******" + id.substring(id.length() - 4);
      if (id.length() > 4)
        return id.substring(0, id.length() - 4) + "****";

      String masked = id.substring(0, 1);
      for (int i = 1; i < id.length(); i++)
        masked = masked + "*";
      return masked;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Handles the answer's flag. "1" dismisses the panel, marks the session and applies the test
   * flag, then sends LoginSuccess to the result handler or, when directMainAcctNum is empty, opens
   * the account setup page instead. "2" opens the login error screen. "88" and "99" mark the
   * session the same way and open the web-view menu named by param. Any other flag only clears the
   * password.
   */
  final void handleLoginResult(String loginFlag, HashMap opdata)
  {
    clearPassword();

    if ("1".equals(loginFlag)) {
      dismiss(false);
      SessionInfo.getInstance().setSessionFlag("1");
      applyTestFlag(opdata);
      if (shouldNavigateToMenu(opdata))
        notifyLoginSuccess(opdata);
      else
        navigateToSetAcct();
    }
    else if ("2".equals(loginFlag)) {
      clearPassword();
      dismiss(false);
      Intent intent = new Intent(this.activity, DirectBankLoginErrorActivity.class);
      this.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      this.activity.startActivity(intent);
    }
    else if (("88".equals(loginFlag)) || ("99".equals(loginFlag))) {
      dismiss(false);
      SessionInfo.getInstance().setSessionFlag("1");
      applyTestFlag(opdata);
      if (!shouldNavigateToMenu(opdata)) {
        AccountManager accountManager = new AccountManager(this);
        // Posted 800 ms later, so the setup page opens after the web-view menu opened just below.
        AQUtility.postDelayed(accountManager, 800L);
      }
      String param = (String)opdata.get("param");
      MenuEntity menu = new MenuEntity();
      menu.setType(ICBCAllMenuService.MenuType.directbankwebview.toString());
      menu.setParam(param);
      this.activity.navigationService.openMenu(menu);
    }
  }

  /**
   * Returns false and records a pending setup, with setAcctparam as its menu parameter, only when
   * directMainAcctNum is present and empty; a missing key, or a null opdata whose error is logged,
   * gives true.
   */
  private boolean shouldNavigateToMenu(HashMap opdata) {
    boolean result = true;
    try {
      if ((opdata.containsKey("directMainAcctNum")) && (opdata.get("directMainAcctNum").equals("")))
      {
        pendingSetAcct = true;
        pendingSetAcctParam = ((String)opdata.get("setAcctparam"));
        result = false;
      }
    }
    catch (Exception e)
    {
      AppLogger.logError(e);
    }

    return result;
  }

  /**
   * Stores or forgets the id by the checkbox; an empty name leaves the stored setting untouched.
   */
  private void saveRememberedId(String loginName) {
    if (!"".equals(loginName)) {
      if (this.rememberIdCheckBox.isChecked()) {
        this.activity.getConfiguration().setSaveLoginIdFlag("true");
        this.activity.getConfiguration().setSaveLoginId(loginName);
      }
      else {
        this.activity.getConfiguration().setSaveLoginIdFlag("false");
        this.activity.getConfiguration().setSaveLoginId("");
      }
    }
  }

  private void applyTestFlag(HashMap opdata) {
    // "0" turns the menu test mode on and any other value turns it off; without the key the mode
    // keeps its previous value.
    if ((opdata != null) && (opdata.containsKey("directTestFlag")))
      if ("0".equals((String)opdata.get("directTestFlag")))
        MainMenuConfig.directTestMode = true;
      else
        MainMenuConfig.directTestMode = false;
  }

  /**
   * opdata is not read; the handler only receives LoginSuccess as the message object, and without
   * a handler nothing is sent.
   */
  private void notifyLoginSuccess(HashMap opdata)
  {
    try {
      if (this.resultHandler != null) {
        Message msg = Message.obtain();

        msg.obj = ICBCLoginService.LoginResult.LoginSuccess;

        this.resultHandler.sendMessage(msg);
      }
    }
    catch (Exception e)
    {
      AppLogger.logError(e);
    }
  }

  /**
   * Checks the name first, so with both empty only the name message shows; loginUserName must
   * already be set.
   */
  private boolean validateInput(String password) {
    boolean valid = false;
    if (this.loginUserName.equals("")) {
      ToastUtil.show(this.activity, "登录名不能为空");
    }
    else if (password.equals("")) {
      ToastUtil.show(this.activity, "登录密码不能为空");
    }
    else {
      valid = true;
    }

    return valid;
  }

  /**
   * The view is inflated and wired once; later calls reuse it with a fresh AQuery. Either way
   * bindLoginView resets its contents, so each show starts with an empty password and the
   * remembered id.
   */
  private View createLoginView()
  {
    if (this.loginView == null)
    {
      this.loginView = ((RelativeLayout)this.activity.inflateView(R.layout.view_directbank_login));
      this.viewQuery = new AQuery(this.loginView);

      final safeEditText passwordInput = (safeEditText)this.loginView.findViewById(R.id.login_password);
      passwordInput.initMe(true, true, "");
      passwordInput.setIsOrdered(AppConfig.getInstance().getSafeKeyboardFlags());
      passwordInput.setTextMaxLen(30);
      passwordInput.setExitShowText("登  录", "完  成");
      passwordInput.setCallParent(this.activity);
      passwordInput.setInterface(new PasswordInputListener(this, passwordInput));

      passwordInput.setNewInterface(new PasswordActionListener(this));

      passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this, passwordInput));

      this.viewQuery.id(R.id.back_btn).clicked(new BackClickListener(this));

      this.viewQuery.id(R.id.body).clicked(new BodyClickListener(this));

      this.viewQuery.id(R.id.reg_btn).clicked(new RegisterClickListener(this));

      this.viewQuery.id(R.id.forget_password_link).visible().clicked(new ForgetPasswordClickListener(this));

      this.loginView.setOnKeyListener(new PendingMessage(this));

      this.viewQuery.id(R.id.login_btn).clicked(this.loginClickListener);
    }
    else
    {
      this.viewQuery = new AQuery(this.loginView);
    }
    bindLoginView();
    return this.loginView;
  }

  /**
   * Restores the remembered id from the configuration: flag "true" checks the box and shows the
   * stored id masked, keeping the real one in loginId; "false" unchecks it and clears everything;
   * no flag yet leaves the box checked with an empty field. Key listeners are set again on each
   * call, and any exception is ignored, leaving the fields as found.
   */
  private void bindLoginView()
  {
    try
    {
      safeHandle.setOutHandler(null);

      this.passwordEdit = ((safeEditText)this.loginView.findViewById(R.id.login_password));
      this.rememberIdCheckBox = ((CheckBox)this.loginView.findViewById(R.id.remember_loginid_checkbox));
      this.loginIdEdit = ((EditText)this.loginView.findViewById(R.id.login_id));
      this.loginIdEdit.setOnKeyListener(new LoginIdKeyListener(this));

      this.passwordEdit.setOnKeyListener(new PasswordKeyListener(this));

      this.passwordEdit.setText("");

      if ("true".equals(this.activity.getConfiguration().getSaveLoginIdFlag())) {
        this.rememberIdCheckBox.setChecked(true);
        this.loginId = this.activity.getConfiguration().getSavedMobileNo();
        this.maskedLoginId = maskLoginId(this.loginId);
        this.loginIdEdit.setText(this.maskedLoginId);
      }
      else if ("false".equals(this.activity.getConfiguration().getSaveLoginIdFlag())) {
        this.rememberIdCheckBox.setChecked(false);
        this.loginIdEdit.setText("");
        this.loginId = "";
        this.maskedLoginId = "";
      }
      else {
        this.rememberIdCheckBox.setChecked(true);
        this.loginIdEdit.setText("");
        this.loginId = "";
        this.maskedLoginId = "";
      }
    }
    catch (Exception e)
    {
    }
  }

  final void clearPassword() {
    if (this.passwordEdit != null)
      this.passwordEdit.setText("");
  }

  private void navigateToSetAcct()
  {
    // Acts only while a setup is pending and clears the flag first, so the setup page opens once
    // per pending answer.
    if (pendingSetAcct) {
      pendingSetAcct = false;
      MenuEntity menu = new MenuEntity();

      menu.setType(ICBCAllMenuService.MenuType.directbankwebview.toString());

      menu.setParam(pendingSetAcctParam);

      this.activity.navigationService.openMenu(menu);
    }
  }

  /**
   * Moves the cursor to the end of the id and asks for the soft keyboard 100 ms later through
   * LoginIdFocusRunnable rather than at once.
   */
  private void focusLoginId() {
    this.loginIdEdit.requestFocus();
    Selection.setSelection(this.loginIdEdit.getText(), this.loginIdEdit.getText().length());

    LoginIdFocusRunnable focusRunnable = new LoginIdFocusRunnable(this);

    AQUtility.postDelayed(focusRunnable, 100L);
  }

  /**
   * Opens the panel at the visible frame's top over the activity's first content child. The popup
   * is built once, with that child's measured height and a background drawable, and reused later.
   * Focus goes to the id field when nothing is remembered or the field is empty, otherwise
   * straight to the password.
   */
  public void show() {
    View contentRoot = ((ViewGroup)this.activity.findViewById(android.R.id.content)).getChildAt(0);

    this.loginView = ((RelativeLayout)createLoginView());
    if (this.popupWindow == null) {
      int height = contentRoot.getMeasuredHeight();
      this.popupWindow = new PopupWindow(this.loginView, -1, height, true);

      this.popupWindow.setAnimationStyle(R.style.PopupWindowAnimation1);
      this.popupWindow.setOutsideTouchable(false);
      this.popupWindow.setFocusable(true);

      this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }
    Rect frame = new Rect();

    this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

    this.popupWindow.showAtLocation(contentRoot, 51, 0, frame.top);

    if ((!this.rememberIdCheckBox.isChecked()) || ("".equals(this.loginIdEdit.getText().toString()))) {
      focusLoginId();
    }
    else
      this.passwordEdit.requestFocus();
  }

  public void setResultHandler(Handler handler)
  {
    this.resultHandler = handler;
  }

  /**
   * Does nothing unless the popup is showing, so a second call has no effect; navigateBack also
   * leaves the current screen through the navigation service.
   */
  public void dismiss(boolean navigateBack) {
    if ((this.popupWindow != null) && (this.popupWindow.isShowing())) {
      this.popupWindow.dismiss();
      this.passwordEdit.closeKeyBoard();
      if (navigateBack)
        this.activity.navigationService.goBack();
    }
  }

  public void openSelfRegister()
  {
    MenuEntity menu = ICBCAllMenuService.getRawMainMenuById().get("selfreg");

    this.activity.navigationService.openMenu(menu);
  }

  public void openResetPassword() {
    MenuEntity menu = ICBCAllMenuService.getRawMainMenuById().get("resetpwd");

    this.activity.navigationService.openMenu(menu);
  }


  /**
   * Takes the login name (the remembered one while the field shows its mask) and the password,
   * checks them and establishes the session.
   */
  static class LoginClickListener implements View.OnClickListener, HttpCallback, ErrorCallback {
    final LoginPanel panel;
    LoginClickListener(LoginPanel panel) { this.panel = panel; }
    @Override
    public void onClick(View v) {
      String id = panel.loginIdEdit.getText().toString().trim();
      // While the field still shows the mask the real id is sent: field 138****5678 with loginId
      // 13812345678 sends 13812345678. Edited text is sent as typed, trimmed.
      panel.loginUserName = (!"".equals(panel.maskedLoginId) && id.equals(panel.maskedLoginId)) ? panel.loginId : id;
      String password = panel.passwordEdit.getText().toString();
      if (!panel.validateInput(password))
        return;
      // The id is remembered or forgotten before the request, whatever the login result.
      panel.saveRememberedId(panel.loginUserName);
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("netType", "2");
      params.put("loginId", panel.loginUserName);
      params.put("key1_loginPwd", password);
      HttpReqEntity entity = new HttpReqEntity();
      entity.setReqParams(params);
      entity.setTransactionType(TransactionService.TransactionType.EstablishSession);
      // This listener serves as both the success and the error callback of the request.
      panel.activity.doAsync(entity, null, this, this);
    }

    @Override
    public void onCallBack(HttpRespEntity resp) {
      HashMap opdata = resp.getOpdata();
      panel.handleLoginResult((String)opdata.get("iPhoneFlag"), opdata);
    }

    @Override
    public void onError(HttpRespEntity resp) {
      panel.clearPassword();
    }
  }

  /**
   * The keyboard's login key.
   */
  static class PasswordInputListener implements safeEditText.ExitInterface {
    final LoginPanel panel;
    final safeEditText edit;
    PasswordInputListener(LoginPanel panel, safeEditText edit) { this.panel = panel; this.edit = edit; }
    @Override
    public void onExit() {
      panel.loginClickListener.onClick(edit);
    }
  }

  /**
   * The keyboard closed; the panel has nothing to do.
   */
  static class PasswordActionListener implements safeEditText.NewInterface {
    final LoginPanel panel;
    PasswordActionListener(LoginPanel panel) { this.panel = panel; }
    @Override
    public void onClose() {
    }
  }

  /**
   * Closes the custom keyboard when the password field loses focus.
   */
  static class PasswordFocusListener implements View.OnFocusChangeListener {
    final LoginPanel panel;
    final safeEditText edit;
    PasswordFocusListener(LoginPanel panel, safeEditText edit) { this.panel = panel; this.edit = edit; }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      if (!hasFocus)
        edit.closeKeyBoard();
    }
  }

  /**
   * The back button closes the panel and navigates back.
   */
  static class BackClickListener implements View.OnClickListener {
    final LoginPanel panel;
    BackClickListener(LoginPanel panel) { this.panel = panel; }
    @Override
    public void onClick(View v) {
      panel.dismiss(true);
    }
  }

  /**
   * A tap outside the fields closes the keyboards.
   */
  static class BodyClickListener implements View.OnClickListener {
    final LoginPanel panel;
    BodyClickListener(LoginPanel panel) { this.panel = panel; }
    @Override
    public void onClick(View v) {
      // Closes both the custom password keyboard and the system input method for the tapped view's
      // window.
      panel.passwordEdit.closeKeyBoard();
      ((InputMethodManager)panel.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
  }

  /**
   * Closes the panel without navigating back before opening self-registration;
   * ForgetPasswordClickListener does the same for password reset.
   */
  static class RegisterClickListener implements View.OnClickListener {
    final LoginPanel panel;
    RegisterClickListener(LoginPanel panel) { this.panel = panel; }
    @Override
    public void onClick(View v) {
      panel.dismiss(false);
      panel.openSelfRegister();
    }
  }

  static class ForgetPasswordClickListener implements View.OnClickListener {
    final LoginPanel panel;
    ForgetPasswordClickListener(LoginPanel panel) { this.panel = panel; }
    @Override
    public void onClick(View v) {
      panel.dismiss(false);
      panel.openResetPassword();
    }
  }

  /**
   * The back key closes the panel and goes back.
   */
  static class PendingMessage implements View.OnKeyListener {
    final LoginPanel panel;
    PendingMessage(LoginPanel panel) { this.panel = panel; }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      // The back key is consumed on down and up, but only the first down, not a held repeat,
      // closes the panel.
      if (keyCode != KeyEvent.KEYCODE_BACK)
        return false;
      if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
        panel.dismiss(true);
      return true;
    }
  }

  /**
   * Editing the masked remembered id clears it; Enter moves to the password.
   */
  static class LoginIdKeyListener implements View.OnKeyListener {
    final LoginPanel panel;
    LoginIdKeyListener(LoginPanel panel) { this.panel = panel; }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      if (event.getAction() != KeyEvent.ACTION_DOWN)
        return false;
      if (keyCode == KeyEvent.KEYCODE_ENTER) {
        panel.passwordEdit.requestFocus();
        return true;
      }
      // The first key typed over the masked id clears the field and both ids, so a new id is typed
      // rather than the mask edited; returning false lets that key reach the now empty field.
      if (!"".equals(panel.maskedLoginId) && panel.maskedLoginId.equals(panel.loginIdEdit.getText().toString())) {
        panel.loginIdEdit.setText("");
        panel.loginId = "";
        panel.maskedLoginId = "";
      }
      return false;
    }
  }

  static class PasswordKeyListener implements View.OnKeyListener {
    final LoginPanel panel;
    PasswordKeyListener(LoginPanel panel) { this.panel = panel; }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      // Enter is consumed on down and up but starts the login only on down, so one press sends one
      // request.
      if (keyCode != KeyEvent.KEYCODE_ENTER)
        return false;
      if (event.getAction() == KeyEvent.ACTION_DOWN)
        panel.loginClickListener.onClick(v);
      return true;
    }
  }

  /**
   * Shows the system keyboard for the id field; focusLoginId posts it with a delay.
   */
  static class LoginIdFocusRunnable implements Runnable {
    final LoginPanel panel;
    LoginIdFocusRunnable(LoginPanel panel) { this.panel = panel; }
    @Override
    public void run() {
      ((InputMethodManager)panel.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(panel.loginIdEdit, 0);
    }
  }

  /**
   * Opens the pending account setup.
   */
  static class AccountManager implements Runnable {
    final LoginPanel panel;
    AccountManager(LoginPanel panel) { this.panel = panel; }
    @Override
    public void run() {
      panel.navigateToSetAcct();
    }
  }
}
