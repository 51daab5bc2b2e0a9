/*
 * Runs the startup screen. It picks a layout and version label, stops with an alert when the
 * installed package holds more than one dex entry, and then either shows the WAP warning or posts
 * message 0 to the handler. readStartParams reads the launch URI into schemeData and startType and
 * posts message 2 for a typed launch or 1 otherwise. chooseServerOrInit shows test server dialogs
 * or sends the init request, whose callback calls proceedToMain, and dispatchStartType routes a
 * typed launch to a start method. The start methods open a menu or MainActivity and fall back to
 * posting message 1 when the configuration is not initialized.
 */
package com.icbc.activity.init;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.main.MainActivity;
import com.icbc.application.AppConfig;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.application.Constants.ModeType;
import com.icbc.application.Constants.StartInjectType;
import com.icbc.application.SessionInfo;
import com.icbc.directbank.R;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.ICBCAllMenuService;
import com.icbc.service.ICBCAllMenuService.MenuType;
import com.icbc.service.PushServiceHelper;
import com.icbc.service.TransactionService.TransactionType;
import com.icbc.util.AppLogger;
import com.icbc.util.DeviceInfo;
import com.icbc.util.ParamUtils;
import com.icbc.view.ICBCDialog;
import com.icbc.view.ICBCDialog.ProgressDialogType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LoadingActivity extends BaseActivity {

	/**
	 * Scheme-specific part of the launch URI with any leading "//" removed; start methods pass it
	 * on as menu data. It stays null when the intent carries no URI.
	 */
	private String schemeData;
	/**
	 * Empty means a plain launch; proceedToMain relies on this default to open MainActivity
	 * directly instead of posting message 2.
	 */
	private String startType = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Constants.clientVersionType == ClientVersionType.Full) {
			this.setContentView(R.layout.activity_loading);
		} else if (Constants.clientVersionType == ClientVersionType.DirectBank) {
			this.setContentView(R.layout.activity_directbank_loading);
		}

		// When extra dex entries are found the alert is shown and onCreate returns before the
		// network check, so no handler message is posted and startup goes no further.
		if (hasMultipleDexFiles()) {
			ICBCDialog.createAlertDialog((Context) thisActivity,
					"客户端安装文件异常，请联系我行。").show();
			return;
		}
		// 这里暂时做测试版本使用
		if (Constants.modeType == ModeType.Test) {

			// Test builds label the screen as internal-test only, followed by the real version
			// name.
			aQuery.id(R.id.version_txt)
					.text((CharSequence) ("仅供内部测试使用："
							+ DeviceInfo.getVersionName()));

		} else if (Constants.clientVersionType == ClientVersionType.DirectBank) {

			aQuery.id(R.id.version_txt).text((CharSequence) "1.0.0.0");

		} else {

			// 其他功能版本
			aQuery.id(R.id.version_txt).text((CharSequence) DeviceInfo.getVersionName());

		}

		// A WAP connection defers startup to the warning dialog. Its continue button posts the
		// same message 0 that is sent directly on other networks.
		if (DeviceInfo.isWapNetwork()) {

			// 提示是否需要修改APN
			showWapNetworkWarning();

		} else {

			handler.sendEmptyMessage(0);

		}

	}

	/**
	 * Parses the launch URI and picks the next handler message: 2 when a non-empty startType
	 * parameter is present, 1 otherwise. Any failure, including an intent without data, lands in
	 * the catch and is treated as a normal start.
	 */
	void readStartParams() {

		try {

			schemeData = getIntent().getData().getSchemeSpecificPart();

			if (schemeData.startsWith("//")) {
				schemeData = schemeData.substring(2);
			}

			// 尝试解析参数，获取值
			HashMap<String, String> params = ParamUtils.parseParams(schemeData);
			// A missing startType becomes empty, which selects the normal-start branch below.
			String type = ParamUtils.defaultIfNull(params.get("startType"), "");
			if (!"".equals(type)) {
				startType = type;
				handler.sendEmptyMessage(2);
			} else {
				getConfiguration().setStartInjectType(
						StartInjectType.NORMAL);
				handler.sendEmptyMessage(1);
			}

		} catch (Exception e) {

			getConfiguration()
					.setStartInjectType(StartInjectType.NORMAL);
			handler.sendEmptyMessage(1);

		}
	}

	/**
	 * Maps startType to its start method by exact, case-sensitive comparison. An unknown value
	 * only shows an unsupported-feature alert and posts no handler message, so startup stops
	 * there.
	 */
	void dispatchStartType() {
		if ("B2C".equals(startType)) {
			startB2C();
		} else if ("CREDITCARDAPPLY".equals(startType)) {
			startCreditCardApply();
		} else if ("PBCSDCARDACTIVE".equals(startType)) {
			startEwallet();
		} else if ("MICROMESSAGE".equals(startType)) {
			startMicroMessage();
		} else if ("STARTAPP".equals(startType)) {
			startAppMode();
		} else if ("PUSHNOTIFICATIONRECEIVE".equals(startType)) {
			startPushReceive();
		} else if ("PORTALINJECT".equals(startType)) {
			startPortalInject();
		} else if ("APPINJECT".equals(startType)) {
			startAppInject();
		} else {
			ICBCDialog.createAlertDialog((Context) this, "您的客户端版本暂不支持此功能。")
					.show();
		}
	}

	/**
	 * Takes one of two paths depending on whether the IM service is available. With IM and an
	 * initialized configuration, it opens a native IMPushReceive menu carrying the IMIntent extra.
	 * Without IM, it opens a clone of the main menu entry "messenger" with schemeData attached.
	 * Either path posts message 1 instead when the configuration is not initialized, and the
	 * second path also does so when the entry could not be found or cloned.
	 */
	private void startPushReceive() {

		// 如果im有效
		if (PushServiceHelper.isImAvailable()) {

			if (!AppConfig.getInstance().isInitialized()) {

				handler.sendEmptyMessage(1);

			} else {

				MenuEntity menuEntity = new MenuEntity();
				menuEntity.setType(MenuType.nativeobject.toString());
				menuEntity.setParam("IMPushReceive");
				Bundle extras = getIntent().getExtras();
				// The extras bundle may be absent, in which case the menu gets a null extra
				// parameter rather than failing.
				Object intent = extras != null ? extras.get("IMIntent") : null;
				menuEntity.setOtherParam(intent);
				thisActivity.navigationService
						.openMenu(menuEntity);
			}

		} else {

			MenuEntity menuEntity = null;
			try {
				// A missing "messenger" entry makes clone throw; the exception is logged and
				// menuEntity stays null, which the check below turns into message 1.
				menuEntity = (MenuEntity) ((MenuEntity) ICBCAllMenuService
						.getMainMenuById()
						.get("messenger")).clone();
			} catch (Exception e) {
				AppLogger.log((Object) e);
			}
			if (!AppConfig.getInstance().isInitialized()
					|| menuEntity == null) {
				handler.sendEmptyMessage(1);
			} else {

				// 处理掉App的窗口样式
				Window window = getWindow();
				WindowManager.LayoutParams winParams = window.getAttributes();
				// The flags field is overwritten, so keep-screen-on becomes the only window flag,
				// and alpha 0 makes the window fully transparent while the menu opens.
				winParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
				winParams.alpha = 0f;
				window.setAttributes(winParams);
				
				menuEntity.setOtherParam(schemeData);
				thisActivity.navigationService.openMenu(menuEntity);

			}

		}

	}

	/**
	 * The inject type is set before the initialization check, so it is recorded on both branches,
	 * including when message 1 is posted.
	 */
	private void startMicroMessage() {
		getConfiguration().setStartInjectType(
				StartInjectType.MICROMESSAGE);
		if (!AppConfig.getInstance().isInitialized()) {
			handler.sendEmptyMessage(1);
		} else {
			openMainActivity();
		}
	}

	/**
	 * Also reached from the portal and app inject paths when their parameters name no menu.
	 */
	private void startAppMode() {
		if (!AppConfig.getInstance().isInitialized()) {
			handler.sendEmptyMessage(1);
		} else {
			openMainActivity();
		}
	}

	/**
	 * Clones the sub-menu entry "applycredit_1", forces login and appends zr_sms=1 to its
	 * parameter, so a parameter "a=1" becomes "a=1&zr_sms=1". The menu opens when a session flag
	 * is on or the configuration is initialized. A missing entry, or neither condition holding,
	 * posts message 1.
	 */
	private void startCreditCardApply() {
		MenuEntity menuEntity = null;
		try {
			menuEntity = (MenuEntity) ((MenuEntity) ICBCAllMenuService
					.getSubMenuById().get("applycredit_1"))
					.clone();
			menuEntity.setNeedLogin("1");
			menuEntity.setParam(menuEntity.getParam() + "&zr_sms=1");
		} catch (Exception e) {
			AppLogger.log((Object) e);
		}
		if (SessionInfo.getInstance().isSessionFlagOn()
				&& menuEntity != null) {
			thisActivity.navigationService
					.openMenuCheckingLogin(menuEntity);
		} else if (AppConfig.getInstance().isInitialized()
				&& menuEntity != null) {
			thisActivity.navigationService
					.openMenuCheckingLogin(menuEntity);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Same flow as startCreditCardApply but for "ewallet_1", with schemeData attached as
	 * transaction data instead of a parameter change.
	 */
	private void startEwallet() {
		MenuEntity menuEntity = null;
		try {
			menuEntity = (MenuEntity) ((MenuEntity) ICBCAllMenuService.getSubMenuById()
					.get("ewallet_1")).clone();
			menuEntity.setNeedLogin("1");
			menuEntity.setTransData(schemeData);
		} catch (Exception e) {
			AppLogger.log((Object) e);
		}
		if (SessionInfo.getInstance().isSessionFlagOn()
				&& menuEntity != null) {
			thisActivity.navigationService
					.openMenuCheckingLogin(menuEntity);
		} else if (AppConfig.getInstance().isInitialized()
				&& menuEntity != null) {
			thisActivity.navigationService
					.openMenuCheckingLogin(menuEntity);
		} else {
			handler.sendEmptyMessage(1);
		}

	}

	/**
	 * Reads injectParams, shareCurrentUUID and menuId from schemeData. The UUID is stored as the
	 * cached tag even when absent, as an empty string. With no menuId it falls back to
	 * startAppMode. Otherwise the id is looked up in sub-menus and then main menus, cloned, and
	 * opened with injectParams applied through applyLoginParams, after which this activity
	 * finishes.
	 */
	private void startPortalInject() {

		MenuEntity menuEntity = null;
		String injectParams = "";
		String menuId = "";
		String cachedTag = "";

		try {

			HashMap<String, String> params = ParamUtils.parseParams(schemeData);

			if (params.containsKey("injectParams")) {
				injectParams = (String) params.get("injectParams");
			}

			if (params.containsKey("shareCurrentUUID")) {
				cachedTag = (String) params.get("shareCurrentUUID");
			}

			getConfiguration().setCachedTag(cachedTag);

			menuId = params.get("menuId");

			if (menuId == null || "".equals(menuId)) {
				startAppMode();
			} else {
				try {

					menuEntity = (MenuEntity) com.icbc.service.ICBCAllMenuService
							.getSubMenuById().get(menuId);
					if (menuEntity == null) {
						menuEntity = (MenuEntity) com.icbc.service.ICBCAllMenuService
								.getMainMenuById().get(menuId);
					}

					if (menuEntity != null) {
						menuEntity = (MenuEntity) menuEntity.clone();
						// Every injected menu is forced to require login except selfreg and
						// branchsearch, which are forced not to.
						if (!menuEntity.getId().equals("selfreg")
								&& !menuEntity.getId().equals("branchsearch")) {
							menuEntity.setNeedLogin("1");
						} else {
							menuEntity.setNeedLogin("0");
						}
					}

				} catch (Exception e) {
					AppLogger.log("门户注入出错", e);
				}

				// An unknown menuId leaves menuEntity null, so neither opening branch applies and
				// message 1 is posted.
				if (SessionInfo.getInstance().isSessionFlagOn()
						&& menuEntity != null) {
					MenuEntity mMenuEntity = com.icbc.service.ICBCAllMenuService
							.applyLoginParams(menuEntity, injectParams);
					thisActivity.navigationService
							.openMenuCheckingLogin(mMenuEntity);
					thisActivity.finish();
				} else if (AppConfig.getInstance().isInitialized()
						&& menuEntity != null) {
					MenuEntity mMenuEntity = com.icbc.service.ICBCAllMenuService
							.applyLoginParams(menuEntity, injectParams);
					thisActivity.navigationService
							.openMenuCheckingLogin(mMenuEntity);
					thisActivity.finish();
				} else {
					handler.sendEmptyMessage(1);
				}

			}

		} catch (Exception e) {

			AppLogger.log("门户注入出错", e);

		}

	}

	/**
	 * Requires an initialized configuration and otherwise posts message 1 at once. Without both
	 * ENCTRANDATA and MERSIGNMSG it behaves as a plain app start. With them, it builds fixed jump
	 * parameters plus the two received values, attaches them to the named menu or an empty
	 * MenuEntity, opens it through openInjectedMenu and finishes.
	 */
	private void startAppInject() {

		MenuEntity menuEntity = null;
		String menuId = "";

		try {

			if (!AppConfig.getInstance().isInitialized()) {
				handler.sendEmptyMessage(1);
				return;
			}

			HashMap<String, String> params = ParamUtils.parseParams(schemeData);

			if (!params.containsKey("ENCTRANDATA")
					|| !params.containsKey("MERSIGNMSG")) {

				startAppMode();

			} else {

				HashMap<String, String> appParams = new HashMap<String, String>();
				appParams.put("netType", "23_1");
				appParams.put("token", "f-imjump");
				appParams.put("forceFlag", "1");
				appParams.put("encSignMsg", (String) params.get("MERSIGNMSG"));
				appParams.put("encTranData", (String) params.get("ENCTRANDATA"));

				if (!params.containsKey("menuId")) {
					menuEntity = new MenuEntity();
				} else {
					menuId = (String) params.get("menuId");
					if (menuId == null || "".equals(menuId)) {
						menuEntity = new MenuEntity();
					} else {
						try {

							menuEntity = (MenuEntity) com.icbc.service.ICBCAllMenuService
									.getSubMenuById().get(menuId);
							// An id found in neither table leaves menuEntity null, so clone throws
							// and the catch substitutes an empty MenuEntity; an unknown id
							// therefore still opens the injected menu.
							if (menuEntity == null) {
								menuEntity = (MenuEntity) com.icbc.service.ICBCAllMenuService
										.getMainMenuById().get(menuId);
							}

							menuEntity = (MenuEntity) menuEntity.clone();

						} catch (Exception e) {
							AppLogger.log("应用注入出错", e);
							menuEntity = new MenuEntity();
						}
					}

				}

				// The parameter map travels as the menu's extra parameter, so both the named-menu
				// and empty-menu cases carry the same values.
				menuEntity.setOtherParam(appParams);
				thisActivity.navigationService
						.openInjectedMenu(menuEntity);
				thisActivity.finish();

			}

		} catch (Exception e) {

			AppLogger.log("应用注入出错", e);

		}

	}

	/**
	 * Wraps the whole schemeData in a b2cwebview menu with id B2CInject that needs no login. It
	 * opens at once when a session flag is on, or otherwise only after initialization; if neither
	 * holds, message 1 is posted.
	 */
	private void startB2C() {

		MenuEntity menuEntity = new MenuEntity();
		menuEntity.setType(MenuType.b2cwebview
				.toString());
		menuEntity.setNeedLogin("0");
		menuEntity.setId("B2CInject");
		menuEntity.setParam(schemeData);

		if (SessionInfo.getInstance().isSessionFlagOn()) {

			thisActivity.navigationService
					.openMenu(menuEntity);

		} else {

			if (!AppConfig.getInstance().isInitialized()) {

				handler.sendEmptyMessage(1);

			} else {

				thisActivity.navigationService
						.openMenu(menuEntity);

			}

		}

	}

	/**
	 * In test mode the init request waits until a server is confirmed in the dialog, where
	 * ServerConfirmClickListener calls requestInit; other modes request init immediately.
	 */
	void chooseServerOrInit() {

		// 如果是测试环境
		if (Constants.modeType == ModeType.Test) {
			// 选择连接的服务器
			AlertDialog alertDialog = buildTestServerDialog();
			alertDialog.show();
		} else {
			requestInit();
		}

	}

	/**
	 * Sends an Init transaction with no parameters. LoadingCallback then marks the configuration
	 * initialized and continues to an update check or proceedToMain.
	 */
	void requestInit() {

		HashMap<String, String> params = new HashMap<String, String>();
		HttpReqEntity reqEntity = new HttpReqEntity();
		reqEntity.setReqParams(params);
		reqEntity.setTransactionType(TransactionType.Init);
		reqEntity
				.setProgressDialogType(ProgressDialogType.NoBackground);

		doAsync(reqEntity, new LoadingCallback(this));

	}

	private void showWapNetworkWarning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("系统检测到您的网络模式为WAP模式，为保证手机银行的顺利使用，请在手机设置菜单里将网络模式调整为NET模式。");
		builder.setNegativeButton("现在就去", new ApnSettingsClickListener(this));
		builder.setPositiveButton("继续使用", new RetryClickListener(this));
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * An empty startType opens MainActivity. Any other value posts message 2, the same message
	 * readStartParams sends for a typed launch, now with the configuration marked initialized.
	 */
	void proceedToMain() {

		if ("".equals(startType)) {

			openMainActivity();

		} else {

			// 如果不是普通启动，发送消息进入下一条路
			handler.sendEmptyMessage(2);

		}

	}

	private void openMainActivity() {
		Intent intent = new Intent();

		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		// Called right after startActivity so the fade pair replaces the default transition;
		// finish removes the loading screen from the back stack.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	/**
	 * Shared with RetryClickListener and UpdateService, which post to it; LoadingHandler receives
	 * every startup message.
	 */
	Handler handler = new LoadingHandler(
			LoadingActivity.this);

	// 测试专用Server地址
	String selectedServer = "";
	/**
	 * Each entry is an "app|portal|service" string. ServerChoiceClickListener indexes this array
	 * by dialog position, so it must stay parallel to the dialog item list.
	 */
	String[] testServers = null;

	/**
	 * Loads the server list from the stored TestServerIP value. If the stored value is empty, it
	 * seeds the list from the string array resource and saves it as JSON. Each entry becomes a
	 * single-choice item, with the first item preselected.
	 */
	private AlertDialog buildTestServerDialog() {

		if ("".equals(DeviceInfo.getValue("TestServerIP"))) {
			testServers = getResources().getStringArray(R.array.TestServerIP);
			DeviceInfo.saveValue("TestServerIP",
					JSONObject.toJSONString(testServers));
		} else {
			ArrayList<String> mTestServers = JSONObject.parseObject(
					DeviceInfo.getValue("TestServerIP"),
					new StringListTypeRef(this));
			testServers = new String[mTestServers.size()];
			testServers = mTestServers.toArray(testServers);
		}

		// 界面弹出字串：
		ArrayList<String> dialogList = new ArrayList<String>();
		for (String serverString : testServers) {
			// "A|B|C" splits into three parts and is listed as app, portal and service addresses,
			// while an entry with any other part count becomes the manual-add item.
			String[] serverDividedString = serverString.split("\\|");
			if (serverDividedString.length == 3) {
				dialogList.add("应用:\n" + serverDividedString[0] + "\n" + "门户:\n"
						+ serverDividedString[1] + "\n" + "客服:\n"
						+ serverDividedString[2]);
			} else {
				dialogList.add("手工添加一个");
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.small_icon);
		builder.setTitle("测试环境地址");

		builder.setSingleChoiceItems(
				dialogList.toArray(new String[dialogList.size()]), 0,
				new ServerChoiceClickListener(this));

		builder.setPositiveButton("确定", new ServerConfirmClickListener(
				this));
		AlertDialog alertDialog = builder.create();
		return alertDialog;

	}

	AlertDialog buildServerInputDialog() {
		AlertDialog.Builder serverInputBuilder = new AlertDialog.Builder(this);
		LayoutInflater serverInputInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout serverInputView = (LinearLayout) serverInputInflater
				.inflate(R.layout.dialog_edittext, null);
		EditText e1 = (EditText) serverInputView.findViewById(R.id.edittext1);
		EditText e2 = (EditText) serverInputView.findViewById(R.id.edittext2);
		EditText e3 = (EditText) serverInputView.findViewById(R.id.edittext3);
		e1.setText("http://");
		e2.setText("http://");
		e3.setText("");

		serverInputBuilder.setIcon(R.drawable.small_icon);
		serverInputBuilder.setView(serverInputView);
		serverInputBuilder.setTitle("测试环境地址");
		serverInputBuilder.setPositiveButton("确定",
				new ServerSettingClickListener(this, e1, e2, e3));
		AlertDialog serverInputDialog = serverInputBuilder.create();
		return serverInputDialog;
	}

	/**
	 * Counts entries ending in .dex inside the installed package file and reports true when there
	 * is more than one. On API levels above 11 it returns false without scanning. A read failure
	 * is swallowed and the count so far decides, so an unreadable file yields false.
	 */
	private boolean hasMultipleDexFiles() {

		if (Build.VERSION.SDK_INT > 11) {
			return false;
		}

		boolean hasMultipleDexFiles = false;
		int dexCount = 0;
		try {
			String packageCodePath = getApplicationContext()
					.getPackageCodePath();
			ZipInputStream zipInputStream = new ZipInputStream(
					new BufferedInputStream(new FileInputStream(new File(
							packageCodePath))));
			ZipEntry zipEntry;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				String fileName = zipEntry.getName();
				if (fileName.endsWith(".dex")) {
					dexCount++;
				}
			}
			zipInputStream.close();
		} catch (Exception e) {

		}

		AppLogger.log(Integer.valueOf(dexCount));

		// For example, classes.dex plus one more .dex entry give a count of 2, which triggers the
		// install alert in onCreate.
		if (dexCount > 1) {
			hasMultipleDexFiles = true;
		}

		return hasMultipleDexFiles;
	}

}
