package com.icbc.push.androidpn;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Pattern;

public class PushSettings {

	private static final Pattern mobilePattern = Pattern.compile("^\\d{11}$");
	
	private static final String TAG = LogUtil.makeLogTag(PushSettings.class);
	
	
	private static Properties properties;

    /**
     * 读取配置文件
     */
    public static Properties loadProperties(Context context) {
        if (properties == null) {
            properties = new Properties();
            try {
                int id = context.getResources().getIdentifier("androidpn", "raw",
                        context.getPackageName());
                properties.load(context.getResources().openRawResource(id));
            } catch (Exception eta) {
                LogUtil.log(TAG, "Could not find the properties file."+eta);
            }
        }
        return properties;
    }
    /**
     * 获取应用参数
     * 
     * @return
     */
    public static String getAppIdentifier(Context context) {
        return loadProperties(context).getProperty("appIdentifier", "ICBC");
    }
    /**
     * 获取设备参数
     * 功能说明：  读取操作系统指定的设备参数
     * 
     * @return
     */
    public static String getDeviceIdentifier(Context context) {
        String uniqueId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getDeviceId()
                + "-"
                + Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        if ("".equals(uniqueId)) {
            uniqueId = UUID.randomUUID().toString();
        }
        uniqueId = uniqueId.length() > 50 ? uniqueId.substring(0, 50) : uniqueId;
        uniqueId = (getAppIdentifier(context) + "-" + uniqueId).toLowerCase();
        
        return uniqueId;
    }
    
    /**
     * 功能说明：  读取操作系统应用的包名
     */
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }
    /**
     * 
     * 功能说明：  判断后台服务是否正在运行
     * 返回说明：  true:后台服务正在运行  false：后台服务未运行
     * @param context
     * @return
     */
	public static boolean isNotificationServiceRunning(Context context) {

    	boolean result = false;
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = manager
				.getRunningServices(100);

		for (int i = 0; i < serviceList.size(); i++) {
			String strServiceName = serviceList.get(i).service.getClassName()
					.toString();
			String process = serviceList.get(i).process;
			String packageName = serviceList.get(i).service.getPackageName()
					.toString();
			if (strServiceName.equals(NotificationService.class.getName()
					.toString())
					&& packageName.equals(PushSettings
							.getAppPackageName(context))) {
				result = true;
				LogUtil.log(TAG, getAppPackageName(context) + "推送的Service运行状态:" + result + "(" + process + ")");
				return result;
			}
		}
		LogUtil.log(TAG, getAppPackageName(context) + "推送的Service运行状态:" + result);
		return result;
	}
    /**
     * 
     * 功能说明：  判断推送开关是否开启
     * 返回说明：  true:开启 false：关闭
     * @param context
     * @return
     */
    public static boolean isPushSwitchOn(Context context){
    	boolean result = false;
    	try {
    		result = getPreferences(context).getBoolean("pushSwitch", false);
    		
    		LogUtil.log(TAG, "推送设置读取结果："+result);
		} catch (Exception e) {
			LogUtil.log(TAG,e.getMessage());
			result = false;
		}
		
		return result;
    }

    
    public static String getPushBindMobile(Context context){
    	String result = "";
        try {
        	result = getPreferences(context).getString("pushBindMobile", "");
        	LogUtil.log(TAG, "推送设置读取绑定手机："+result);
		} catch (Exception e) {
			LogUtil.log(TAG,e.getMessage());
			result = "";
		}
        return result;
    }
    
    public static String getPushRecordId(Context context){
    	String result = "";
        try {
        	result = getPreferences(context).getString("pushRecordId", "");
        	LogUtil.log(TAG, "推送设置读取绑定id------>"+result);
		} catch (Exception e) {
			LogUtil.log(TAG,e.getMessage());
			result = "";
		}
        return result;
    }
        
	public static void savePushSettings(HashMap<String, String> map, Context context){
        try {
        	String pushSwitch = map.get("pushSwitch");
        	String pushBindMobile = map.get("pushBindMobile");
        	String pushRecordId = map.get("pushRecordId");
        	
        	SharedPreferences.Editor editor = getPreferences(context).edit();
        	if ("0".equals(pushSwitch))
        		editor.putBoolean("pushSwitch", false);
        	else if ("1".equals(pushSwitch))
            	editor.putBoolean("pushSwitch", true);

        	editor.putString("pushBindMobile", pushBindMobile);
			editor.putString("pushRecordId", pushRecordId);
        	editor.commit();
        	
        	PushRegistrar registrar = new PushRegistrar(context);
        	if ("1".equals(pushSwitch)){
        		registrar.stopPush();
                registrar.startPush();
        	} else {
        		registrar.stopPush();
        	}
        	
		} catch (Exception e) {
			LogUtil.log(TAG, "保存推送参数失败\n" + e.getMessage());
		}

	}
	
    public static String getReceiveActivity(Context context) {
        return loadProperties(context).getProperty("receiveActivity", "");
    }
    public static String getShowNotificationAction(Context context) {
        return getAppIdentifier(context) + ".com.icbc.push.androidpn.SHOW_NOTIFICATION";
    }
	public static String getLastActiveTimeStamp(Context context) {

		return getPreferences(context).getString("lastActiveTimeStamp", System.currentTimeMillis()+"");
	}
	
	public static void setLastActiveTimeStamp(Context context) {
		try {
			long curTimeMills = System.currentTimeMillis();
			LogUtil.log(TAG,"设置活动时间戳:"+curTimeMills+"==>"+new Date(curTimeMills));
			SharedPreferences.Editor editor = getPreferences(context).edit();
			editor.putString("lastActiveTimeStamp",
					curTimeMills + "");
			editor.commit();
		} catch (Exception e) {
			LogUtil.log("setLastActiveTimeStamp","设置活动时间戳出错"+e.getMessage());
		}
	}
	
	public static String getNotificationNumber(Context context) {

		return getPreferences(context).getString("notificationNumber", "0");
	}
	
	/**
	 * 清除未读消息计数
	 * @param context
	 */
	public static void clearNotificationCount(Context context) {
		try {
			SharedPreferences.Editor editor = getPreferences(context).edit();
			editor.putString("notificationNumber", "0");
			editor.commit();
		} catch (Exception e) {
			LogUtil.log("clearNotificationCount","清除计数出错"+e.getMessage());
		}
	}
	
	/**
	 * 收到新的消息后累加未读消息计数，准备显示在状态栏中
	 * @param context
	 */
	public static void incrementNotificationCount(Context context){
		try {
			SharedPreferences preferences = getPreferences(context);
			
			int value = Integer.parseInt(preferences.getString("notificationNumber", "0"));
			value++;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("notificationNumber", value + "");
			editor.commit();
			
		} catch (Exception e) {
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(getSettingPreferencesName(context),
				Context.MODE_MULTI_PROCESS);

	}
	
	public static String getSettingPreferencesName(Context context) {
        return loadProperties(context).getProperty("pushSettingPreferences", "ICBC_pushSetting");
    }
    
}
