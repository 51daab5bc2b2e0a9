/*
 * Builds and schedules the text for incoming chat notifications on the main thread.
 * postNotification records the latest message and reschedules a single show task, so a burst
 * collapses into one notification. buildNotificationText turns a message into "name:summary" text.
 * notifyIfNeeded cancels the pending show during quiet hours.
 */
package com.icbc.im.connection;

import android.os.Handler;
import android.os.Looper;

import com.icbc.im.application.AppContext;
import com.icbc.im.datastruct.message.BaseMessage;
import com.icbc.im.setting.ChatSettings;
import com.icbc.im.utils.android.ActivityUtils;
import com.icbc.im.utils.common.LocationUtil;
import com.icbc.res.StringIds;

public class MessageNotifier {


    /**
     * getInstance fills this from AppContext. The instance is not created by this class.
     */
    private static MessageNotifier instance = null;
    /**
     * The handler is bound to the main looper, so showRunnable runs on the UI thread whatever
     * thread posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable showRunnable = new ShowNotifyRunnable(this);
    private Runnable syncRunnable = new SyncRunnable(this);


    /**
     * This is static and overwritten by each postNotification call, so only the newest message is
     * held when the delayed show runs.
     */
    static BaseMessage currentMessage = null;

    /**
     * The first non-null result of AppContext.getMessageNotifier is cached. While that returns
     * null, each call asks again.
     */
    public static MessageNotifier getInstance() {
        if (instance == null) {
            instance = AppContext.getMessageNotifier();
        }
        return instance;
    }

    // replaces the first <a href=...>text</a> with its text
    private String stripLinks(String t) {
        try {
            int startPosA;
            int startPosA2;
            int startPosB;
            int endAnchorTag;

            startPosA = t.indexOf("<a href=");
            if (startPosA == -1) {
                return t;
            }
            // This traces back from the first "</a>" to the preceding '>' to find the link text.
            // For example, "Go <a href=\"/x/12\">here</a> now" gives anchor "here" and becomes "Go
            // here now".
            endAnchorTag = t.indexOf("</a>");
            startPosA2 = endAnchorTag;
            while ((t.charAt(startPosA2)) != '>') {
                startPosA2--;
            }
            startPosA2++;
            String anchor = t.substring(startPosA2, endAnchorTag);
            startPosB = startPosA2 - 1;
            while ((t.charAt(startPosB)) != '/') {
                startPosB--;
            }
            startPosB++;
            // The id runs from just after the last '/' to two characters before the '>', dropping
            // a closing quote. In the example above it is "12".
            String id = t.substring(startPosB, startPosA2 - 2);
            // A non-numeric id throws here. A missing "</a>" also fails inside this try, through
            // charAt(-1). Either way, the text is returned as it came.
            Integer.parseInt(id);
            t = t.substring(0, startPosA) + anchor + t.substring(endAnchorTag + 4, t.length());
        } catch (Exception ex) {
            // malformed link: text stays unchanged
        }

        return t;
    }


    final String buildNotificationText(BaseMessage message) {

        int type = message.getType();
        StringBuilder sb = new StringBuilder();
        // The value from getTimestamp picks the prefix: 90000000 gives onlineServiceName, 90000002
        // gives bankServiceName, and anything else gives an empty prefix.
        long sessionId = message.getTimestamp();

        sb.append(sessionId == 90000000L ? IMManager.onlineServiceName
                : sessionId == 90000002L ? IMManager.bankServiceName : "");

        // Types 1, 2, 3, 5, 6, 7 and 8 add ":" and a summary. Any other type, such as 4, returns
        // the prefix alone.
        switch (type) {

            case 1: {
                String content = message.getExtraInfo();
                // Only text messages (type 1) have their first link reduced to its text. Type 5
                // appends its extra info unchanged.
                content = stripLinks(content);
                sb.append(":").append(content);
                break;
            }

            case 2: {
                sb.append(":").append(AppContext.getInstance().getString(StringIds.image));
                break;
            }

            case 3: {
                sb.append(":").append(AppContext.getInstance().getString(StringIds.audio));
                break;
            }

            case 5: {
                sb.append(":").append(message.getExtraInfo());
                break;
            }

            case 6: {
                sb.append(":").append(AppContext.getInstance().getString(StringIds.link));
                break;
            }

            case 7: {
                sb.append(":").append(AppContext.getInstance().getString(StringIds.location));
                break;
            }

            case 8: {
                sb.append(":").append(AppContext.getInstance().getString(StringIds.news));
                break;
            }
        }

        String result = sb.toString();

        return result;
    }


    public void postNotification(BaseMessage message) {
        // The message is stored before scheduling, so the show task reads the latest one.
        currentMessage = message;

        // only the latest message within 600 ms is shown
        handler.removeCallbacks(showRunnable);
        // Removing and reposting keeps at most one pending show. For example, calls 200 ms apart
        // push the show to 600 ms after the last call.
        handler.postDelayed(showRunnable, 600);
    }

    public void clearNotification() {
        ActivityUtils.cancelNotification();
    }

    /**
     * This only cancels a pending show and never posts one. Outside quiet mode, or when the time
     * check fails, it does nothing.
     */
    public void notifyIfNeeded(BaseMessage message) {

        ChatSettings chatSettings = AppContext.getInstance().getSettingsManager().syncSetting;
        if (chatSettings.quietModeEnabled) {
            long startTime = chatSettings.quietStartTime;
            long endTime = chatSettings.quietEndTime;

            // inside the quiet hours the pending notification is dropped
            if (LocationUtil.check(startTime, endTime)) {
                handler.removeCallbacks(showRunnable);
            }
        }
    }

    /**
     * Clears both the status notification and the badge, unlike clearNotification, which clears
     * only the notification.
     */
    public void resetNotifications() {
        ActivityUtils.cancelNotification();
        ActivityUtils.cancelBadge();
    }

}
