/*
 * Builds the five setting objects from the given Context, each backed by its own AppPaths file,
 * then loads each one. The fields stay null until initSettings runs, and a later call replaces
 * them with freshly loaded instances. The field names do not match every type: syncSetting holds a
 * ChatSettings and chatSetting holds a NotifySetting.
 */
package com.icbc.im.connection;

import android.content.Context;

import com.icbc.im.config.AppPaths;
import com.icbc.im.setting.ChatSettings;
import com.icbc.im.setting.DataFlowSetting;
import com.icbc.im.setting.NotifySetting;
import com.icbc.im.setting.PrivacySetting;
import com.icbc.im.setting.SecuritySetting;

public class SettingsManager {
    public DataFlowSetting dataFlowSetting;
    public PrivacySetting privacySetting;
    public SecuritySetting securitySetting;
    public ChatSettings syncSetting;
    public NotifySetting chatSetting;
    
    public void initSettings(Context context) {
        dataFlowSetting = new DataFlowSetting(context, AppPaths.DATA_FLOW_SETTING_FILE);
        privacySetting = new PrivacySetting(context, AppPaths.PRIVACY_SETTING_FILE);
        securitySetting = new SecuritySetting(context,AppPaths.SECURITY_SETTING_FILE);
        syncSetting = new ChatSettings(context, AppPaths.SYNC_SETTING_FILE);
        chatSetting = new NotifySetting(context, AppPaths.CHAT_SETTING_FILE);
        
        dataFlowSetting.load();
        privacySetting.load();
        securitySetting.load();
        syncSetting.load();
        chatSetting.load();
    }

}
