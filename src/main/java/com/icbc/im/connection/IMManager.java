/*
 * Acts as the entry point through which a host app starts and drives the IM plugin. startProcess
 * does per-process startup and push registration; initIM stores the server URL, the host Handler
 * and extra settings, then initialises AppContext. Four request builders (sendBindRequest,
 * registerDeviceToken, queryManagerStatus, queryBindStatus) each send an fCode-tagged parameter
 * map to the ThirdPartyServlet under Constants.serverUrl. Each hands the response to a small
 * callback class in this package. Those callbacks report back by posting what=5 messages to the
 * shared handler, by calling handleLogonResponse, or by writing managerFlag and the manager field.
 */
package com.icbc.im.connection;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.huawei.android.pushagent.api.PushManager;
import com.huawei.deviceCloud.microKernel.push.UpdateHelper;
import com.icbc.im.application.AppContext;
import com.icbc.im.constant.Constants;
import com.icbc.im.datastruct.ChatDialog;
import com.icbc.im.datastruct.PublicAccount;
import com.icbc.im.datastruct.PublicAccountCard;
import com.icbc.im.event.EventBus;
import com.icbc.im.plugin.ICBCIMFloatWindowService;
import com.icbc.im.pojo.HttpReqEntity;
import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.push.UpdateCallback;
import com.icbc.im.service.HttpRequest;
import com.icbc.im.ui.activity.BaseActivity;
import com.icbc.im.ui.activity.chat.PublicChatActivity;
import com.icbc.im.utils.DebugLog;
import com.icbc.im.utils.DeviceUtil;
import com.icbc.im.utils.codec.ByteEncoder;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public class IMManager {
    private static IMManager instance = new IMManager();
    /**
     * This is "1" after ManagerQueryCallback finds a record with a non-empty MgrIMUserid. It is
     * "0" when records carry no such id or RetCodeCallback sees L99990003. Each change is also
     * persisted through UserSettings.setManagerFlag.
     */
    public static String managerFlag = "0";
    /**
     * These two names prefix notification text in MessageNotifier for ids 90000000 and 90000002.
     * bankServiceName is also the chat title set by createChatIntent. Both can be replaced through
     * the static setters.
     */
    public static String onlineServiceName = "在线客服";
    public static String bankServiceName = "工银信使";
    private static Application application;
    /**
     * Set from initIM's argument and cleared by PublicAccountCallback once a bind request
     * succeeds.
     */
    private boolean flag;
    private String extraKey;
    private String extraValue;
    private ArrayList<AccountItem> items;
    /***
     * 用线程不安全的问题，除了初始化时，基本不存在写操作
     */
    Handler handler;
    /***
     * 当前的用户cisNo
     */
    private String cisNo = "";
    /**
     * Becomes true when ManagerQueryCallback finds a manager. It returns to false only when
     * setCisNo receives a null or empty value.
     */
    boolean manager = false;

    public static IMManager getInstance() {
        if (instance == null) {
            instance = new IMManager();
        }
        return instance;
    }

    /**
     * Code here runs only in two processes: the ":pushservice" process and the process named
     * exactly as the package. Any other process of the app skips the body.
     */
    public static void startProcess(Application app) {
        String currentProcessName = getProcessName(app);
        if (currentProcessName.equals(app.getPackageName() + ":pushservice")) {
            // In the push process, the main process is broadcast to only when no running process
            // carries the package name.
            if (!isAppRunning(app)) {
                app.sendBroadcast(mainProcessIntent);
            }
        } else if (currentProcessName.equals(app.getPackageName())) {
            // The application is set before the settings load, because AppContext needs it.
            // AppContext.init runs here only when a saved account exists, and with false rather
            // than initIM's true.
            AppContext.getInstance().application = app;
            AppContext.getInstance().getUserSettings().load();
            if (AppContext.getInstance().getUserSettings().hasAccount()) {
                DebugLog.log("===tui song===", "initialize");
                AppContext.init(app, false);
            }
            // Push registration depends on Build.BRAND. Any brand other than the two compared
            // strings registers nothing.
            if ("Huawei".equals(Build.BRAND)) {
                BaseActivity baseActivity = new BaseActivity();
                UpdateHelper.check(baseActivity,new UpdateCallback(baseActivity));
                PushManager.requestToken(app);
            } else if ("Xiaomi".equals(Build.BRAND)) {
                // This repeats the process check by pid and name, so registration happens only
                // from the main process.
                if (isMainProcess(app)) {
                    MiPushClient.registerPush(app, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
                }
            }

        }
    }

    /**
     * Finds this process's entry by matching its pid against the running processes. Returns null
     * when no entry matches.
     */
    private static String getProcessName(Application app) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * This action is broadcast from the push process when startProcess finds the main process not
     * running.
     */
    public static final Intent mainProcessIntent = new Intent(
            "com.icbc.MAIN_PROCESS");

    public static void showFloatWindow(Context context) {
        ICBCIMFloatWindowService.showSmallWindow(context);
    }

    /**
     * The flag is pushed to the float window service and saved in settings before the public
     * account 90000000 is adjusted. For "true", a missing friend is added with type 8 and "关注",
     * fetching its card first if none is cached; an existing friend gets setting 1. For any other
     * string, including "false" or "TRUE", an existing friend gets setting 0, and a missing one is
     * left alone.
     */
    public static void updateFloatIcon(Context context, String floatIconFlag) {
        ICBCIMFloatWindowService.setIsShowFloatIcon(context, floatIconFlag);
        AppContext.getInstance().getUserSettings().setFloatIconFlag(floatIconFlag);
        AppContext p = AppContext.getInstance();
        PublicAccount friend = p.getContactFriendManager().loadFriendFromDb(90000000L);
        if ("true".equals(floatIconFlag)) {
            //添加设置
            if (friend == null) {
                PublicAccountCard card = AppContext.getInstance().getPublicAccountManager().getPublicAccountCard(90000000L);
                DebugLog.log("CheckAppVersion===", "publicAccount===" + card);
                // No cached card, so one is requested with -1 before the friend request is sent.
                if (card == null) {
                    AppContext.getInstance().getPublicAccountManager().takePublicAccountCard(90000000L, -1L);

                }
                ContactFriendManager friendManager = AppContext.getInstance().getContactFriendManager();
                long friendId = Long.valueOf(90000000L);
                p.getPublicAccountManager();
                friendManager.requestAddFriend(friendId, 8L, "关注");

            } else {
                AppContext.getInstance().getContactFriendManager().updateFriendSettings(90000000L, 1, 8L);
            }
        } else {
            if (friend != null) {
                AppContext.getInstance().getContactFriendManager().updateFriendSettings(90000000L, 0, 8L);
            }
        }
    }

    public static void hideFloatWindow(Context context) {
        ICBCIMFloatWindowService.hideAllWindow(context);
    }

    public static void setOnlineServiceName(String name) {
        IMManager.onlineServiceName = name;
    }

    public static void setBankServiceName(String name) {
        IMManager.bankServiceName = name;
    }

    public static boolean isFloatIconShown(Context p) {
        boolean r = ICBCIMFloatWindowService.getIsShowFloatIcon(p);
        return r;
    }

    /**
     * True only if some running process has both this pid and the exact package name, so secondary
     * processes return false.
     */
    private static boolean isMainProcess(Context context) {
        List<ActivityManager.RunningAppProcessInfo> procInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        String packageName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
            if (procInfo.pid == myPid
                    && packageName.equals(procInfo.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This matches by process name alone, not pid. It is true whenever the main process exists,
     * even when called from another process.
     */
    private static boolean isAppRunning(final Application application) {
        ActivityManager am = ((ActivityManager) application
                .getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.processName.equals(application.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFloatWindowShowing() {
        return ICBCIMFloatWindowService.isWindowShowing();
    }

    /**
     * 初始化IM插件
     */
    public void init(String url, Application app, Handler handler) {
        // Uses the same setup as initIM, but with flag false and null key, value and items.
        initIM(url, app, handler, false, null, null, null);
    }

    //用于聊天初始化
    public void initIM(String url, Application app, Handler handler, boolean flag, String key, String value, ArrayList<AccountItem> items) {
        // The URL is stored first because every request builder reads Constants.serverUrl. The
        // handler is stored before sendMessage, so it must not be null.
        Constants.serverUrl = url;
        this.handler = handler;
        this.flag = flag;
        this.extraKey = key;
        this.extraValue = value;
        this.items = items;
        // Message what=1 is queued to the host handler before AppContext is set up. The host
        // processes it on the handler's own looper, not inside this call.
        Message msg = Message.obtain();
        msg.what = 1;
        handler.sendMessage(msg);
        DebugLog.log("===tui song===", "initIM");
        AppContext.init(app, true);
        // The account manager is reset on every init. A sync is started only when settings already
        // hold an account.
        AppContext.getInstance().getAccountManager().reset();
        application = app;
        if (AppContext.getInstance().getUserSettings().hasAccount()) {
            syncAccount();
        }
    }

    /***
     * 第三方对接验证
     */
    public void sendBindRequest(String userId, String telephone, ArrayList<AccountItem> items) {
        // The userId argument is sent as Mobile and telephone as Deviceid. UUID carries the stored
        // IM user id from getUserId, and CisNo the value last passed to setCisNo.
        HashMap reqParams = new HashMap<>();

        reqParams.put("Channel", "IM");
        reqParams.put("fCode", "I0019");
        reqParams.put("UUID", String.valueOf(getUserId()));
        reqParams.put("Mobile", userId);
        reqParams.put("Deviceid", telephone);
        reqParams.put("Devicetype", "6");
        reqParams.put("Customized", "3");
        reqParams.put("DescRelease", Build.VERSION.RELEASE);
        reqParams.put("DescModel", Build.MODEL);
        reqParams.put("DescSdk", Build.VERSION.SDK);
        reqParams.put("CisNo", cisNo);
        reqParams.put("SmsCheckFlag", "0");
        reqParams.put("OperFlag", "2");
        reqParams.put("RETUAN_PACKAGE_TYPE", "1");
        HttpReqEntity reqEntity = new HttpReqEntity();
        reqEntity.setReqParams(reqParams);
        reqEntity.setUrl(Constants.serverUrl + "/IMServiceServer/servlet/ThirdPartyServlet");
        // On success, PublicAccountCallback saves items and posts what=5 with true. On failure,
        // FailureCallback posts what=5 with false.
        HttpRequest httpRequest = new HttpRequest(reqEntity, null, new PublicAccountCallback(this, items),
                new FailureCallback(this));
        httpRequest.execute();
    }


    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * This is the id that handleLogonResponse stores when the server returns a positive IMUserId.
     */
    public long getUserId() {
        return AppContext.getInstance().getUserSettings().userId;
    }

    public boolean isManager() {
        return manager;
    }

    public void syncAccount() {
        AppContext.getInstance().getAccountManager().sync();
    }

    /**
     * Only re-runs the bind-status query. The result arrives later through BindFlagCallback or
     * FailLogCallback.
     */
    public void refreshPublicAccount(Context context) {

        queryBindStatus();

    }

    /**
     * Called through LogonCallback with the I0041 response. The CMP address and domain are saved
     * before the id is checked, so they are stored even when IMUserId is zero or negative.
     */
    void handleLogonResponse(HttpRespEntity resp) {
        String strIMUserId = resp.getStringValue("IMUserId");
        String strCMPAddress = resp.getStringValue("CMPAddress");
        String strCMPDomain = resp.getStringValue("CMPDomain");
        String strCMPPwd = resp.getStringValue("CMPPwd");
        AppContext.getInstance().getUserSettings().setCmpAddress(strCMPAddress);
        AppContext.getInstance().getUserSettings().setCmpDomain(strCMPDomain);
        Log.e("logon", "userIDL" + strIMUserId);
        // IMUserId must be a decimal number. Long.valueOf throws on anything else, and that
        // exception is not caught here.
        long userId = Long.valueOf(strIMUserId);
        // A zero or negative id leaves the user id, password hash and client untouched.
        if (userId > 0) {
            AppContext.getInstance().getUserSettings().userId = userId;
            try {
                MessageDigest m = MessageDigest.getInstance("MD5");
                DebugLog.log("Password from ACP received");
                String slaveKey = AppContext.getInstance().getUserSettings().domain;
                DebugLog.log("Domain from Nav:" + slaveKey);
                // double MD5 of password + domain
                byte[] inputRaw = m.digest(m.digest((strCMPPwd + slaveKey).getBytes()));
                // The encoded form is kept in settings, while the raw 16 bytes go to the chat
                // client below.
                AppContext.getInstance().getUserSettings().passwordHash = ByteEncoder.encode(inputRaw);

                AppContext p = AppContext.getInstance();
                // User data and services are initialised before initClient, and initClient runs
                // before the daily check. This is because runDailyCheck(false) calls connect on
                // the client unless offline mode is on.
                p.initUserData();
                p.initUserServices();
                AppContext.getInstance().getChatClient().initClient(userId, inputRaw);

                DailyTaskScheduler.getInstance().runDailyCheck(false);
                EventBus.getInstance().notifyLogon();
                AppContext.getInstance().getUserSettings().save();
                // logonPending is cleared only after settings are saved, so it stays set if any
                // earlier step throws.
                p.getUserSettings().setLogonPending(false);

            } catch (NoSuchAlgorithmException e) {
                // The Java platform must provide MD5, so this catch is not expected to run. If it
                // did, userId would already be stored while the rest of the login was skipped.
                e.printStackTrace();
            }
        }
    }

    /***
     * 查询注册设备令牌
     */
    public void registerDeviceToken() {
        // The success response goes to handleLogonResponse through LogonCallback. The error
        // callback is null, so failures get no handling here.
        HashMap reqParams = new HashMap<>();

        reqParams.put("Channel", "IM");
        reqParams.put("fCode", "I0041");
        reqParams.put("DeviceToken", DeviceUtil.getDeviceToken());
        reqParams.put("RETUAN_PACKAGE_TYPE", "1");

        HttpReqEntity reqEntity = new HttpReqEntity();
        reqEntity.setReqParams(reqParams);
        reqEntity.setUrl(Constants.serverUrl + "/IMServiceServer/servlet/ThirdPartyServlet");
        HttpRequest httpRequest = new HttpRequest(reqEntity, null, new LogonCallback(this), null);
        httpRequest.execute();

    }

    /**
     * 查询是否是我得客户经理
     */
    public void queryManagerStatus() {
        HashMap reqParams = new HashMap<>();

        reqParams.put("Channel", "IM");
        reqParams.put("fCode", "I0036");
        // This sends the cisNo last set. setCisNo calls this only for a non-empty value.
        reqParams.put("CisNo", cisNo);
        reqParams.put("QueryFlag", "2");
        reqParams.put("RETUAN_PACKAGE_TYPE", "1");

        HttpReqEntity reqEntity = new HttpReqEntity();
        reqEntity.setReqParams(reqParams);
        reqEntity.setUrl(Constants.serverUrl + "/IMServiceServer/servlet/ThirdPartyServlet");
        // ManagerQueryCallback parses the records on success. RetCodeCallback resets managerFlag
        // on return code L99990003.
        HttpRequest httpRequest = new HttpRequest(reqEntity, null, new ManagerQueryCallback(this),
                new RetCodeCallback(this));
        httpRequest.execute();

    }

    /**
     * The bind-status query is started but not awaited, so the intent is returned before its
     * result arrives.
     */
    public Intent createChatIntent() {
        queryBindStatus();
        Intent intent = new Intent(AppContext.getInstance().getContext(),
                PublicChatActivity.class);
        // The intent is built on the application context rather than an Activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK to start it from there.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        long remoteOfflineUserId = 90000002L;
        intent.putExtra("chat_session_id", remoteOfflineUserId);
        intent.putExtra("name", bankServiceName);
        return intent;
    }

    public void refreshManagerStatus() {
        IMManager.getInstance().queryManagerStatus();
    }

    public void queryBindStatus() {
        HashMap reqParams = new HashMap<>();

        reqParams.put("Channel", "IM");
        reqParams.put("fCode", "I0018");
        // The id comes from the singleton, which is the same value as this instance's getUserId
        // when the singleton is this object.
        reqParams.put("IMUserId", String.valueOf(IMManager.getInstance().getUserId()));
        reqParams.put("RETUAN_PACKAGE_TYPE", "1");

        HttpReqEntity reqEntity = new HttpReqEntity();
        reqEntity.setReqParams(reqParams);
        reqEntity.setUrl(Constants.serverUrl + "/IMServiceServer/servlet/ThirdPartyServlet");
        HttpRequest httpRequest = new HttpRequest(reqEntity, null, new BindFlagCallback(this),
                new FailLogCallback(this));
        httpRequest.execute();
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean getFlag() {
        return flag;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public String getExtraKey() {
        return extraKey;
    }

    public void setCisNo(String cisNo) {
        // The value is stored before branching, so the manager query below sends the new cisNo. A
        // null or empty value clears manager without a request and leaves managerFlag as it was.
        this.cisNo = cisNo;
        try {
            if (cisNo == null || "".equals(cisNo)) {
                manager = false;
            } else {
                refreshManagerStatus();
            }
        } catch (Exception e) {
            // An exception while starting the query is printed and swallowed, but cisNo stays
            // updated.
            e.printStackTrace();
        }

    }

    public ArrayList<AccountItem> getItems() {
        return items;
    }

    //获取相关得數目
    public int getUnreadCount() {
        // If AppContext has no session manager yet, a new ConversationManager is used for the
        // lookup. The count is 0 whenever no chat 90000002 is found.
        ConversationManager conversationManager = AppContext.getInstance().getSessionManager();

        if (conversationManager == null) {
            conversationManager = new ConversationManager();
        }
        ChatDialog chat = conversationManager.findSingleChat(90000002L);
        int count = 0;
        if (chat != null) {
            count = chat.getUnreadCount();
        }
        return count;
    }
}
