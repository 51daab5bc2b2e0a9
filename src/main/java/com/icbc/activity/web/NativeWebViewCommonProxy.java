/*
 * Exposes native Android features to JavaScript running in a WebView. Each @JavascriptInterface
 * method takes plain strings, often JSON that fastjson parses into string maps, and passes the
 * work to services on the hosting BaseActivity or to the Handler supplied at construction. WebView
 * calls these methods on its own background thread, so methods that touch dialogs, toasts, views
 * or activities wrap their work in runOnUiThread. Others post numbered Messages so the handler's
 * owner acts on its own looper. The special-card methods share one pattern: they map a card-type
 * name to a SpecailCardType, parse the payload and return the card service's string to the page
 * synchronously.
 */
package com.icbc.activity.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.icbc.activity.base.BaseActivity;
import com.icbc.activity.contact.DirectBankContactActivity;
import com.icbc.activity.login.DirectBankFarewellActivity;
import com.icbc.activity.main.MainActivity;
import com.icbc.activity.main.menu.MainMenuConfig;
import com.icbc.application.AppConfig;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.application.SessionInfo;
import com.icbc.directbank.R;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.pojo.MenuEntity;
import com.icbc.service.ApkDownloader;
import com.icbc.service.FileDownloader;
import com.icbc.service.HttpCallback;
import com.icbc.service.ICBCAllMenuService;
import com.icbc.service.ICBCShareService;
import com.icbc.service.ICBCSpecailCardService.SpecailCardType;
import com.icbc.service.ICBCTabbarService.TabbarJumpType;
import com.icbc.service.PhotoUploadHelper;
import com.icbc.service.PushServiceHelper;
import com.icbc.service.TransactionService.TransactionType;
import com.icbc.service.UpdateService;
import com.icbc.util.AppLogger;
import com.icbc.util.ByteCodec;
import com.icbc.util.DeviceInfo;
import com.icbc.view.ICBCDialog;
import com.icbc.view.ToastUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NativeWebViewCommonProxy {

	/**
	 * Hosting activity. Its specailCardService, navigationService, aQuery and configuration back
	 * most calls, and every runOnUiThread, dialog and startActivity here goes through it.
	 */
	BaseActivity context;

	/**
	 * Null until the first shareToOtherPlatform call creates it; that instance is reused for later
	 * shares.
	 */
	private ICBCShareService icbcShareService = null;

	/**
	 * Receives the numbered messages, codes 89 to 98, posted by this bridge. What each code does
	 * is decided by the handler's owner, so the codes used here must stay in step with it.
	 */
	private Handler handler;

	/**
	 * Both references are stored as given with no null check, so each must be non-null before any
	 * bridge call that uses it.
	 */
	public NativeWebViewCommonProxy(BaseActivity context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Runs on the UI thread and matches a keyword case-insensitively. "back" finishes with
	 * RESULT_OK, and "menu" opens MainActivity and finishes this activity. "login" sets the
	 * session flag to "0" and goes home, and "contact" opens the contact screen while keeping this
	 * activity. Any other value does nothing.
	 */
	private void returnType(String returnType) {
		context.runOnUiThread(() -> {
		if ("back".equalsIgnoreCase(returnType)) {
			context.setResult(Activity.RESULT_OK);
			context.finish();
		} else if ("menu".equalsIgnoreCase(returnType)) {
			Intent intent = new Intent(context, MainActivity.class);
			context.startActivity(intent);
			context.finish();
		} else if ("login".equalsIgnoreCase(returnType)) {

			SessionInfo.getInstance().setSessionFlag("0");
			context.navigationService.goHome();

		} else if ("contact".equalsIgnoreCase(returnType)) {
			Intent intent = new Intent(context, DirectBankContactActivity.class);
			context.startActivity(intent);
		}
		});
	}

	/**
	 * Parses the JSON payload into a string map and returns the card service's answer straight to
	 * the page. The other PBCSDCard methods below follow the same pattern. A payload fastjson
	 * cannot parse throws back into the JavaScript call.
	 */
	@JavascriptInterface
	public String PBCSDCardCreateSD(String data) {
		HashMap<String, String> param = JSONObject.parseObject(data,
				new TypeReference<HashMap<String, String>>() {
				});
		return context.specailCardService.createSdCard(param);
	}

	@JavascriptInterface
	public String PBCSDCardDeleteApp(String data) {
		HashMap<String, String> param = JSONObject.parseObject(data,
				new TypeReference<HashMap<String, String>>() {
				});
		return context.specailCardService.deleteSdApp(param);
	}

	@JavascriptInterface
	public String PBCSDCardInstallApp(String data) {
		HashMap<String, String> param = JSONObject.parseObject(data,
				new TypeReference<HashMap<String, String>>() {
				});
		return context.specailCardService.installSdApp(param);
	}

	@JavascriptInterface
	public String PBCSDCardUserAuth(String data) {
		HashMap<String, String> param = JSONObject.parseObject(data,
				new TypeReference<HashMap<String, String>>() {
				});
		return context.specailCardService.userAuthSd(param);
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so the user still places the
	 * call. A failure such as a device with no dialer is only logged.
	 */
	@JavascriptInterface
	public void callPhone(String phoneNo) {
		context.runOnUiThread(() -> {
		try {
			Uri uri = Uri.parse("tel:" + phoneNo);
			Intent intent = new Intent("android.intent.action.DIAL", uri);
			context.startActivity(intent);
		} catch (Exception e) {
			AppLogger.log(e);
		}
		});
	}

	/**
	 * Runs on the WebView bridge thread rather than the UI thread, like the other card-service
	 * passthroughs.
	 */
	@JavascriptInterface
	public void cancelBlueToothDiscoveryForConformity() {
		context.specailCardService.cancelBlueToothDiscovery();
	}

	/**
	 * Finds the type by comparing cardType case-insensitively with each enum's toString, so "nfc"
	 * and "NFC" both give NFC. A name that matches none leaves type null, and null is passed to
	 * activateCard. cardType itself must be non-null, because equalsIgnoreCase is called on it.
	 * The card methods below that take a cardType repeat this lookup.
	 */
	@JavascriptInterface
	public String cardActive(String cardType, String cardInfo) {
		SpecailCardType type = null;
		if (cardType.equalsIgnoreCase(SpecailCardType.SD.toString())) {
			type = SpecailCardType.SD;
		} else if (cardType.equalsIgnoreCase(SpecailCardType.NFC.toString())) {
			type = SpecailCardType.NFC;
		} else if (cardType.equalsIgnoreCase(SpecailCardType.DOVILA.toString())) {
			type = SpecailCardType.DOVILA;
		}

		HashMap<String, String> param = JSONObject.parseObject(cardInfo,
				new TypeReference<HashMap<String, String>>() {
				});
		return context.specailCardService.activateCard(type, param);
	}

	/**
	 * Same type lookup as cardActive. The command JSON becomes the parameter map for
	 * handleAppCommand.
	 */
	@JavascriptInterface
	public String cardAppCommandHandle(String cardType,
			String createApplicationCommand) {
		SpecailCardType type = null;
		if (cardType.equalsIgnoreCase(SpecailCardType.SD.toString())) {
			type = SpecailCardType.SD;
		} else if (cardType.equalsIgnoreCase(SpecailCardType.NFC.toString())) {
			type = SpecailCardType.NFC;
		} else if (cardType.equalsIgnoreCase(SpecailCardType.DOVILA.toString())) {
			type = SpecailCardType.DOVILA;
		}

		HashMap<String, String> param = JSONObject.parseObject(
				createApplicationCommand, new TypeReference<HashMap<String, String>>() {
				});
		return context.specailCardService.handleAppCommand(type, param);
	}

	@JavascriptInterface
	public String cardAppDownload(String downloadAppInfo) {
		HashMap<String, String> param = JSONObject.parseObject(downloadAppInfo,
				new TypeReference<HashMap<String, String>>() {
				});
		return context.specailCardService.downloadCardApp(param);
	}

	@JavascriptInterface
	public String cardAppQuery(String queryCardInfo) {
		HashMap<String, String> param = JSONObject.parseObject(queryCardInfo,
				new TypeReference<HashMap<String, String>>() {
				});
		return context.specailCardService.queryCardApp(param);
	}

	/**
	 * Same type lookup as cardActive, with the fetch JSON passed to fetchCard.
	 */
	@JavascriptInterface
	public String cardFetch(String cardType, String fetchCardInfo) {
		SpecailCardType type = null;
		if (cardType.equalsIgnoreCase(SpecailCardType.SD.toString())) {
			type = SpecailCardType.SD;
		} else if (cardType.equalsIgnoreCase(SpecailCardType.NFC.toString())) {
			type = SpecailCardType.NFC;
		} else if (cardType.equalsIgnoreCase(SpecailCardType.DOVILA.toString())) {
			type = SpecailCardType.DOVILA;
		}

		HashMap<String, String> param = JSONObject.parseObject(fetchCardInfo,
				new TypeReference<HashMap<String, String>>() {
				});
		return context.specailCardService.fetchCard(type, param);
	}

	/**
	 * Same type lookup as cardActive, with the new card details passed to modifyCardInfo.
	 */
	@JavascriptInterface
	public String cardInfoModify(String cardType, String cardInfo) {
		SpecailCardType type = null;
		if (cardType.equalsIgnoreCase(SpecailCardType.SD.toString())) {
			type = SpecailCardType.SD;
		} else if (cardType.equalsIgnoreCase(SpecailCardType.NFC.toString())) {
			type = SpecailCardType.NFC;
		} else if (cardType.equalsIgnoreCase(SpecailCardType.DOVILA.toString())) {
			type = SpecailCardType.DOVILA;
		}

		HashMap<String, String> param = JSONObject.parseObject(cardInfo,
				new TypeReference<HashMap<String, String>>() {
				});
		return context.specailCardService.modifyCardInfo(type, param);
	}

	/**
	 * Same type lookup as cardActive, with the application info passed to storeCard.
	 */
	@JavascriptInterface
	public String cardStorage(String cardType, String createApplicationInfo) {
		SpecailCardType type = null;
		if (cardType.equalsIgnoreCase(SpecailCardType.SD.toString())) {
			type = SpecailCardType.SD;
		} else if (cardType.equalsIgnoreCase(SpecailCardType.NFC.toString())) {
			type = SpecailCardType.NFC;
		} else if (cardType.equalsIgnoreCase(SpecailCardType.DOVILA.toString())) {
			type = SpecailCardType.DOVILA;
		}

		HashMap<String, String> param = JSONObject.parseObject(
				createApplicationInfo, new TypeReference<HashMap<String, String>>() {
				});
		return context.specailCardService.storeCard(type, param);
	}

	/**
	 * Runs the version check on the UI thread. When a newer version exists, it starts
	 * UpdateService with a Handler created there, which binds that Handler to the main looper.
	 * Otherwise it shows an alert saying the client is up to date. Both client version types take
	 * the same path. Exceptions are printed to the stack trace, not logged through AppLogger.
	 */
	@JavascriptInterface
	public void checkClientUpdate() {
		context.runOnUiThread(() -> {
		try {
			if (Constants.clientVersionType == ClientVersionType.DirectBank) {
				if (UpdateService.hasNewVersion()) {
					UpdateService updateService = new UpdateService(context,
							new Handler());
					updateService.startUpdate();
				} else {
					ICBCDialog.createAlertDialog(context, "目前已是最新版本。")
							.show();
				}
			} else {
				if (UpdateService.hasNewVersion()) {
					UpdateService updateService = new UpdateService(context,
							new Handler());
					updateService.startUpdate();
				} else {
					ICBCDialog.createAlertDialog(context, "目前已是最新版本。")
							.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		});
	}

	@JavascriptInterface
	public String checkInstallCard() {
		return context.specailCardService.getInstallStatus();
	}

	@JavascriptInterface
	public String checkInstallDevice() {
		return context.specailCardService.checkDeviceInstalled();
	}

	@JavascriptInterface
	public String checkInstallForConformity() {
		return context.specailCardService.checkConformityInstalled();
	}

	// 清除缓存
	@JavascriptInterface
	public void clearCache() {
		// Posts code 98 with no payload, so the handler does the clearing, not this method. An
		// error while posting is only logged.
		try {
			Message msg = Message.obtain();
			msg.what = 98;
			handler.sendMessage(msg);
		} catch (Exception e) {
			AppLogger.log(e);
		}
	}

	@JavascriptInterface
	public void downloadFinanceAttachment(String jsonStr) {
		// Reads "path" from the JSON and hands it to a new FileDownloader, and a missing or empty
		// path does nothing. Parsing happens inside the UI-thread runnable, so a malformed payload
		// throws there and not back to the page.
		context.runOnUiThread(() -> {
		HashMap<String, String> data = JSONObject.parseObject(jsonStr,
				new TypeReference<HashMap<String, String>>() {
				});
		String path = data.get("path");
		if (path != null && path.length() > 0) {
			new FileDownloader(context).download(path);
		}
		});
	}

	@JavascriptInterface
	public void endConformityTransmit() {
		context.specailCardService.endConformity();
	}

	@JavascriptInterface
	public void endSpecailCardTransService() {
		context.specailCardService.endSpecailCardTrans();
	}

	/**
	 * The page waits on the bridge thread until executeConformity returns its string.
	 */
	@JavascriptInterface
	public String executeConformityTransmit(String data) {
		HashMap<String, String> param = JSONObject.parseObject(data,
				new TypeReference<HashMap<String, String>>() {
				});
		return context.specailCardService.executeConformity(param);
	}

	@JavascriptInterface
	public String getConfig(String key) {
		// Returns "" in place of any exception from DeviceInfo, and logs the value it read.
		String value = "";
		try {
			value = DeviceInfo.getValue(key);
			AppLogger.log("value:" + value);
		} catch (Exception e) {
			AppLogger.log(e);
			value = "";
		}

		return value;
	}

	// 获取手机ID
	@JavascriptInterface
	public String getDeviceId() {
		return DeviceInfo.getDeviceId();
	}

	// 获取保存在手机上的登录手机号
	@JavascriptInterface
	public String getSaveMobile() {
		// A null stored number becomes "", and if AppConfig throws, the initial "" is returned.
		// Either way the page receives a string, never null.
		String saveMobileNo = "";
		try {
			saveMobileNo = AppConfig.getInstance().getSavedMobileNo();
			saveMobileNo = saveMobileNo == null ? "" : saveMobileNo;
		} catch (Exception e) {
			AppLogger.log(e);
		}
		return saveMobileNo;
	}

	@JavascriptInterface
	public void goBack() {
		// Posts code 91. Unlike most other message senders here, there is no try/catch around it.
		Message msg = Message.obtain();
		msg.what = 91;
		handler.sendMessage(msg);
	}

	// 隐藏加载框
	@JavascriptInterface
	public void hideIndicator() {
		// Posts code 96. readContact and the image-download callbacks call this directly to close
		// what showIndicator opened.
		try {
			Message msg = Message.obtain();
			msg.what = 96;
			handler.sendMessage(msg);
		} catch (Exception e) {
			AppLogger.log(e);
		}
	}

	@JavascriptInterface
	public void jumpToConformity(String appCode) {
		// Opens the conformity web view for appCode through the navigation service on the UI
		// thread. Errors are logged.
		context.runOnUiThread(() -> {
		try {
			context.navigationService.openConformityWebView(appCode);
		} catch (Exception e) {
			AppLogger.log(e);
		}
		});
	}

	@JavascriptInterface
	public void launchThirdApp(String data) {
		// The payload is URL-decoded as UTF-8 before JSON parsing, so the page must percent-encode
		// it. appName, appIdentifier and appUrl feed ApkDownloader, and the temporary file name is
		// appName plus "_temp.apk": "demo" gives "demo_temp.apk". A missing appName gives
		// "null_temp.apk" through string concatenation.
		context.runOnUiThread(() -> {
		try {
			String param = URLDecoder.decode(data, "UTF-8");
			HashMap<String, String> map = JSONObject.parseObject(param,
					new TypeReference<HashMap<String, String>>() {
					});
			ApkDownloader dwn = new ApkDownloader(context, map.get("appName"),
					map.get("appIdentifier"), map.get("appUrl"),
					map.get("appName") + "_temp.apk");
			dwn.start();
		} catch (Exception e) {
			AppLogger.log(e);
		}
		});
	}

	@JavascriptInterface
	public void openFullClient() {
		// Asks ApkDownloader to launch the full client on the UI thread, and only logs failures.
		context.runOnUiThread(() -> {
		try {
			ApkDownloader.launchFullClient(context);
		} catch (Exception e) {
			AppLogger.log(e);
		}
		});
	}

	@JavascriptInterface
	public void photoUpload(String param) {
		// Shows the upload picker only when "uploadUrl" is present and non-empty; otherwise it
		// shows a toast saying the upload address is empty. containsKey runs first, so length() is
		// never called on a missing key.
		context.runOnUiThread(() -> {
		try {
			HashMap<String, String> data = JSONObject.parseObject(param,
					new TypeReference<HashMap<String, String>>() {
					});
			if (data.containsKey("uploadUrl")
					&& data.get("uploadUrl").length() > 0) {
				new PhotoUploadHelper(context, data.get("uploadUrl"))
						.showPopup();
			} else {
				ToastUtil.show(context, "上传地址为空");
			}
		} catch (Exception e) {
			AppLogger.log(e);
		}

		});
	}

	@JavascriptInterface
	public void qrCodePostToTradeWebView(String data) {
		// The raw string goes out unparsed as the message object under code 94.
		try {
			Message msg = Message.obtain();
			msg.what = 94;
			msg.obj = data;
			handler.sendMessage(msg);
		} catch (Exception e) {
			AppLogger.log(e);
		}

	}

	@JavascriptInterface
	public String queryCardInfo(String cardType) {
		// Same type lookup as cardActive, with no payload; the type alone selects what
		// queryCardInfo reports.
		SpecailCardType type = null;
		if (cardType.equalsIgnoreCase(SpecailCardType.SD.toString())) {
			type = SpecailCardType.SD;
		} else if (cardType.equalsIgnoreCase(SpecailCardType.NFC.toString())) {
			type = SpecailCardType.NFC;
		} else if (cardType.equalsIgnoreCase(SpecailCardType.DOVILA.toString())) {
			type = SpecailCardType.DOVILA;
		}

		return context.specailCardService.queryCardInfo(type);
	}

	@JavascriptInterface
	public String queryCardTradeDetail(String cardType, String querySdTransList) {
		SpecailCardType type = null;
		if (cardType.equalsIgnoreCase(SpecailCardType.SD.toString())) {
			type = SpecailCardType.SD;
		} else if (cardType.equalsIgnoreCase(SpecailCardType.NFC.toString())) {
			type = SpecailCardType.NFC;
		} else if (cardType.equalsIgnoreCase(SpecailCardType.DOVILA.toString())) {
			type = SpecailCardType.DOVILA;
		}

		HashMap<String, String> param = JSONObject.parseObject(querySdTransList,
				new TypeReference<HashMap<String, String>>() {
				});
		return context.specailCardService.queryTradeDetail(type, param);
	}

	@JavascriptInterface
	public String readContact() {
		Cursor cursor = null;
		try {
			String contactJson = AppConfig.getInstance().getContactJson();

			// Only an empty cached value triggers a scan. A stored result with no contacts is
			// still a non-empty JSON string, so it is reused too.
			if (contactJson.equals("")) {
				showIndicator();
				List<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();

				ContentResolver cr = context.getContentResolver();
				// 获取所有联系人
				cursor = cr.query(Contacts.CONTENT_URI, null, null, null,
						"display_name COLLATE LOCALIZED ASC");

				// 循环遍历
				while (cursor.moveToNext()) {
					// 获取联系人基本信息：ID，姓名
					String contact = cursor.getString(cursor
							.getColumnIndex(Phone.DISPLAY_NAME));
					String contactId = cursor.getString(cursor
							.getColumnIndex(Contacts._ID));

					// Each contact gets its own phones cursor, filtered to that contact's id and
					// to mobile-type numbers. The cursor is closed in the finally below, so an
					// error on one contact skips only that contact's numbers.
					Cursor phones = null;
					try {
						// 使用ContentResolver查找联系人的电话号码
						phones = cr
								.query(Phone.CONTENT_URI,
										null,
										Phone.CONTACT_ID + "=" + contactId
												+ " AND " + Phone.TYPE + "="
												+ Phone.TYPE_MOBILE, null, null);
						while (phones.moveToNext()) {
							String phoneNum = phones.getString(phones
									.getColumnIndex(Phone.NUMBER));

							// Keeps only the digits, then the last 11 of them. "+86 139 1234 5678"
							// becomes "8613912345678" (13 digits), the index is 2, and the result
							// is "13912345678". For a shorter string such as "12345", the index is
							// clamped to 0 and the string stays "12345".
							phoneNum = phoneNum.replaceAll("[^0-9]", "");
							int index = phoneNum.length() - 11;
							if (index < 0) {
								index = 0;
							}
							phoneNum = phoneNum.substring(index,
									phoneNum.length());

							// Only 11-digit numbers starting with 13, 14, 15 or 18 are kept.
							// "12345" fails the length test and "17012345678" fails the prefix
							// test, so both are skipped.
							if (phoneNum.length() != 11
									|| !(phoneNum.startsWith("13")
											|| phoneNum.startsWith("14")
											|| phoneNum.startsWith("15") || phoneNum
											.startsWith("18"))) {
								continue;
							}

							HashMap<String, String> data = new HashMap<String, String>();
							data.put("contact", contact);
							data.put("PhoneNumber", phoneNum);

							// 确保联系人和手机号码不为空
							if (!"".equals(contact) && !"".equals(phoneNum)) {
								contactList.add(data);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (phones != null) {
							phones.close();
						}
					}

				}
				// Closes the contacts cursor on the normal path; the outer finally covers the
				// exception path.
				if (cursor != null) {
					cursor.close();
				}

				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("contactList", contactList);

				String contactListStr = JSONObject.toJSONString(temp);
				// Caches the JSON so the next call takes the getContactJson branch below.
				AppConfig.getInstance().setContactJson(contactListStr);
				hideIndicator();
				return contactListStr;
			}

			return AppConfig.getInstance().getContactJson();

		} catch (Exception e) {
			AppLogger.log(e);
			hideIndicator();
			return "";
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	@JavascriptInterface
	public void returnBack() {
		// Delegates to returnType with "back": finish with RESULT_OK.
		returnType("back");
	}

	@JavascriptInterface
	public void returnDirectBankContact() {
		// Opens the contact screen without finishing this activity, the same effect as
		// showDirectBankContact.
		context.runOnUiThread(() -> {
		Intent intent = new Intent(context, DirectBankContactActivity.class);
		context.startActivity(intent);
		});
	}

	@JavascriptInterface
	public void returnLogin() {
		returnType("login");
	}

	// 返回首页
	@JavascriptInterface
	public void returnMenu() {
		returnType("menu");
	}

	/**
	 * 
	 * 返回指定菜单
	 * 
	 * @param menuId
	 */
	@JavascriptInterface
	public void returnToTarget(String menuId) {
		// Delegates with isLogin "false", so the menu's own login requirement is kept, and with no
		// extra parameters.
		try {
			returnToTarget(menuId, "false", null);
		} catch (Exception e) {
			AppLogger.log(e);
		}
	}

	@JavascriptInterface
	public void returnToTarget(String menuId, String isLogin) {
		try {
			// Passing "true" as isLogin forces login for this jump; no extra parameters are sent.
			returnToTarget(menuId, isLogin, null);
		} catch (Exception e) {
			AppLogger.log(e);
		}
	}

	@JavascriptInterface
	public void returnToTarget(String menuId, String isLogin, String jsonParam) {
		// On the UI thread, it clears DeviceInfo's temporary state and then resolves menuId to a
		// MenuEntity, which is posted under code 92. "qrcode" skips the lookup and jumps to the QR
		// tab. Sub-menus are searched before main menus, so an id found in both resolves to the
		// sub-menu.
		context.runOnUiThread(() -> {
		try {
			DeviceInfo.clearTempState();

			if ("qrcode".equals(menuId)) {
				context.navigationService
						.jumpToTabbar(TabbarJumpType.QRCode);
				return;
			}

			MenuEntity menu = ICBCAllMenuService.getSubMenuById().get(menuId);
			if (menu == null) {
				menu = ICBCAllMenuService.getMainMenuById().get(menuId);
			}
			// A missing menu, or one whose show flag is "0", is refused with a dialog whose
			// wording depends on the client type. Nothing is posted in that case.
			if (menu == null || "0".equals(menu.getShow())) {

				if (Constants.clientVersionType == ClientVersionType.Full) {
					ICBCDialog.createAlertDialog(context,
							context.getString(R.string.jump_menu_not_support_full))
							.show();
				} else {
					ICBCDialog.createMenuUnsupportedDialog(context).show();
				}

				return;
			} else {
				// Only the exact lowercase "true" forces login. The flag is set on the object
				// returned by clone(), not on the entry the lookup returned.
				if ("true".equals(isLogin)) {

					menu = (MenuEntity) menu.clone();
					menu.setNeedLogin("true");
				}

				// A non-empty jsonParam is decoded with ByteCodec and read as UTF-8 text.
				// applyParamsMode then merges it into the menu, using the menu's current login
				// requirement, which already includes any forced login set above.
				if (jsonParam != null && !jsonParam.equals("")) {
					byte[] decodedBytes = ByteCodec.decode(jsonParam.getBytes(), 0);

					String decodedStr = new String(decodedBytes, "UTF-8");
					menu = ICBCAllMenuService.applyParamsMode(menu.isNeedLogin(), menu, decodedStr);
				}

				// The handler receives whichever menu the steps above produced and carries out the
				// navigation.
				Message msg = Message.obtain();
				msg.what = 92;
				msg.obj = menu;
				handler.sendMessage(msg);

			}
		} catch (Exception e) {
			AppLogger.log(e);
		}
		});
	}

	// 安全退出
	@JavascriptInterface
	public void safeExit() {
		// Only the DirectBank client type shows the exit confirmation; other client types do
		// nothing. Confirming while a session is active sends a DirectBankSignOffOp request marked
		// WithOutError. Confirming with no active session only closes the dialog.
		context.runOnUiThread(() -> {
		if (Constants.clientVersionType == ClientVersionType.DirectBank) {
			AlertDialog dialog = ICBCDialog
					.createConfirmDialog(context, "是否退出示例掌上通？");
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
					new DialogInterface.OnClickListener() {
						@Override
						@JavascriptInterface
						public void onClick(DialogInterface arg0, int arg1) {
							if (SessionInfo.getInstance().isSessionFlagOn()) {
								HashMap<String, String> param = new HashMap<String, String>();
								HttpReqEntity reqEntity = new HttpReqEntity(
										"DirectBankSignOffOp", param);
								reqEntity
										.setTransactionType(TransactionType.WithOutError);
								context.doAsync(reqEntity, new HttpCallback() {
									@Override
									@JavascriptInterface
									public void onCallBack(HttpRespEntity data) {
										// The session flag is cleared on any response, before the
										// response is checked, so the client counts as logged out
										// even when sign-off reports an error.
										SessionInfo.getInstance().setSessionFlag("0");
										// The farewell screen opens only when opdata is non-empty
										// and has no tranErrCode. It receives the whole opdata map
										// as the "opdata" extra, with a fade transition.
										if (!data.getOpdata()
												.containsKey("tranErrCode")
												&& data.getOpdata().size() > 0) {
											Intent intent = new Intent();
											intent.putExtra(
													"opdata",
													data.getOpdata());
											intent.setClass(
													context,
													DirectBankFarewellActivity.class);
											context.startActivity(intent);
											context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
										}
									}
								});
							}
						}
					});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
					new DialogInterface.OnClickListener() {
						@Override
						@JavascriptInterface
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling closes the dialog, so no sign-off request is sent.
							dialog.cancel();
						}
					});
			dialog.show();
		}

		});
	}

	@JavascriptInterface
	public void saveConfig(String key, String value) {
		// The value is URL-decoded as UTF-8 before it is stored, so "a%20b" is saved as "a b"; the
		// key is stored as given. Decoding errors are logged, and nothing is saved.
		try {
			value = URLDecoder.decode(value, "UTF-8");
			AppLogger.log("key:" + key + " value:" + value);
			DeviceInfo.saveValue(key, value);
		} catch (Exception e) {
			AppLogger.log(e);
		}
	}

	// 保存通讯录名片
	@JavascriptInterface
	public void saveContact(String data) {
		// Opens the system insert-contact screen, prefilled with "name" and "phone" from the JSON.
		// It returns silently when either value is missing or empty. It first asks the package
		// manager for a matching activity, so a device without one shows a toast instead of
		// failing in startActivity.
		context.runOnUiThread(() -> {
		HashMap<String, String> param = JSONObject.parseObject(data,
				new TypeReference<HashMap<String, String>>() {
				});
		String name = param.get("name");
		String mobile = param.get("phone");
		if (name == null || name.length() == 0 || mobile == null
				|| mobile.length() == 0) {
			return;
		}

		Intent intent = new Intent("android.intent.action.INSERT");
		intent.setType("vnd.android.cursor.dir/contact");
		intent.putExtra("name", name);
		intent.putExtra("phone", mobile);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		List<ResolveInfo> list = context.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		if (list != null && list.size() > 0) {
			context.startActivity(intent);
		} else {
			ToastUtil.show(context, "您的手机暂不支持添加联系人");
		}
		});
	}

	// 保存图片到相册
	@JavascriptInterface
	public void savePicToAlbum(String picUrl) {
		// Downloads the image through aQuery and saves it with DeviceInfo.saveBitmapToAlbum. The
		// indicator shown before the request is hidden in the callback, or in the catch if the
		// request cannot be started. A status other than 200 and a failed save both show a failure
		// toast.
		context.runOnUiThread(() -> {
		try {
			showIndicator();
			context.aQuery.ajax(picUrl, Bitmap.class,
					new AjaxCallback<Bitmap>() {

						@Override
						@JavascriptInterface
						public void callback(String url, Bitmap bitmap,
								AjaxStatus status) {
							hideIndicator();
							if (status.getCode() == 200) { /*
							 * 获取图片成功
							 */

								if (DeviceInfo.saveBitmapToAlbum(bitmap)) {
									// 保存成功
									ToastUtil.show(context, "图片已保存到相册");
								} else {
									// 保存失败
									ToastUtil.show(context, "图片保存失败");
								}
							} else {

								ToastUtil.show(context, "图片保存失败");

							}
						}

					});

		} catch (Exception e) {
			AppLogger.log(e);
			hideIndicator();
			ToastUtil.show(context, "图片保存失败");
		}
		});
	}

	@JavascriptInterface
	public void savePushConfig(String pushInfo) {
		// Passes the parsed map to PushServiceHelper along with the activity's base context.
		HashMap<String, String> ps = JSONObject.parseObject(pushInfo,
				new TypeReference<HashMap<String, String>>() {
				});
		PushServiceHelper.savePushConfig(context.getBaseContext(), ps);
	}

	@JavascriptInterface
	public void scanQRCode(String data) {
		// Parses the JSON on the bridge thread and sends the map under code 90. There is no
		// try/catch, so a parse error propagates to the page.
		HashMap<String, String> param = JSONObject.parseObject(data,
				new TypeReference<HashMap<String, String>>() {
				});
		Message m = Message.obtain();
		m.what = 90;
		m.obj = param;
		handler.sendMessage(m);
	}

	@JavascriptInterface
	public void sendPicToMicroMessage(String picUrl) {
		// When isWeChatInstalled reports false, it shows an alert and downloads nothing. Otherwise
		// it downloads the image as savePicToAlbum does, and on status 200 hands the bitmap to
		// ICBCShareService.sendBitmap. Any other status shows a download-failure toast.
		context.runOnUiThread(() -> {
		try {
			if (!ICBCShareService.isWeChatInstalled()) {
				ICBCDialog.createAlertDialog(context, "您尚未安装微信客户端。").show();
				return;
			}

			showIndicator();
			context.aQuery.ajax(picUrl, Bitmap.class,
					new AjaxCallback<Bitmap>() {

						@Override
						@JavascriptInterface
						public void callback(String url, Bitmap bitmap,
								AjaxStatus status) {
							hideIndicator();
							if (status.getCode() == 200) { /*
							 * 获取图片成功
							 */

								ICBCShareService.sendBitmap(bitmap);
							} else {
								ToastUtil.show(context, "图片下载失败");
							}
						}

					});

		} catch (Exception e) {
			AppLogger.log(e);
			hideIndicator();
		}
		});
	}

	@JavascriptInterface
	public void sendSms(String number, String message) {
		// Opens the SMS composer addressed through a smsto: URI, with the text in the "sms_body"
		// extra; the user still sends it.
		context.runOnUiThread(() -> {
		try {
			Uri uri = Uri.parse("smsto:" + number);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", message);

			context.startActivity(intent);
		} catch (Exception e) {
			AppLogger.log(e);
		}
		});
	}

	@JavascriptInterface
	public String serverAppQuery(String queryCardInfo) {
		// Synchronous passthrough of the parsed query map to queryServerApp.
		HashMap<String, String> param = JSONObject.parseObject(queryCardInfo,
				new TypeReference<HashMap<String, String>>() {
				});
		return context.specailCardService.queryServerApp(param);
	}

	@JavascriptInterface
	public void setCurrentArea(String areaCode, String areaName) {
		// Null inputs become "", and a non-empty code is converted by DeviceInfo.getAreaCode. The
		// pair is saved only when both the name and the converted code are non-empty, so a code
		// that converts to "" saves nothing.
		try {
			areaCode = areaCode == null ? "" : areaCode;
			areaName = areaName == null ? "" : areaName;
			if (areaCode.length() > 0) {
				areaCode = DeviceInfo.getAreaCode(areaCode);
			}
			if (areaName.length() > 0 && areaCode.length() > 0) {
				context.getConfiguration().saveCurrentArea(areaName, areaCode);
			}
		} catch (Exception e) {
			AppLogger.log(e);
		}
	}

	@JavascriptInterface
	public void setDirectBankMainMenuParam(String param) {
		// Acts only when the key "hideRemitMenuFlag" is present. The value "0" sets the static
		// MainMenuConfig.hideRemitMenu to true, and any other value sets it to false. A missing
		// key leaves the flag as it was.
		try {
			HashMap<String, String> pm = JSONObject.parseObject(param,
					new TypeReference<HashMap<String, String>>() {
					});
			if (pm != null && pm.containsKey("hideRemitMenuFlag")) {
				if ("0".equals(pm.get("hideRemitMenuFlag"))) {
					MainMenuConfig.hideRemitMenu = true;
				} else {
					MainMenuConfig.hideRemitMenu = false;
				}
			}
		} catch (Exception e) {
			AppLogger.log(e);
		}

	}

	// 登录状态设置
	@JavascriptInterface
	public void setLoginState(String param) {
		// When loginState is "true" and type equals "paymentplatformrelogin" in any letter case,
		// it posts code 89 carrying "params" Base64-decoded and read as GBK text. When loginState
		// is "false", it clears the session flag. Any other combination does nothing.
		try {
			HashMap<String, String> pm = JSONObject.parseObject(param,
					new TypeReference<HashMap<String, String>>() {
					});
			if ("true".equals(pm.get("loginState"))) {
				if (pm.containsKey("type")) {
					if ("paymentplatformrelogin".equals(pm.get("type")
							.toLowerCase())) {
						Message msg = Message.obtain();
						msg.obj = new String(com.alibaba.fastjson.util.Base64.decodeFast(pm.get("params")), "GBK");
						msg.what = 89;
						handler.sendMessage(msg);
					}
				}
			} else if ("false".equals(pm.get("loginState"))) {// 退出登录
				SessionInfo.getInstance().setSessionFlag("0");
			}
		} catch (Exception e) {
			AppLogger.log(e);
		}
	}

	@JavascriptInterface
	public void setScreenOrientationLandscape() {
		// Each of the three orientation methods sets its mode on the UI thread, and the most
		// recent call replaces the previous one.
		context.runOnUiThread(() -> {
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		});
	}

	@JavascriptInterface
	public void setScreenOrientationPortrait() {
		context.runOnUiThread(() -> {
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		});
	}

	@JavascriptInterface
	public void setScreenOrientationSensor() {
		context.runOnUiThread(() -> {
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		});
	}

	// 摇动开关的设置
	@JavascriptInterface
	public void setShakeSwitch(String value) {
		try {
			// Only single-character values are stored: "1" is accepted, while "on" or "" is
			// ignored.
			if (value != null && value.length() == 1) {
				context.getConfiguration().setShakeSwitch(value);
			}
		} catch (Exception e) {
			AppLogger.log(e);
		}
	}

	// WebView内容分享
	@JavascriptInterface
	public void shareToOtherPlatform(String orginData) {
		// The payload is Base64 text of GBK-encoded JSON. It is decoded and parsed on the bridge
		// thread, and only the share panel is shown on the UI thread. A decode or parse error is
		// printed and logged, and no panel is shown.
		try {
			if (icbcShareService == null) {
				icbcShareService = new ICBCShareService(context);
			}
			orginData = new String(com.alibaba.fastjson.util.Base64.decodeFast(orginData),
					"GBK");
			HashMap<String, Object> data = JSONObject.parseObject(orginData,
					new TypeReference<HashMap<String, Object>>() {
					});
			context.runOnUiThread(() -> icbcShareService.showShare(icbcShareService.getShareIconList(data)));
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.log(e);
		}
	}

	@JavascriptInterface
	public void showDirectBankContact() {
		// Delegates to returnType with "contact", the same effect as returnDirectBankContact.
		returnType("contact");
	}

	@JavascriptInterface
	public void showIndicator() {
		// Posts code 97. readContact and both image methods call this directly and pair it with
		// hideIndicator.
		try {
			Message msg = Message.obtain();
			msg.what = 97;
			handler.sendMessage(msg);
		} catch (Exception e) {
			AppLogger.log(e);
		}
	}

	@JavascriptInterface
	public void showToast(String msg) {
		// Shows the page's text as a long toast on the UI thread, and only logs failures.
		context.runOnUiThread(() -> {
		try {
			ToastUtil.show(context, msg, Toast.LENGTH_LONG);
		} catch (Exception e) {
			AppLogger.log(e);
		}
		});
	}

	@JavascriptInterface
	public void startBlueToothDiscoveryForConformity() {
		// Starts the card service's Bluetooth session; cancelBlueToothDiscoveryForConformity calls
		// the matching cancel.
		context.specailCardService.startBluetoothSession();
	}

	@JavascriptInterface
	public void startConformityTransmit(String data) {

		// Parses the payload and starts the conformity transmission. Unlike
		// executeConformityTransmit, it returns nothing to the page.
		HashMap<String, String> param = JSONObject.parseObject(data,
				new TypeReference<HashMap<String, String>>() {
				});

		context.specailCardService.startConformity(param);
	}

	// 用户选择确认或者取消
	@JavascriptInterface
	public void ukeyVerifyConfirm(String confirmOrcandel) {
		// Forwards a non-empty string as the object of code 93, and drops null or "" without
		// notice.
		try {
			if (confirmOrcandel != null && confirmOrcandel.length() > 0) {
				Message msg = Message.obtain();
				msg.what = 93;
				msg.obj = confirmOrcandel;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			AppLogger.log(e);
		}
	}
}
