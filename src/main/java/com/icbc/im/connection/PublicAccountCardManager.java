/*
 * Extends the library's PublicAccountManager to fetch public account cards, portraits and menus
 * and to store them locally. When a card arrives, onTakePublicAccountCardOK saves or updates it,
 * and if the card asks for menus, downloadMenu calls checkMenuVersion when no entries are stored.
 * MenuVersionCallback then feeds the response back through parseMenuList and saveMenuItems.
 * loadMenus rebuilds the parent/child menu tree from MenuEntryDao. loadMenuItem resolves a
 * MenuItem2 into a URL and uses buildRequestUrl for listed function numbers. Results go out
 * through the listener fields, and each call site checks them for null.
 */
package com.icbc.im.connection;

import com.dalnetix.cinclient.service.TakePortrait;
import com.dalnetix.cinclient.service.event.Event4TakePortrait;
import com.dalnetix.cinclient.service.publicaccount.PublicAccountManager;
import com.dalnetix.cinclient.service.publicaccount.RobotCard;
import com.icbc.im.application.AppContext;
import com.icbc.im.constant.Constants;
import com.icbc.im.database.ChatStore;
import com.icbc.im.database.MenuEntryDao;
import com.icbc.im.database.MenuItemDao;
import com.icbc.im.database.PreferenceDao;
import com.icbc.im.database.PublicAccountCardDao;
import com.icbc.im.database.PublicAccountDao;
import com.icbc.im.datastruct.AiChat;
import com.icbc.im.datastruct.ChatSession;
import com.icbc.im.datastruct.MenuEntry;
import com.icbc.im.datastruct.MenuItem2;
import com.icbc.im.datastruct.PublicAccount;
import com.icbc.im.datastruct.PublicAccountCard;
import com.icbc.im.datastruct.UserCard;
import com.icbc.im.datastruct.message.BaseMessage;
import com.icbc.im.event.UiEventBus;
import com.icbc.im.pojo.HttpReqEntity;
import com.icbc.im.service.HttpRequest;
import com.icbc.im.tracker.RequestTracker;
import com.icbc.im.ui.activity.logon.LogonWapActivity;
import com.icbc.im.utils.DebugLog;
import com.icbc.im.utils.DeviceUtil;
import com.icbc.mims.thirdparty.filter.util.MimsDes;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicAccountCardManager extends PublicAccountManager implements Event4TakePortrait {
	/**
	 * Receives card and portrait results; each use is guarded by a null check.
	 */
	private PortraitListener listener;
	private SearchCallback searchListener;

	/**
	 * 根据不同类型的菜单和应用，构建请求地址
	 */
	private String buildRequestUrl(MenuItem2 aMenu, String queryFix) {
		UserCard currUser = AppContext.getInstance().getContactFriendManager().getSelfCard();
		String url = queryFix;
		// 特定功能特殊处理
		int itemNo = Integer.parseInt(aMenu.getFuncNo());
		switch (itemNo) {
		case 36:
		case 37:
		case 38:
		case 40:
		case 46:
		case 47:
			url = url + "&in_mgrid=" + currUser.getMgrId();
			break;
		case 13:
			// Appends the static customer fields from LogonWapActivity, so the URL carries
			// whatever values were last stored there.
			url = url + "&sCisNo=" + LogonWapActivity.cisno + "&sCustName=" + LogonWapActivity.custName;
			break;
		case 44:
			// Appends device details: the UUID, the user id as Deviceid, and the platform release,
			// model and SDK level.
			url = url
					+ "&Mobile=&UUID="
					+ DeviceUtil.getUuid()
					+ "&Deviceid="
					+ String.valueOf(currUser.getUserId())
					+ "&Devicetype=6&DescRelease="
					+ android.os.Build.VERSION.RELEASE
					+ "&DescModel="
					+ android.os.Build.MODEL
					+ "&DescSdk="
					+ android.os.Build.VERSION.SDK
					+ "&FPVersionNo=1.1";
			break;
		}
		// 区分是否需要对请求参数加密
		String ext_chn = aMenu.getChannel();
		// For channel "1", everything after the first '?' is replaced by encrypted parameters. If
		// the URL has no '?', indexOf returns -1, so begin becomes "" and end is the whole URL.
		if ("1".equals(ext_chn)) {
			// 需要对请求参数进行加密
			String begin = url.substring(0, url.indexOf("?") + 1);
			String end = url.substring(url.indexOf("?") + 1, url.length());
			String imUserId = "";
			if (currUser != null) {
				imUserId = String.valueOf(currUser.getUserId());
			}
			// 得到加密因子
			String encFactor = PreferenceDao.getInstance().findValue("SecretKey", "EncRandom");
			// 设备标识令牌
			String deviceToken = DeviceUtil.getDeviceToken() + "3";
			// 读取手势密码
			String gesturePwd = PreferenceHelper.getValue("SecretKey", "GesturePwd");
			// Four branches cover whether a gesture password and an encryption factor exist.
			// IMUserid carries the user id only when a gesture password exists, and DeviceToken
			// carries the device token only when a factor exists. Otherwise each gets the fixed
			// encryption of an empty string.
			if (null == gesturePwd || "".equals(gesturePwd)) {
				// 加密因子
				if (null == encFactor || "".equals(encFactor)) {
					// The params slots are device token, encryption factor and gesture password,
					// filled with "" where absent. The same array encrypts both the query and the
					// IMTString value.
					String[] params = { "", "", "" };
					String newEnd = MimsDes.encrypt(end, params);
					String tempKey = MimsDes.encryptFixed("");
					String deviceKey = MimsDes.encryptFixed("");
					String tempToken = MimsDes.encrypt("abc123", params);

					url = begin + "IMEString=" + newEnd + "&IMUserid=" + tempKey + "&DeviceToken=" + deviceKey + "&IMTString=" + tempToken;
				} else {
					String[] params = { deviceToken, encFactor, "" };
					String newEnd = MimsDes.encrypt(end, params);
					String tempKey = MimsDes.encryptFixed("");
					String deviceKey = MimsDes.encryptFixed(deviceToken);
					String tempToken = MimsDes.encrypt("abc123", params);

					url = begin + "IMEString=" + newEnd + "&IMUserid=" + tempKey + "&DeviceToken=" + deviceKey + "&IMTString=" + tempToken;
				}
			} else {
				// 加密因子
				if (null == encFactor || "".equals(encFactor)) {
					String[] params = { "", "", gesturePwd };
					String newEnd = MimsDes.encrypt(end, params);
					String tempKey = MimsDes.encryptFixed(imUserId);
					String deviceKey = MimsDes.encryptFixed("");
					String tempToken = MimsDes.encrypt("abc123", params);

					url = begin + "IMEString=" + newEnd + "&IMUserid=" + tempKey + "&DeviceToken=" + deviceKey + "&IMTString=" + tempToken;
				} else {
					String[] params = { deviceToken, encFactor, gesturePwd };
					String newEnd = MimsDes.encrypt(end, params);
					String tempKey = MimsDes.encryptFixed(imUserId);
					String deviceKey = MimsDes.encryptFixed(deviceToken);
					String tempToken = MimsDes.encrypt("abc123", params);

					url = begin + "IMEString=" + newEnd + "&IMUserid=" + tempKey + "&DeviceToken=" + deviceKey + "&IMTString=" + tempToken;
				}
			}
		}
		return url;
	}

	/**
	 * 解析服务器返回的菜单列表
	 */
	ArrayList<MenuEntry> parseMenuList(String json, long publicAccountId) {
		ArrayList<MenuEntry> list = new ArrayList<MenuEntry>();
		try {
			JSONObject aResponse = new JSONObject(json);
			// record holds the array as a JSON string, which is parsed a second time. If a key is
			// missing, the catch returns only the entries added before the failure, or an empty
			// list.
			JSONArray menuListArray = new JSONArray(aResponse.getString("record"));
			for (int p = 0; p < menuListArray.length(); ++p) {
				MenuEntry aEntry = new MenuEntry();
				JSONObject aNode = (JSONObject) menuListArray.get(p);
				String no = aNode.getString("no");
				String subno = aNode.getString("subno");
				String type = aNode.getString("type");
				String name = aNode.getString("name");
				String url = aNode.getString("url");
				String key = aNode.getString("key");
				String auth = aNode.getString("auth");

				// The id joins no and subno. For example, no "3" with subno "2" gives id "32" and
				// key "30", which points to parent "30", whose key equals its id. loadMenus relies
				// on flag "1" marking parents and "2" marking children.
				aEntry.setId(no + subno);
				if ("0".equals(subno)) {
					// 父项目
					aEntry.setKey(no + subno);
					aEntry.setFlag("1");
				} else {
					// 子项目
					aEntry.setKey(no + "0");
					aEntry.setFlag("2");
				}

				aEntry.setType(type);
				aEntry.setName(name);
				aEntry.setUrl(url);
				aEntry.setSecretKey(key);
				aEntry.setAuth(auth);
				list.add(aEntry);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * 全量返回的时候，使用新数据把既有数据覆盖
	 */
	synchronized void saveMenuItems(ArrayList<MenuEntry> aryMenu, long publicAccountId) {
		// 删除基础数据
		MenuEntryDao.getInstance().deleteByUserId(publicAccountId);
		// 插入基础数据
		for (int p = 0; p < aryMenu.size(); ++p) {
			// All entries for the account are deleted first, so the new list fully replaces them.
			// Because the method is synchronized, two saves on the same manager cannot interleave
			// their deletes and inserts.
			MenuEntry aTemp = aryMenu.get(p);
			// Each caller-supplied entry gets the account id, so listByUserId can find it later.
			aTemp.setUserId(publicAccountId);
			MenuEntryDao.getInstance().insert(aTemp);
		}
	}

	/**
	 * Writes data to fileName and replaces any existing content. Null data writes nothing, and I/O
	 * errors are only printed, so onTakePortraitOK compares the file length afterwards.
	 */
	private void saveBytesToFile(byte[] data, String fileName) {
		BufferedOutputStream bos = null;
		if (data != null) {
			File file = new File(fileName);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				bos = new BufferedOutputStream(fos);
				bos.write(data);
				bos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Lists the function numbers that loadMenuItem sends through buildRequestUrl. 39 and 45 appear
	 * here but get no extra parameters in buildRequestUrl's switch, so they only go through the
	 * channel "1" encryption.
	 */
	private boolean isSpecialFunc(int itemNo) {
		switch (itemNo) {
		case 13:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 44:
		case 45:
		case 46:
		case 47:
			return true;
		default:
			return false;
		}
	}

	/**
	 * 装入一个菜单项目
	 */
	public MenuItem2 loadMenuItem(String key) {
		// Returns null when no item is stored under key. Otherwise the base URL is FuncUrlIpPort
		// followed by the stored url.
		MenuItem2 aMenu = MenuItemDao.getInstance().find(key);
		if (aMenu != null) {
			String aType = aMenu.getType();
			String url = aMenu.getFuncUrlIpPort() + aMenu.getUrl();
			// The &OSType=1 parameter is added before buildRequestUrl runs, so for channel "1" it
			// ends up inside the encrypted query.
			if ("1".equals(aMenu.getChannel()) && "1".equals(aType)) {
				url += "&OSType=1";
			}
			if ("1".equals(aType)) {
				// key is read as the function number, so it must parse as an integer or
				// Integer.valueOf throws NumberFormatException.
				if (isSpecialFunc(Integer.valueOf(key))) {
					// 特殊功能做特殊处理
					url = buildRequestUrl(aMenu, url);
				}
				aMenu.setResolvedUrl(url);
			} else if ("2".equals(aType)) {
				if (isSpecialFunc(Integer.valueOf(key))) {
					aMenu.setUrl(buildRequestUrl(aMenu, url));
				}
				aMenu.setResolvedUrl(aMenu.getUrl());
			} else if ("3".equals(aType)) {
				aMenu.setResolvedUrl(aMenu.getUrl());
			} else if ("5".equals(aType)) {
				aMenu.setResolvedUrl(aMenu.getUrl());
			}
		}
		return aMenu;
	}

	public List<String> getMenuIds(long userId) {
		return ChatStore.getInstance().listBusinessNames(userId);
	}

	public List<BaseMessage> queryCards(ChatSession aChat, String name) {
		return ChatStore.getInstance().listMessagesByType(aChat, 5, name);
	}

	/**
	 * 检查菜单是否有新版本
	 */
	public synchronized void checkMenuVersion(long accountId, String version) {
		// The request carries the account id and the locally known version. MenuVersionCallback
		// receives the same pair so it can compare the returned version and save menus under this
		// account.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("Channel", "IM");
		param.put("fCode", "I0001");
		param.put("deviceos", "003");
		param.put("mpid", String.valueOf(accountId));
		param.put("versionIn", version);
		param.put("RETUAN_PACKAGE_TYPE", "3");
		HttpReqEntity entity = new HttpReqEntity();
		entity.setReqParams(param);

		String serverUrl = PreferenceHelper.getValue("VERSIONSETTING", "Server_Address_Public_Account_IP");
		// An empty stored address falls back to Constants.serverUrl followed by
		// PUBLIC_ACCOUNT_MENU_URL.
		if (serverUrl.isEmpty()) {
			serverUrl = Constants.serverUrl + Constants.PUBLIC_ACCOUNT_MENU_URL;
		}
		entity.setUrl(serverUrl);
		DebugLog.log("CheckAppVersion===", "PUBLIC_ACCOUNT_MENU_URL===" + serverUrl);
		HttpRequest httpRequst = new HttpRequest(entity, null, new MenuVersionCallback(this, version, accountId), null);
		httpRequst.execute();
	}

	/**
	 * Rebuilds the two-level menu. Parents go into the result in stored order and into a map keyed
	 * by their key, and each child joins the parent whose key matches its own. Parents must
	 * therefore come before their children in listByUserId's order, for example entry "30" before
	 * "31".
	 */
	public ArrayList<MenuEntry> loadMenus(long publicAccountId) {
		List<MenuEntry> aryTemp = MenuEntryDao.getInstance().listByUserId(publicAccountId);
		ArrayList<MenuEntry> aryMenu = new ArrayList<MenuEntry>();
		HashMap<String, MenuEntry> aMap = new HashMap<String, MenuEntry>();
		if (aryTemp.size() > 0) {
			// 有数据
			for (int p = 0; p < aryTemp.size(); ++p) {
				MenuEntry aEntry = aryTemp.get(p);
				if ("1".equals(aEntry.getFlag())) {
					// 父项
					aMap.put(aEntry.getKey(), aEntry);
					aryMenu.add(aEntry);
				} else {
					// 子项
					MenuEntry aPart = aMap.get(aEntry.getKey());
					aPart.getChildren().add(aEntry);
				}
			}
		}
		return aryMenu;
	}

	public String getUserFlag(long publicAccountId) {
		PublicAccountCard user = AppContext.getInstance().getPublicAccountManager().getPublicAccountCard(publicAccountId);
		// Yields "0" when no card is stored; checkMenuVersion sends this as versionIn.
		long version = user != null ? user.getVersionCode() : 0;
		return String.valueOf(version);
	}

	public PublicAccountCard getPublicAccountCard(long userId) {
		return PublicAccountCardDao.getInstance().find(userId);
	}

	public void downloadMenu(long accountId) {
		DebugLog.log("CheckAppVersion===", "downloadMenu===" + accountId);
		ArrayList<MenuEntry> menus = loadMenus(accountId);
		// A request is made only when no menu entries are stored; any stored entry skips it.
		if (menus == null || menus.size() == 0) {
			// The check runs on a new manager instance, and that instance's parseMenuList and
			// saveMenuItems handle the response.
			new PublicAccountCardManager().checkMenuVersion(accountId, getUserFlag(accountId));
		}
	}

	@Override
	public void onSearchPublicAccountFailed() {
		if (this.searchListener != null) {
			this.searchListener.onSearchFailed();
		}

	}

	@Override
	public void onSearchPublicAccountOK(ArrayList<RobotCard> list) {
		if (this.searchListener != null) {
			ArrayList<PublicAccountCard> aryCard = new ArrayList<PublicAccountCard>();
			for (RobotCard aRobot : list) {
				PublicAccountCard aCard = new PublicAccountCard(aRobot.getUserId());
				aCard.setUserId(aRobot.getUserId());
				aCard.setName(aRobot.getName());
				aCard.setIntroduction(aRobot.getIntroduction());
				aryCard.add(aCard);
			}
			this.searchListener.onSearchOK(aryCard);
		}
	}

	@Override
	public void onTakePortraitFailed(long portraitId) {
		if (this.listener != null) {
			this.listener.onPortraitFailed();
		}
	}

	@Override
	public void onTakePortraitOK(long portraitId, long userId, byte[] data) {
		// portraitId serves as the card id. The card, found or created in memory, is used only to
		// derive the portrait path and is not saved here.
		PublicAccountCard aCard = AppContext.getInstance().getPublicAccountManager().getPublicAccountCard(portraitId);
		// 名片的应答可能尚在另一线程处理中，头像照样保存
		if (aCard == null) {
			aCard = new PublicAccountCard(portraitId);
		}
		aCard.setPortraitId(String.valueOf(portraitId));
		String portraitPath = aCard.getPortraitPath(portraitId, true);
		saveBytesToFile(data, portraitPath);
		if (this.listener != null) {
			// A file length that differs from the data length counts as failure, for example after
			// a write that stopped partway. Null data reports success.
			if (data != null && new File(portraitPath).length() != data.length) {
				this.listener.onPortraitFailed();
			} else {
				this.listener.onPortraitSaved();
			}
		}
	}

	/**
	 * Holds the outcome of card requests; getCache recreates it if it has been set to null.
	 */
	RequestTracker cache = new RequestTracker(0);

	public RequestTracker getCache() {
		if (this.cache == null) {
			this.cache = new RequestTracker(0);
		}
		return this.cache;
	}

	@Override
	public void onTakePublicAccountCardFailed(long accountId) {
		DebugLog.log("CheckAppVersion===", "onTakePublicAccountCardOK===2");
		// Counterpart of markSucceeded in onTakePublicAccountCardOK, done before the listener is
		// told.
		getCache().markFailed();
		if (this.listener != null) {
			this.listener.onCardFailed();
		}
	}

	@Override
	public void onTakePublicAccountCardOK(long accountVersion, RobotCard aRobot, Object obj) {
		getCache().markSucceeded();
		long accountId = aRobot.getUserId();
		if (aRobot != null) {
			// Two fixed account ids get special naming. For 90000000 the card's name is replaced
			// by IMManager.onlineServiceName before it is stored. For 90000002 the received name
			// is recorded as the bank service name.
			if (90000000 == accountId) {
				aRobot.setName(IMManager.onlineServiceName);
				IMManager.setOnlineServiceName(aRobot.getName());
			} else if (90000002 == accountId) {
				IMManager.setBankServiceName(aRobot.getName());
			}
		}

		DebugLog.log("CheckAppVersion===", "onTakePublicAccountCardOK===1");
		PublicAccountCard card = getPublicAccountCard(accountId);
		// --取公共账号数据
		if (card == null) {
			card = new PublicAccountCard(aRobot.getUserId());
			card.setVersion(accountVersion);
			card.fillFrom(aRobot);
			PublicAccountCardDao.getInstance().insert(card);
			// 取其中memos(备忘录)字段 判断是否存在备忘录，存在才去下载菜单内容
			List memos = aRobot.getMemos();
			long flag = 0;
			if (null != memos && memos.size() > 0) {
				flag = card.getFlag(1L);
			}
			if (flag == 1) {
				// 下载菜单内容
				this.downloadMenu(accountId);
			}
			// The PublicAccount row is created or renamed so that it mirrors the card's name.
			PublicAccount publicAccount = PublicAccountDao.getInstance().find(aRobot.getUserId());
			if (publicAccount == null) {
				publicAccount = new PublicAccount(aRobot.getUserId());
			}
			publicAccount.setName(aRobot.getName());
			PublicAccountDao.getInstance().save(publicAccount);
			if (this.listener != null) {
				this.listener.onCardSaved();
			}
		} else {
			// 有旧的名片数据
			if (card.getVersion() != accountVersion) {
				// 名片版本号有更新,数据覆盖存储
				card.setVersion(accountVersion);
				card.fillFrom(aRobot);
				PublicAccountCardDao.getInstance().update(card);
				PublicAccount publicAccount = PublicAccountDao.getInstance().find(aRobot.getUserId());
				if (publicAccount == null) {
					publicAccount = new PublicAccount(aRobot.getUserId());
				}
				publicAccount.setName(aRobot.getName());
				PublicAccountDao.getInstance().save(publicAccount);
			}
			// --end获取公共账号数据
			if (null != obj) {
				AiChat aChat = null;
				try {
					// Any exception from this lookup is printed and treated as no session.
					aChat = (AiChat) AppContext.getInstance().getSessionManager().getSession(accountId);
				} catch (Exception e) {
					e.printStackTrace();
					aChat = null;
				}
				if (aChat == null) {
					aChat = (AiChat) ChatStore.getInstance().findSessionByUserId(Long.valueOf(accountId).longValue());
					if (aChat == null) {
						aChat = AppContext.getInstance().getSessionManager().openTempChat(Long.valueOf(accountId).longValue(), 3);
					}
					AppContext.getInstance().getSessionManager().addConversation(aChat);
				}
				aChat.loadHistory();
				UiEventBus.getInstance().post(50, 1048577, Integer.valueOf(0));
			}
			// 判断是否需要下载菜单
			boolean exist = card.getFlag(1L) == 1;
			if (exist) {
				this.downloadMenu(accountId);
				if (this.listener != null) {
					this.listener.onCardSaved();
				}
			} else {
				if (this.listener != null) {
					this.listener.onCardSaved();
				}
			}
		}
		// 信使账号的介绍作为其会话的欢迎语
		if (90000002 == accountId) {
			PreferenceHelper.putValue("big_type_public_account", "public_account_icbcsms_welcome", aRobot.getIntroduction());
		}
	}

	@Override
	public void takePublicAccountCard(long robotId, long accountVersion) {
		// Requests the card through the superclass and then the portrait with this object as the
		// event target. An exception from the card request skips the portrait request, and every
		// exception is only printed.
		try {
			super.takePublicAccountCard(robotId, accountVersion);
			TakePortrait aTake = new TakePortrait();
			aTake.setEvent(this);
			aTake.takePortrait(robotId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void takePublicAccountCard(long contextId, long accountVersion, Object obj) {
		try {
			super.takePublicAccountCard(contextId, accountVersion, obj);
			TakePortrait aTake = new TakePortrait();
			aTake.setEvent(this);
			aTake.takePortrait(contextId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void searchPublicAccount(String name) {
		// Exceptions from the superclass search are printed and not rethrown, so callers get no
		// failure signal from this call.
		try {
			super.searchPublicAccount(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
