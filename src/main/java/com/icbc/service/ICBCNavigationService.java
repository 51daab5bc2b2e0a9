/*
 * Routes menu taps from a BaseActivity to the screen each menu type needs: submenu lists, several
 * kinds of web view, native screens, APK downloads or tab switches. navigate first lets
 * handleSpecialMenu take card and NFC menus. Those flows check the device or card and then call
 * navigate again with a clone marked "jump". For every other menu, navigate resolves the type and
 * parameter and dispatches on the type. For error-typed menus, both depend on whether a session is
 * on. Screens that need a session go through ensureLoggedIn, which runs a Handler at once or hands
 * it to the login dialog. A static navigationStack, together with the returnPending and
 * reloginPending flags, remembers the menu opened before login for goBack.
 */
package com.icbc.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.main.MainActivity;
import com.icbc.activity.main.MoreActivity;
import com.icbc.activity.main.SubMenuActivity;
import com.icbc.activity.main.fragment.TabbarFragment;
import com.icbc.activity.qrcode.QRCodeScanActivity;
import com.icbc.activity.web.ICBCWebViewForB2C;
import com.icbc.activity.web.ICBCWebViewForDirectBank;
import com.icbc.activity.web.ICBCWebViewForPortal;
import com.icbc.activity.web.ICBCWebViewForPortal.RequestType;
import com.icbc.activity.web.ICBCWebViewForPortalTrade;
import com.icbc.activity.web.ICBCWebViewToExternal;
import com.icbc.application.AppConfig;
import com.icbc.application.AppManager;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.application.ICBCApplication;
import com.icbc.application.SessionInfo;
import com.icbc.directbank.R;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.pojo.MenuEntity;
import com.icbc.util.AppLogger;
import com.icbc.util.ParamUtils;
import com.icbc.view.ICBCDialog;
import com.icbc.view.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class ICBCNavigationService {
	/**
	 * Set when a menu was stored for after login. While it is set, goBack does not pop; it clears
	 * the flag and runs the delayed login handling instead.
	 */
	public static boolean returnPending = false;
	/**
	 * Set together with returnPending for injected menus. It makes goBack re-establish the session
	 * instead of posting the delayed login runnable.
	 */
	public static boolean reloginPending = false;
	/**
	 * Shared by every instance. pushNavigationStack replaces it with a new stack each time, so it
	 * holds the clicked menu and at most one parent above it.
	 */
	static Stack<MenuEntity> navigationStack;
	/**
	 * Holds the latest confirmation popup from showCustInfoConfirm; each call replaces it.
	 */
	PopupWindow popupWindow;
	/**
	 * Every intent is started from this activity, and its session and login services are the ones
	 * used.
	 */
	BaseActivity activity;

	public ICBCNavigationService(BaseActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Stores param in the field that resolveParam reads back. For an error-typed menu this is the
	 * login or logout parameter, chosen by isLogin or else by the session flag. For any other type
	 * it is the plain parameter. Returns the same entity after changing it.
	 */
	public static MenuEntity applyParam(boolean isLogin, MenuEntity menuEntity, String param) {
    	if (menuEntity.getEnumType() == ICBCAllMenuService.MenuType.error) {
    		if (isLogin){
    			menuEntity.setLoginParam(param);
    		} else {
    			if (SessionInfo.getInstance().isSessionFlagOn()) {
    				menuEntity.setLoginParam(param);
    			} else {
    				menuEntity.setLogoutParam(param);
    			}
    		}
    	} else {
    		menuEntity.setParam(param);
    	}
    	
    	return menuEntity;
    }
	
	/**
	 * Mirror of applyParam. An error-typed menu yields its login parameter when isLogin is true or
	 * a session is on, and its logout parameter otherwise. Other types yield getParam.
	 */
	public static String resolveParam(boolean isLogin, MenuEntity menuEntity) {
    	String param = "";
    	ICBCAllMenuService.MenuType type = menuEntity.getEnumType();
    	
    	if (ICBCAllMenuService.MenuType.error == type) {
    		if (isLogin) {
    			param = menuEntity.getLoginParam();
    		} else {
    			if (SessionInfo.getInstance().isSessionFlagOn()) {
        			param = menuEntity.getLoginParam();
        		} else {
        			param = menuEntity.getLogoutParam();
        		}
    		}
    	} else {
    		param = menuEntity.getParam();
    	}
    	
    	return param;
    }
	
	/**
	 * An error-typed menu carries two real types. For example, a menu with login type webview and
	 * logout type portalwebview resolves to webview while a session is on. Other types come back
	 * unchanged.
	 */
	public static ICBCAllMenuService.MenuType resolveMenuType(MenuEntity menuEntity) {
		ICBCAllMenuService.MenuType type = menuEntity.getEnumType();
    	
    	if (ICBCAllMenuService.MenuType.error == type) {
    		if (SessionInfo.getInstance().isSessionFlagOn()) {
        		type = menuEntity.getEnumLoginType();
        	} else {
        		type = menuEntity.getEnumLogoutType();
        	}
    	}
    	
    	return type;
    }
		
	public static String getResolvedParam(MenuEntity menuEntity){
		// Passing false leaves the login-or-logout choice to the live session flag.
		return resolveParam(false, menuEntity);
	}
	
	/**
	 * With no pending return, pops the top entry and navigates to it; that entry is the parent
	 * menu when one was pushed. With a pending return, the stack is left intact. Instead it either
	 * re-establishes the session with a refresh handler, or posts a login runnable after 900 ms.
	 * With a null or empty stack nothing happens.
	 */
	public void goBack() {
		if (hasNavigationStack()  && !returnPending) {
			navigate(navigationStack.pop());
		} else if (hasNavigationStack() && returnPending) {
			returnPending = false;
			if (reloginPending) {
				reloginPending = false;
				HashMap<String, String> param = null;
				try {
					// The bottom entry is the clicked menu, and its other parameter is cast to a
					// string map. If it is not a HashMap, or anything else throws, the error is
					// only printed.
					param = (HashMap<String, String>) navigationStack.get(0)
							.getOtherParam();
					activity.loginService.establishSession(ICBCLoginService.RELOGINTYPE.APPINJECT, param, new NavigationRefreshHandler(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				AQUtility.postDelayed(new MenuLoginRunnable(this), 900);
			}
		}
	}
	
	public void goNext() {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
	}

	public boolean hasNavigationStack() {
		if (navigationStack != null && navigationStack.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Also resets both flags, so goBack does nothing until a menu is pushed again.
	 */
	public void clearNavigation() {
		if (navigationStack != null)
			navigationStack.clear();
		returnPending = false;
		reloginPending = false;
	}

	/**
	 * Consumes the extras that jumpToTabbar puts on a MainActivity intent. More and QRCode open
	 * their own activities; the three tab types switch the current TabbarFragment. The cast
	 * assumes a MainActivity whenever the flag is set, and any exception is swallowed.
	 */
	public void handleTabbarIntent() {
		try {
			Intent intent = activity.getIntent();
			if (intent.getBooleanExtra("tabbarNavigation", false)) {
				MainActivity mainActivity = (MainActivity) activity;
				ICBCTabbarService.TabbarJumpType jumpType = (ICBCTabbarService.TabbarJumpType) intent
						.getSerializableExtra("tabbarNavigationType");
				switch (jumpType) {
				case More:
					activity.startActivity(new Intent(activity,
							MoreActivity.class));
					break;
				case QRCode:
					activity.startActivity(new Intent(activity,
							QRCodeScanActivity.class));
					break;
				case Common:
				case Investment:
				case Mobilelife:
					if (mainActivity.getCurrentFragment() instanceof TabbarFragment)
						((TabbarFragment) mainActivity.getCurrentFragment())
								.switchTab(jumpType);
					break;
				default:
					break;

				}
			}
			// Swaps in an empty intent so the same jump is not handled again on a later call.
			activity.setIntent(new Intent());
		} catch (Exception e) {
		}
	}
	
	/**
	 * Prefers the APK URL, saved as temp.apk, and otherwise uses the download URL with
	 * ApkDownloader's default name. If both are empty, nothing starts. A null URL or any other
	 * failure shows the incomplete-information toast.
	 */
	public void installThirdPartyApp(MenuEntity subMenu) {
		try {
			if (!subMenu.getApkURL().equals("")) {
				new ApkDownloader(activity, subMenu.getName(),
						subMenu.getAppIdentifier(), subMenu.getApkURL(),
						"temp.apk").start();
			} else if (!subMenu.getDownloadURL().equals("")) {
				//下载APK
				new ApkDownloader(activity, subMenu.getName(),
						subMenu.getAppIdentifier(),
						subMenu.getDownloadURL()).start();
			}
		} catch (Exception e) {
			System.out.println(e);
			ToastUtil.show(activity, "应用信息不完整，启动失败");
		}
	}
	
	/**
	 * Like openPortalTradeWebView, but the menu travels inside the bundle under injectMenu, and
	 * both arguments must be non-null.
	 */
	public void openInjectWebView(String request, MenuEntity menuEntity) {
		if (request != null && menuEntity != null) {
			android.content.Intent intentForPortalTrade = new android.content.Intent(
					activity, ICBCWebViewForPortalTrade.class);
			Bundle coreBundle = new Bundle();
			coreBundle.putString("actionUrl", AppConfig
					.getInstance().getEstablishSessionUrl());
			coreBundle.putString("request", request);
			coreBundle.putSerializable("injectMenu", menuEntity);
			intentForPortalTrade.putExtra("bundle", coreBundle);
			activity.startActivity(intentForPortalTrade);
			activity.overridePendingTransition(
					R.anim.fade_in, R.anim.fade_out);
		}
	}
	
	/**
	 * Stores the menu for after login instead of opening it. pushNavigationStack also starts
	 * MainActivity.
	 */
	public void openMenuCheckingLogin(MenuEntity clickedMenuItem) {
		if (clickedMenuItem != null) {
			returnPending = true;
			pushNavigationStack(clickedMenuItem);
		}
	}
	
	/**
	 * Same as openMenuCheckingLogin, but it also marks a relogin, so goBack re-establishes the
	 * session.
	 */
	public void openInjectedMenu(MenuEntity clickedMenuItem) {
		if (clickedMenuItem != null) {
			returnPending = true;
			reloginPending = true;
			pushNavigationStack(clickedMenuItem);
		}
	}
	
	/**
	 * The handler runs at once when the menu needs no login or a session is on; otherwise it goes
	 * to the login dialog.
	 */
	public void openMenu(MenuEntity menu) {
		if (menu != null) {
			ensureLoggedIn(
					new LoginRequiredMenuHandler(this, menu), menu
							.isNeedLogin());
		}
	}
	
	public void openPortalTradeWebView(String request,
			MenuEntity menuEntity) {
		// Opens the page with the session-establishing URL and the request in a bundle. The menu,
		// when given, goes as a separate extra.
		if (request != null) {
			android.content.Intent intentForPortalTrade = new android.content.Intent(
					activity, ICBCWebViewForPortalTrade.class);
			Bundle coreBundle = new Bundle();
			coreBundle.putString("actionUrl", AppConfig
					.getInstance().getEstablishSessionUrl());
			coreBundle.putString("request", request);
			intentForPortalTrade.putExtra("bundle", coreBundle);
			if (menuEntity != null)
				intentForPortalTrade.putExtra("menu", menuEntity);
			activity.startActivity(intentForPortalTrade);
			activity.overridePendingTransition(
					R.anim.fade_in, R.anim.fade_out);
		}

	}
	
	final void pushNavigationStack(MenuEntity clickedMenu) {
		
		// Always builds a fresh stack. Outside the DirectBank client, the parent menu goes on top
		// of the clicked one, so goBack pops the parent first.
		navigationStack = new Stack<MenuEntity>();
		if (Constants.clientVersionType == Constants.ClientVersionType.DirectBank) {
			navigationStack.add(clickedMenu);
		} else {
			navigationStack.add(clickedMenu);
			MenuEntity menu = null;
			String parentMenuId = clickedMenu.getParentId();
			// A parent id of the form mainmenu_X is looked up as main menu X. Any other id is
			// tried as a submenu parameter first and then as a main menu id.
			if (parentMenuId.startsWith("mainmenu_")) {
				// Keeps the text after the first underscore; for example, mainmenu_finance gives
				// the key finance.
				String key = parentMenuId.substring(parentMenuId.indexOf("_") + 1);
				menu = (MenuEntity) ICBCAllMenuService.getMainMenuById().get(key);
			} else {
				menu = ICBCAllMenuService.findSubMenuByParam(parentMenuId);
				if (menu == null)
					menu = (MenuEntity) ICBCAllMenuService.getMainMenuById().get(parentMenuId);
			}
			
			// When no parent is found, only the clicked menu is on the stack.
			if (menu != null){
				navigationStack.add(menu);
			}
		}
		
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
	}
	
	public void navigate(MenuEntity menu) {
		// Special menus whose own flow has started stop here.
		if (handleSpecialMenu(menu))
			return;
		
		ICBCAllMenuService.MenuType type = resolveMenuType(menu);
    	String param = getResolvedParam(menu);
		// Types that match no case do nothing, including error-typed menus whose resolved type is
		// unlisted.
		switch (type) {
		case submenu:
		case submenujump:
			// For these submenu types, the resolved parameter is used as the submenu id.
			openSubMenu(param, type);
			break;
		case mobilelifesubmenu:
			// This submenu type is keyed by the menu's picture number instead of its parameter.
			openSubMenu(menu.getPicNo(), ICBCAllMenuService.MenuType.mobilelifesubmenu);
			break;
		case lanuchapp:
		case androidthirdapp:
			installThirdPartyApp(menu);
			break;
		case conformitywebview:
			openConformityWebView(param);
			break;
		case portaltradewebview:
			openPortalTradeWebView(param, menu);
			break;
		case nativeobject:
			openNativeObject(menu);
			break;
		case webview:
			// The two web view cases differ only in whether the request is injected.
			openWebView(menu, param, false);
			break;
		case webviewinject:
			openWebView(menu, param, true);
			break;
			
		case portalwebview:
			openPortalWebView(menu);
			break;
		case mobilelife:
			openMobileLife(menu);
			break;
		case b2cwebview:
			openB2CWebView(menu);
			break;
		case externalwebview:
			openExternalWebView(menu);
			break;
		case directbankwebview:
			openDirectBankWebView(menu);
			break;
		default:
			break;
		}
	}
	
	public void jumpToTabbar(ICBCTabbarService.TabbarJumpType jumpType) {
		// Skips the jump when the More or QR scan screen it targets is already in front. Otherwise
		// it sends MainActivity the extras that handleTabbarIntent reads.
		if ((jumpType == ICBCTabbarService.TabbarJumpType.More && AppManager.getInstance().currentActivity() instanceof MoreActivity)
				|| (jumpType == ICBCTabbarService.TabbarJumpType.QRCode && AppManager
						.getInstance().currentActivity() instanceof QRCodeScanActivity))
			return;

		Intent intentForJumpTabbat = new Intent(activity, MainActivity.class);
		intentForJumpTabbat.putExtra("tabbarNavigation", true);
		intentForJumpTabbat.putExtra("tabbarNavigationType", jumpType);
		activity.startActivity(intentForJumpTabbat);
	}
	
	public void openConformityWebView(String actionUrl) {
		if (actionUrl != null) {
			// Always asks for a session first, whatever the menu's own flag; a null URL is
			// ignored.
			ensureLoggedIn(new ConformityLaunchHandler(this, actionUrl), true);
		}
	}
	
	public void openWebView(MenuEntity clickedMenu, String actionUrl, boolean isRequestInject) {
		if (actionUrl != null) {
			// Like the conformity page, this always requires a session, unlike openMenu, which
			// follows the menu's flag.
			ensureLoggedIn(new WebViewLaunchHandler(this, actionUrl, isRequestInject, clickedMenu), true);
		}
	}
	
	public void openSubMenu(String currentMenuId, ICBCAllMenuService.MenuType submenuType) {
		Intent intentForSubMenu = new Intent(
				activity,
				SubMenuActivity.class);
		intentForSubMenu.putExtra("submenuId",
				currentMenuId);
		intentForSubMenu.putExtra("submenuType", submenuType);
		activity.startActivity(intentForSubMenu);
		activity.overridePendingTransition(R.anim.fade_in,
				R.anim.fade_out);
	}
	
	public void ensureLoggedIn(Handler loginSuccessHandler,
			boolean needLoginCheckFirst) {
		// Sends message 0 to the handler at once when a session is on or no check is wanted.
		if ((activity.getUserSession()
				.isSessionFlagOn())
				|| (!needLoginCheckFirst)) {
			loginSuccessHandler.sendEmptyMessage(0);
		} else {
			// Otherwise it shows the login dialog of the current client kind, giving it a wrapper
			// that holds the original handler.
			if (Constants.clientVersionType == Constants.ClientVersionType.DirectBank) {
				LoginSuccessHandler loginSuccessHandler_DirectBank = new LoginSuccessHandler(
						this,
						loginSuccessHandler);
				activity.directBankLoginService.setResultHandler(loginSuccessHandler_DirectBank);
				activity.directBankLoginService.show();
			} else {
				LoginResultHandler loginResultHandler = new LoginResultHandler(
						this,
						loginSuccessHandler);
				activity.loginService.setCallbackHandler(loginResultHandler);
				activity.loginService.show();
			}
		}
	}
	
	private void openB2CWebView(MenuEntity b2cMenu) {	
		// The menu parameter is parsed into a key-value map and passed whole. This page slides up
		// instead of fading.
		HashMap<String, String> params = ParamUtils.parseParams(b2cMenu.getParam());
		Intent intentForB2CWeb = new Intent(
				activity,
				ICBCWebViewForB2C.class);
		intentForB2CWeb.putExtra("startB2CType", "normal");
		intentForB2CWeb.putExtra("startB2CParams", params);
		activity.startActivity(intentForB2CWeb);
		activity.overridePendingTransition(R.anim.push_up_in,
				R.anim.push_up_out);
	}
	
	public void openMerchantWebView(MenuEntity clickedMenu,
			String key, String result) {
		// Builds a POST to the merchant URL. areaName is always sent, while key and xml are sent
		// only when key is non-empty.
		Bundle coreBundle = new Bundle();
		coreBundle.putString("actionUrl",
				clickedMenu.getMerURL());
		coreBundle.putBoolean("isMer", true);
		coreBundle.putSerializable("merMenu", clickedMenu);
		coreBundle.putSerializable("requestMethod",
				ICBCWebViewForPortal.RequestType.post);
		HashMap<String, String> postData = new HashMap<String, String>();
		if (key != null && !"".equals(key)) {
			postData.put("key", key);
			postData.put("xml", result);
			postData.put("areaName", activity
					.getConfiguration().getCurrentArea());
		} else {
			postData.put("areaName", activity
					.getConfiguration().getCurrentArea());
		}
		// The menu's own parameters are added last, so they overwrite any earlier entry with the
		// same name.
		if (!clickedMenu.getParam().equals("")) {
			HashMap<String, String> params = ParamUtils
					.parseParams(clickedMenu.getParam());
			Set<String> keys = params.keySet();
			for (String k : keys) {
				postData.put(k, params.get(k));
			}
		}

		coreBundle.putSerializable("postData", (HashMap<String, String>) postData);
		Intent intent_merURL = new Intent(activity,
				ICBCWebViewForPortal.class);
		// Single-top reuses the portal page if it is already at the top instead of stacking
		// another.
		intent_merURL
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent_merURL.putExtra("bundle", coreBundle);
		activity.startActivity(intent_merURL);
		activity.overridePendingTransition(R.anim.fade_in,
				R.anim.fade_out);
	}
	
	private void fillConfirmTable(TableLayout confirmTable, HashMap<String, Object> confirmData) {
		// leftArray and rightArray are parallel lists, and transFlag needs at least as many
		// characters as leftArray has items. For example, transFlag 101 over three items shows
		// rows one and three.
		ArrayList leftArray = (ArrayList) confirmData.get("leftArray");
		ArrayList rightArray = (ArrayList) confirmData.get("rightArray");
		String transFlag = (String) confirmData.get("transFlag");
		for (int i = 0; i < leftArray.size(); i++) {
			// transFlag 中对应位为 '1' 的项才显示
			if ('1' == transFlag.charAt(i)) {
				TableRow row = (TableRow) activity.inflateView(R.layout.view_confirm_tablerow);
				TextView leftText = (TextView) row.findViewById(R.id.leftTextView);
				TextView rightText = (TextView) row.findViewById(R.id.rightTextView);
				leftText.setText((CharSequence) leftArray.get(i));
				// An empty right-hand value is shown as 无.
				rightText.setText(((String) rightArray.get(i)).equals("") ? "无"
						: (String) rightArray.get(i));
				confirmTable.addView(row);
			}
		}
	}
	
	void showCustInfoConfirm(MenuEntity clickedMenu, String agreeData,
			String disagreeData, HashMap confirmData) {
		// The title is the company name cut to nine characters plus two dots; for example, a
		// 12-character name shows its first 9 and then "..".
		LinearLayout confirmLayout = (LinearLayout) activity.inflateView(R.layout.view_cust_info_confirm);
		AQuery aq = new AQuery(confirmLayout);
		String corpName = clickedMenu.getCorpName();
		String key = (String) confirmData.get("key");
		aq.id(R.id.TitleText).text(
				corpName.length() > 9 ? corpName.substring(0, 9) + ".." : corpName);
		// Each button's listener gets the key from confirmData and its own agree or disagree data.
		aq.id(R.id.agreeButton).clicked(new CustInfoAgreeListener(this, clickedMenu, key, agreeData));
		aq.id(R.id.disagreeButton).clicked(new CustInfoDisagreeListener(this, clickedMenu, key, disagreeData));
		fillConfirmTable((TableLayout) confirmLayout.findViewById(R.id.ConfirmTable), confirmData);
		View contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The popup is focusable and as tall as the activity's content view.
		popupWindow = new PopupWindow(confirmLayout, -1, contentView.getMeasuredHeight(), true);
		popupWindow.setOutsideTouchable(true);
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// It is placed at the top of the visible display frame, below the system bars.
		popupWindow.showAtLocation(contentView, 51, 0, frame.top);
	}
	
	public void openNativeObject(MenuEntity clickedMenu) {
		try {
			// The selfreg menu starts self-registration only when logged out; when logged in it
			// shows an alert instead. Other native menus follow their need-login flag, and
			// exceptions are swallowed.
			if (clickedMenu.getId().equals("selfreg")) {
				boolean isLogin = activity.getUserSession()
						.isSessionFlagOn();
				if (isLogin) {
					ICBCDialog.createAlertDialog(activity, "您已经登录手机银行，无需再次进行自助注册。")
							.show();
				} else {
					activity.loginService.startSelfRegister();
				}
			} else {
				ensureLoggedIn(new MenuJumpHandler(this, clickedMenu),
						clickedMenu.isNeedLogin());
			}
		} catch (Exception e) {

		}
	}
	
	public void openPortalWebView(MenuEntity clickedMenu) {
		Bundle coreBundle = new Bundle();
		// Opens the resolved parameter as a GET URL, not as a merchant page.
		coreBundle.putString("actionUrl", getResolvedParam(clickedMenu));
		coreBundle.putBoolean("isMer", false);
		coreBundle.putSerializable("requestMethod",
				ICBCWebViewForPortal.RequestType.get);
		Intent intent_portalURL = new Intent(activity,
				ICBCWebViewForPortal.class);
		intent_portalURL.putExtra("bundle", coreBundle);
		activity.startActivity(intent_portalURL);
		activity.overridePendingTransition(R.anim.fade_in,
				R.anim.fade_out);
	}
	
	public void openMobileLife(MenuEntity clickedMenu) {
		// An open flag of 0 shows the not-yet-available alert.
		if (clickedMenu.getOpenFlag().equals("0")) {
			ICBCDialog.createAlertDialog(activity, "暂未开通，敬请期待。").show();
		} else {
			// A menu that needs login and has transaction data goes through EncryptCustInfoHandler
			// after login. Every other menu opens the merchant page with no key.
			if (clickedMenu.isNeedLogin()
					&& !clickedMenu.getTransData().equals(""))
				ensureLoggedIn(new EncryptCustInfoHandler(this, clickedMenu), true);
			else
				openMerchantWebView(clickedMenu, "", "");
		}
	}
	
	public void openExternalWebView(MenuEntity menu) {
		Intent intentForWeb = new Intent(activity,
				ICBCWebViewToExternal.class);
		// Uses the raw parameter, not the resolved one, so the login and logout values of an
		// error-typed menu are not used here.
		intentForWeb.putExtra("url", menu.getParam());
		activity.startActivity(intentForWeb);
		activity.overridePendingTransition(R.anim.fade_in,
				R.anim.fade_out);
	}
	
	private void openDirectBankWebView(MenuEntity directBankMenu) {
		Intent directBankWebIntent = new Intent(activity, ICBCWebViewForDirectBank.class);
		// Hands the whole menu to the page instead of a URL.
		directBankWebIntent.putExtra("menu", directBankMenu);
		activity.startActivity(directBankWebIntent);
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			
	}
	
	// 已标记 "jump" 的菜单不再做特殊处理，按普通菜单打开
	private boolean handleSpecialMenu(MenuEntity clickedMenu) {
		// Returns true only when a special flow has started. That flow later calls navigate with a
		// clone marked jump, and the clone falls through here to open normally. A null menu or id
		// is logged and treated as not special.
		try {
			String menuId = clickedMenu.getId();
			if ("ewallet_1".equals(menuId)) {
				if (!"jump".equals(clickedMenu.getOtherParam() == null ? "" : clickedMenu.getOtherParam().toString())) {
					startSdCardBankJump(clickedMenu);
					return true;
				}
				return false;
		    } else if ("ewallet_4".equals(menuId)) {
				if (!"jump".equals(clickedMenu.getOtherParam() == null ? "" : clickedMenu.getOtherParam().toString())) {
					startNfcJump(clickedMenu);
					return true;
				}
				return false;
		    } else if ("flashCard_2".equals(menuId)) {
				if (!"jump".equals(clickedMenu.getOtherParam() == null ? "" : clickedMenu.getOtherParam().toString())) {
					startFlashCardJump(clickedMenu);
					return true;
				}
				return false;
		    } else if (menuId.startsWith("paymentplatform")) {
	    		// Changes the caller's menu, not a clone, so the hidden-tab-bar setting stays on
	    		// it.
	    		clickedMenu.setShowTabbar("false");
	    		return false;		    	
		    } else if ("AppletQuery_1".equals(menuId) || "AppletQuery_2".equals(menuId)) {
				if (!"jump".equals(clickedMenu.getOtherParam() == null ? "" : clickedMenu.getOtherParam().toString())) {
					openSdCardAppletQuery(clickedMenu);
					return true;
				}
				return false;
	    	} else if ("cloudpay".equals(menuId)) {
				if (!"jump".equals(clickedMenu.getOtherParam() == null ? "" : clickedMenu.getOtherParam().toString())) {
					startCloudPayJump(clickedMenu);
					return true;
				}
				return false;
	    	}
		} catch (Exception e) {
			AppLogger.logError(e);
			return false;
		}
		return false;
	}
	
	private void startNfcJump(MenuEntity clickedMenu) {
		try {
			// Works on a clone, so the caller's menu never gets the jump mark. If NFC is unusable,
			// the check has already shown why and nothing opens.
			MenuEntity menu = (MenuEntity) clickedMenu.clone();
			if (checkNfcAvailable()) {
				menu.setOtherParam("jump");
				activity.navigationService.navigate(menu);
			}

		} catch (Exception e) {
			AppLogger.logError(e);
		}
	}
	
	private void startFlashCardJump(MenuEntity clickedMenu) {
		try {
			final MenuEntity menu = (MenuEntity) clickedMenu.clone();
			if (checkNfcAvailable()) {
				// 先建立个人会话
				HashMap<String, String> params = new HashMap<String, String>();
				// Establishes a session asynchronously with fixed page and network parameters;
				// FlashCardLoginCallback gets the clone for the next step.
				params.put("pageMark", "11");
				params.put("netType", "63");
				HttpReqEntity reqEntity = new HttpReqEntity();
				reqEntity.setReqParams(params);

				reqEntity
						.setTransactionType(TransactionService.TransactionType.EstablishSessionWithOutUpdate);
				activity.doAsync(reqEntity, null,
						new FlashCardLoginCallback(this, menu));
			}
		} catch (Exception e) {
			AppLogger.logError(e);
		}
	}

	private boolean checkNfcAvailable() {
		try {
			// Checks in order: a system version of at least 2.3.3, NFC hardware, then an enabled
			// adapter. The first failure shows its alert and returns false.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
				ICBCDialog.createAlertDialog(activity,
						"由于您的手机操作系统低于2.3.3版本，暂不支持此业务。").show();
				return false;
			} else if (!ICBCApplication.getInstance().getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_NFC)) {
				ICBCDialog.createAlertDialog(activity,
						"由于您的手机不具备NFC功能，暂不支持此业务。").show();
				return false;
			} else {
				NfcManager nfcManager = (NfcManager) ICBCApplication
						.getInstance().getSystemService(Context.NFC_SERVICE);
				NfcAdapter adapter = nfcManager.getDefaultAdapter();
				if (adapter == null || !adapter.isEnabled()) {
					ICBCDialog.createAlertDialog(activity, "您的手机NFC功能未开启，请设置").show();
					return false;
				}
			}
		} catch (Exception e) {
			AppLogger.logError(e);
			return true;
		}
		return true;
	}
	
	private void startCloudPayJump(MenuEntity clickedMenu) {
		try {
			MenuEntity menu = (MenuEntity) clickedMenu.clone();
			// Needs KitKat and NFC hardware, but unlike checkNfcAvailable it does not check that
			// NFC is switched on. Both failures show the same alert.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				ICBCDialog.createAlertDialog(activity,
						"非常抱歉！云支付需在安卓操作系统4.4.2版本以上的NFC手机上使用，您的手机暂不支持。")
						.show();
			} else if (!ICBCApplication.getInstance().getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_NFC)) {
				ICBCDialog.createAlertDialog(activity,
						"非常抱歉！云支付需在安卓操作系统4.4.2版本以上的NFC手机上使用，您的手机暂不支持。")
						.show();
			} else {
				menu.setOtherParam("jump");
				activity.navigationService.navigate(menu);
			}
		} catch (Exception e) {
			AppLogger.logError(e);
		}
	}
	
	public void startSdCardBankJump(MenuEntity clickedMenu) {
		try {
			// Ignores the tap while the activation dialog is showing.
			if (dialog == null || !dialog.isShowing()) {
				lastEntity = (MenuEntity) clickedMenu.clone();
				activity.initSpecailCardService();
				// When isTsmClientInstalled is false, the card's install status and account decide
				// what happens. When it is true, the service is bound and TsmServiceConnection
				// continues.
				if (!activity.specailCardService.isTsmClientInstalled()) {
					Map<String, String> cardInfoMap = JSON
							.parseObject(
									activity.specailCardService
											.getInstallStatus(),
									new TypeReference<Map<String, String>>() {
									});
					String installFlag = cardInfoMap.get("InstallFlag");
					if (installFlag.equals("true")) {
						Map<String, String> appletInfoMap = JSON
								.parseObject(
										activity.specailCardService
												.queryCardInfo(ICBCSpecailCardService.SpecailCardType.SD),
										new TypeReference<Map<String, String>>() {
										});
						String atPrvId = appletInfoMap.get("AppAccno");
						// A missing account counts the same as not activated.
						atPrvId = atPrvId == null ? "" : atPrvId;
						if (activity.getUserSession()
								.isSessionFlagOn()) {// 已登录
							// The login parameter is split on |; for example, a|b gives params[0]
							// a, which becomes the web view parameter once the card is active.
							String[] params = lastEntity.getLoginParam().split(
									"\\|");
							lastEntity.setType(ICBCAllMenuService.MenuType.webview.toString());
							if ("".equals(atPrvId)) {// 没开通
								dialog = ICBCDialog.createConfirmDialog(
										activity, "您SD卡内的银行卡需激活后才能使用，是否现在激活？");
								// The negative slot carries the confirm label and the positive
								// slot carries the cancel label.
								dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
										"确定", new SdCardActivateListener(
												this, params));
								dialog.setButton(AlertDialog.BUTTON_POSITIVE,
										"取消", new SdCardActivateCancelListener(this));
								dialog.show();
							} else {// 已开通
								lastEntity.setParam(params[0]);
								lastEntity.setOtherParam("jump");
								activity.navigationService
										.navigate(lastEntity);
							}
						} else {// 未登录
							// Logged out with an inactive card, a session is established first and
							// SdCardSessionCallback receives the split logout parameters. With an
							// active card, the first of them opens as a portal trade page.
							String[] params = lastEntity.getLogoutParam().split(
									"\\|");
							if ("".equals(atPrvId)) {// 没开通
								// 先建立个人会话
								HashMap<String, String> params2 = new HashMap<String, String>();
								params2.put("pageMark", "14");
								params2.put("netType", "64");
								HttpReqEntity reqEntity = new HttpReqEntity();
								reqEntity.setReqParams(params2);

								reqEntity
										.setTransactionType(TransactionService.TransactionType.EstablishSessionWithOutUpdate);
								activity.doAsync(reqEntity, null,
										new SdCardSessionCallback(this,
												params));
							} else {// 已开通
								lastEntity.setType(ICBCAllMenuService.MenuType.portaltradewebview.toString());
								lastEntity.setParam(params[0]);
								lastEntity.setOtherParam("jump");
								activity.navigationService
										.navigate(lastEntity);
							}
						}
					} else {
						ICBCDialog.createAlertDialog(activity,
								"您手机未读出SD芯片卡，不能使用此功能！").show();
					}

				} else {
					// 绑定TSM服务
					Intent intentTIGService = new Intent("cn.gov.gallador.tsm.client.mobile.android.bank.service");
					intentTIGService.setPackage("cn.gov.gallador.tsm.client.mobile.andorid");
					activity.bindService(intentTIGService, new TsmServiceConnection(this),
							Context.BIND_AUTO_CREATE);
				}
			}

		} catch (Exception e) {
			AppLogger.logError(e);
		}
	}
	
	/**
	 * Activation dialog; while it is showing, both card entry points ignore new taps.
	 */
	AlertDialog dialog;
	/**
	 * Clone of the menu being processed, shared by startSdCardBankJump and openSdCardAppletQuery.
	 */
	MenuEntity lastEntity;

    public void openSdCardAppletQuery(MenuEntity clickedMenu) {
    	try {
			// Keeps the menu's own type, unlike startSdCardBankJump. It reopens through navigate
			// only when the card is readable and has an account; otherwise it shows the matching
			// alert.
			if (dialog == null || !dialog.isShowing()) {
				lastEntity = (MenuEntity) clickedMenu.clone();
				activity.initSpecailCardService();
				Map<String, String> cardInfoMap = JSON
						.parseObject(
								activity.specailCardService.getInstallStatus(),
								new MenuParamTypeToken(this));
				String installFlag = cardInfoMap.get("InstallFlag");
				if (installFlag.equals("true")) {
					Map<String, String> appletInfoMap = JSON
							.parseObject(
									activity.specailCardService
											.queryCardInfo(ICBCSpecailCardService.SpecailCardType.SD),
									new MenuExtraTypeToken(this));
					String atPrvId = appletInfoMap.get("AppAccno");
					atPrvId = atPrvId == null ? "" : atPrvId;
					if (!"".equals(atPrvId)) {// 已开通
						lastEntity.setOtherParam("jump");
						activity.navigationService
								.navigate(lastEntity);
					} else {// 没开通
						ICBCDialog.createAlertDialog(activity,
								"您手机内的SD芯片卡还没激活，暂不能使用此功能！").show();
					}
				} else {
					ICBCDialog.createAlertDialog(activity,
							"您手机未读出SD芯片卡，不能使用此功能！").show();
				}
			}
		} catch (Exception e) {
			AppLogger.logError(e);
		}
	}
    
    public void jumpToOtherApp(MenuEntity clickedMenuEntity) {
		try {
			String paramForJumpApp = clickedMenuEntity.getParam();
			// Keeps the text after the first question mark, or the whole string when there is
			// none, and splits it on |. For example, x?pkg|path gives app id pkg and APK path
			// path. Fewer than two fields throws, and the error is only printed.
			paramForJumpApp = paramForJumpApp.substring(paramForJumpApp.indexOf("?") + 1);
			String[] params = paramForJumpApp.split("\\|");
			String appName = clickedMenuEntity.getName();
			String appId = params[0];
			String apkURL = params[1];
			// With a session, it first requests transfer data and lets EncTranDataCallback
			// continue. Without one, it downloads the APK directly.
			if (SessionInfo.getInstance().isSessionFlagOn()) {
				HashMap<String, String> paramsForJumpApp = new HashMap<String, String>();
				paramsForJumpApp.put("appType", "F-EBANKPTT");
				HttpReqEntity reqForJumpApp = new HttpReqEntity("client_WAPJumpToOtherAppOp", paramsForJumpApp);
				reqForJumpApp.setTransactionType(TransactionService.TransactionType.CustomOpNameWithOutError);
				activity.doAsync(reqForJumpApp, new EncTranDataCallback(this, appId, appName, apkURL));
			}
			else { 
				installApk(activity, appName, appId, apkURL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    void installApk(Context mContext, String appName,
			String packageName, String apkPath) {
		// Saves the download under its own temporary file name, different from
		// installThirdPartyApp's temp.apk.
		ApkDownloader downloader = new ApkDownloader(mContext, appName,
				packageName, apkPath, "ICBCEInvestTemp.apk");
		downloader.start();
	}
    
	public void goHome() {
		Intent intent = new Intent(activity, MainActivity.class);
		// Starts MainActivity with the reLogin extra and finishes the current activity.
		intent.putExtra("reLogin", true);
		activity.startActivity(intent);
		activity.finish();
	}
	
	public void refreshCurrentPage() {
		// Only a MainActivity showing a TabbarFragment is refreshed; for any other activity
		// nothing happens.
		if (activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) activity;
			if (mainActivity.getCurrentFragment() instanceof TabbarFragment)
				((TabbarFragment) mainActivity.getCurrentFragment()).refresh();
		}
	}
	
}
