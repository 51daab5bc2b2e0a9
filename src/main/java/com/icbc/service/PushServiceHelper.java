package com.icbc.service;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.androidquery.util.AQUtility;
import com.icbc.activity.base.BaseActivity;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.application.ICBCApplication;
import com.icbc.application.SessionInfo;
import com.icbc.database.BankMessageDao;
import com.icbc.im.connection.AccountItem;
import com.icbc.im.connection.IMManager;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.pojo.MenuEntity;
import com.icbc.push.androidpn.LogUtil;
import com.icbc.push.androidpn.PushRegistrar;
import com.icbc.push.androidpn.PushSettings;
import com.icbc.service.TransactionService.TransactionType;
import com.icbc.util.DeviceInfo;
import com.icbc.view.ICBCDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Set;

public class PushServiceHelper
{
    private static boolean pushEnabled = true;
    private static boolean monitorEnabled = true;

    public static void initImSdk(Application application)
    {
        try
        {
            if (Constants.enabled && Constants.clientVersionType == ClientVersionType.Full)
            {
                IMManager.startProcess(application);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public static void startPushListener(Context context)
    {
        new PushRegistrar(context).start();
    }

    public static void savePushConfig(Context context, HashMap<String, String> parameters)
    {
        PushSettings.savePushSettings(parameters, context);
        new BankMessageDao().deleteAll();
    }
    
    public static void establishPushSession(BaseActivity activity)
    {
        if (!activity.getUserSession().isSessionFlagOn())
        {
            if (PushSettings.isPushSwitchOn(activity.getBaseContext()))
            {
                AQUtility.postAsync(new EstablishSessionTask(activity));
            }
            else
            {
                showPushConfirmDialog(activity);
            }
        }
    }
    
    public static void startImService(BaseActivity activity, Handler handler)
    {
        if (Constants.clientVersionType == ClientVersionType.Full)
        {
            try
            {
                if (!isImAvailable())
                {
                    startPushListener(activity.getBaseContext());
                    establishPushSession(activity);
                }
                else if (isPushServiceOn())
                {
                    IMManager.getInstance().initIM(Constants.mimsUrl, ICBCApplication.getInstance(), handler, true, getBindMobile(), getDeviceId(), loadBankMessages());
                }
                else
                {
                    IMManager.getInstance().init(Constants.mimsUrl, ICBCApplication.getInstance(), handler);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void jumpToImMenu(BaseActivity activity, MenuEntity menuEntity)
    {
        try
        {
            String param = menuEntity.getParam();
            String menuParam = param.substring(param.indexOf("?") + 1);
            String[] array = menuParam.split("\\|");
            String menuName = menuEntity.getName();
            String scheme = array[0];
            String menuItemName = array[1];

            if (SessionInfo.getInstance().isSessionFlagOn())
            {
                HttpReqEntity request = new HttpReqEntity("client_WAPJumpToIMOp", new HashMap<String, String>());
                request.setTransactionType(TransactionType.CustomOpNameWithOutError);
                activity.doAsync(request, new EncryptedTransCallback(activity, scheme, menuName, menuItemName));
            }
            else
            {
                downloadImApk(activity, menuName, scheme, menuItemName);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public static void jumpToImPage(BaseActivity activity, String name, String scheme, String targetPage)
    {
        try
        {
            MenuEntity menuEntity = new MenuEntity();
            menuEntity.setName(name);
            menuEntity.setParam("MobileIMJump?" + scheme + "|" + targetPage);
            jumpToImMenu(activity, menuEntity);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public static void sendImRequest(String cisNo)
    {
        try
        {
            if (isImAvailable())
            {
                IMManager.getInstance().setCisNo(cisNo);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public static void setPushEnabled(boolean enabled)
    {
        PushServiceHelper.pushEnabled = enabled;
    }

    public static boolean isPushServiceOn()
    {
        return PushSettings.isPushSwitchOn(ICBCApplication.getInstance().getBaseContext());
    }

    public static String getDeviceId()
    {
        return PushSettings.getDeviceIdentifier(ICBCApplication.getInstance().getBaseContext());
    }

    public static void startMonitor(Context context)
    {
        try
        {
            PushServiceHelper.setMonitorEnabled(true);
            ICBCMonitorService.refreshAppState(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    static void downloadImApk(Context context, String menuName, String scheme, String menuItemName)
    {
        ApkDownloader apkDownloader = new ApkDownloader(context, menuName, scheme, menuItemName, "ICBCIMTemp.apk");
        apkDownloader.start();
    }

    public static void syncUserInfo(BaseActivity activity)
    {
        if (!isImAvailable() && activity.getUserSession().isSessionFlagOn())
        {
            AQUtility.postAsync(new HandleUserInfoTask(activity));
        }
    }

    public static void setMonitorEnabled(boolean enabled)
    {
        PushServiceHelper.monitorEnabled = enabled;
    }
    
    public static String getRecordId()
    {
        return PushSettings.getPushRecordId(ICBCApplication.getInstance().getBaseContext());
    }

    public static void showPushConfirmDialog(BaseActivity activity)
    {
        if (!activity.getConfiguration().isBindMobileNeverTip())
        {
            if (!activity.navigationService.hasNavigationStack())
            {
                final String messageText = "预留手机后您可通过在线方式接收我行余额变动提醒、相关营销信息及更多服务信息，请确认是否继续？";
                AlertDialog confirmDialog = ICBCDialog.createConfirmDialog(activity, messageText);
                confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "继续", new LogoutConfirmListener(activity));
                confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new CancelConfirmListener(activity));
                confirmDialog.show();
            }
        }
    }
    
    public static void stopMonitor(Context context)
    {
        try
        {
            PushServiceHelper.setMonitorEnabled(false);
            ICBCMonitorService.refreshAppState(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String getBindMobile()
    {
        return PushSettings.getPushBindMobile(ICBCApplication.getInstance().getBaseContext());
    }

    public static ArrayList<AccountItem> loadBankMessages()
    {
        ArrayList<AccountItem> mobileMessages = new ArrayList<AccountItem>();

        try
        {
            BankMessageDao dao = new BankMessageDao();
            int pageSize = dao.countMessages();
            ArrayList<HashMap<String, String>> messageList = dao.queryMessages("", pageSize);

            for (HashMap<String, String> messageData : messageList)
            {
                AccountItem item = new AccountItem(Objects.requireNonNull(IMManager.getInstance()));
                item.setName(messageData.get("BankMessageInfo"));
                item.setValue(BankMessageDao.toTimestamp(messageData.get("BankMessageDate")));
                mobileMessages.add(item);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return mobileMessages;
    }

    public static String getPushIdentifier()
    {
        return PushSettings.getNotificationNumber(ICBCApplication.getInstance().getBaseContext());
    }

    public static void refreshPushState()
    {
        PushSettings.clearNotificationCount(ICBCApplication.getInstance().getBaseContext());
    }

    public static LinkedHashMap<String, String> collectDeviceInfo()
    {
        LinkedHashMap<String, String> deviceInfo = LogUtil.getBaseLogInfo();
        deviceInfo.put("DeviceId", PushSettings.getDeviceIdentifier(ICBCApplication.getInstance().getBaseContext()));
        deviceInfo.put("BindMobile", PushSettings.getPushBindMobile(ICBCApplication.getInstance().getBaseContext()));
        deviceInfo.put("PushServiceSwitch", String.valueOf(PushSettings.isPushSwitchOn(ICBCApplication.getInstance().getBaseContext())));
        deviceInfo.put("VersionCode", "" + DeviceInfo.getVersionCode());
        
        return deviceInfo;
    }

    public static String buildDeviceInfoString()
    {
        String deviceInfoString = "";

        try
        {
            LinkedHashMap<String, String> deviceInfo = collectDeviceInfo();
            Set<String> deviceKeyValues =  deviceInfo.keySet();
            
            for (String key : deviceKeyValues)
            {
                deviceInfoString += key + ":" + deviceInfo.get(key) + "|";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return deviceInfoString;
    }

    public static boolean isPushEnabled()
    {
        return pushEnabled;
    }

    public static boolean isImAvailable()
    {
        boolean imAvailable = false;

        if (Constants.enabled && Constants.startMode == 0 && Constants.clientVersionType == ClientVersionType.Full)
        {
            imAvailable = true;
        }

        return imAvailable;
    }

    public static boolean isMonitorEnabled()
    {
        return monitorEnabled;
    }

}
