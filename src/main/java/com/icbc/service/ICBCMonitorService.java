/*
 * Works out whether the app's own tasks are at the top of the task list, behind other apps, or
 * absent, and uses that to show or hide a floating IM window and to post or cancel status-bar
 * notifications. At creation it starts a one-second foreground poll. Going to the background posts
 * a "logged in" notification, swaps that poll for a background poll and starts an idle timer.
 * Returning to the foreground cancels both notifications and swaps back. The idle timer ends a
 * logged-in session once more than 600000 ms pass since lastActiveTime, posting a re-login
 * notification and finishing all activities. Each Timer/TimerTask pair is created by its start
 * method and nulled by its stop method, and onDestroy stops all three.
 */
package com.icbc.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.icbc.activity.common.NullActivity;
import com.icbc.activity.init.LoadingActivity;
import com.icbc.application.AppManager;
import com.icbc.application.ICBCApplication;
import com.icbc.application.SessionInfo;
import com.icbc.directbank.R;
import com.icbc.util.AppLogger;
import com.icbc.im.connection.IMManager;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述:会话服务
 */
public class ICBCMonitorService extends Service
{
    /**
     * Static and set in onCreate; getRunState compares task activities against it, so it stays
     * empty until the service has been created.
     */
    private static String packageName = "";
    private Timer foregroundTimer = null;
    private TimerTask foregroundTask = null;
    private Timer backgroundTimer = null;
    private TimerTask backgroundTask = null;

    /**
     * Epoch milliseconds, written only by startTimeoutCheck and only while logged in; checkTimeout
     * measures idle time from it.
     */
    private long lastActiveTime;
    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;
    /**
     * Seeded from the clock; supplies the request code for each login notification's
     * PendingIntent.
     */
    private static final Random random = new Random(System.currentTimeMillis());

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        AppLogger.log("ICBCMonitorService", "ICBCMonitorService 启动");
        packageName = ICBCApplication.getInstance().getPackageName();
        // If the app process is not found, no foreground timer is created.
        startForegroundCheck();// 服务启动时，就开始检查应用是否在最前运行
    }

    @Override
    public void onDestroy()
    {
        AppLogger.log("ICBCMonitorService", "ICBCMonitorService 销毁");
        // Reporting NotRun first hides the float window if it is showing and the IM, push and
        // monitor gates pass; the timers are cancelled afterwards.
        applyAppRunState(this.getApplicationContext(), AppRunState.NotRun);
        stopForegroundCheck();
        stopBackgroundCheck();
        stopTimeoutCheck();
        super.onDestroy();
    }

    

    /*
     * 应用程序状态
     */
    private enum AppRunState
    {
        RunForeGround, // 最前运行
        RunBackGround, // 后台运行
        NotRun;
    }

    

    /**
     * 重置当前app运行状态
     */
    public static void refreshAppState(Context ct)
    {
        applyAppRunState(ct, AppRunState.NotRun);
    }

    /**
     * The gates run in order: with IM unavailable nothing happens, and with push or monitoring
     * disabled the window is hidden. Otherwise a task is posted only when the window's showing
     * state must change, so a repeated call with the same state posts nothing. Example:
     * RunBackGround, icon enabled, window showing, so BackgroundUpdateTask is posted.
     */
    private static void applyAppRunState(Context ct, AppRunState state)
    {
        if(!PushServiceHelper.isImAvailable())
            return;

        if(!PushServiceHelper.isPushEnabled())
        {
            IMManager.hideFloatWindow(ct);
            return;
        }
        if(!PushServiceHelper.isMonitorEnabled())
        {
            IMManager.hideFloatWindow(ct);
            return;
        }

        if(!IMManager.isFloatIconShown(ct))// 没有悬浮图标，则不显示
        {
            // With the float icon off but the window still showing, RunStateUpdateTask is posted
            // whatever the requested state is.
            if(IMManager.isFloatWindowShowing())
            {
                com.androidquery.util.AQUtility.post(new RunStateUpdateTask(ct));
            }
        }
        else
        // 有悬浮图标
        {
            if(state == AppRunState.RunForeGround)
            {
                if(!IMManager.isFloatWindowShowing())// 未显示，则显示
                {
                    com.androidquery.util.AQUtility.post(new ForegroundUpdateTask(ct));
                }

            }
            else if(state == AppRunState.RunBackGround || state == AppRunState.NotRun)
            {
                if(IMManager.isFloatWindowShowing())// 显示，就隐藏
                {
                    com.androidquery.util.AQUtility.post(new BackgroundUpdateTask(ct));
                }
            }

        }

    }

    /*
     * 后台检查
     */
    private void startBackgroundCheck()
    {
        // When the process is not found, the fields stay null and stopBackgroundCheck does
        // nothing.
        if(isAppProcessRunning())
        {
            backgroundTimer = new Timer();
            backgroundTask = new BackgroundCheckTask(this);
            // Runs at once, then every 1000 ms.
            backgroundTimer.schedule(backgroundTask, 0L, 1000L);
        }
    }

    /*
     * 取消通知栏通知
     */
    private void cancelNotification(int drawableID)
    {
        try
        {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(drawableID);
        }
        catch(Exception err)
        {
        }
    }

    private void showLoginNotification(int drawableID)
    {
        // Blocks the calling thread for 300 ms before reading the session flag.
        SystemClock.sleep(300);
        // Only the flag "0" means logged out; any other value, null included, takes this branch.
        if(!("0".equals(SessionInfo.getInstance().getSessionFlag())))// 已登录
        {
            NotificationManager nm = ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE));
            // 通知栏图标
            Notification n = new Notification();
            n.icon = R.drawable.small_icon;

            n.defaults = Notification.DEFAULT_LIGHTS;

            n.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动消除

            n.when = System.currentTimeMillis();

            n.tickerText = "工行手机银行";

            Intent intent = new Intent(this, NullActivity.class);
            // A random request code combined with FLAG_UPDATE_CURRENT gives each posted
            // notification its own PendingIntent.
            PendingIntent pi = PendingIntent.getActivity(this, random.nextInt(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // 通知栏展开后的内容
            n.setLatestEventInfo(this, "工行手机银行", "您的手机银行已登录。", pi);
            // The notification id is the drawable id passed in; onAppForeground and checkTimeout
            // cancel by the same ids.
            nm.notify(drawableID, n);
        }
        else
        {
            new Thread(new ThreadLoginNotifyTask(this)).start();
        }

    }

    /*
     * 停止前台检查
     */
    private void stopForegroundCheck()
    {
        // A cancelled java.util.Timer cannot schedule again, so the fields are nulled and the
        // start method builds a new Timer.
        if(foregroundTimer != null)
        {
            foregroundTimer.cancel();
            foregroundTimer = null;
        }
        if(foregroundTask != null)
        {
            foregroundTask.cancel();
            foregroundTask = null;
        }
    }

    /*
     * 后台切换
     */
    final void onAppBackground()
    {
        // The state is read again here, and the timers switch only when it really is
        // RunBackGround; NotRun updates the window but leaves the timers as they are.
        AppRunState applicationState = getRunState();
        applyAppRunState(this.getApplicationContext(), applicationState);
        if(applicationState == AppRunState.RunBackGround)
        {
            showLoginNotification(R.drawable.icon);
            stopForegroundCheck();
            startBackgroundCheck();
            // The foreground poll is stopped before the background poll and the idle timer start.
            startTimeoutCheck();
        }
    }

    /*
     * 取消通知栏通知
     */
    private void cancelNotificationSafely(int drawableID)
    {
        try
        {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(drawableID);
        }
        catch(Exception err)
        {
        }
    }

    final void onAppForeground()
    {
        AppRunState state = getRunState();
        applyAppRunState(this.getApplicationContext(), state);
        if(state == AppRunState.RunForeGround)// 最前运行
        {
            // Clears the login notification (icon) and the idle notification (dock).
            cancelNotificationSafely(R.drawable.icon);
            cancelNotification(R.drawable.dock);
            stopBackgroundCheck();
            stopTimeoutCheck();
            startForegroundCheck();
        }

    }

    /*
     * 停止后台检查
     */
    private void stopBackgroundCheck()
    {
        if(backgroundTimer != null)
        {
            backgroundTimer.cancel();
            backgroundTimer = null;
        }
        if(backgroundTask != null)
        {
            backgroundTask.cancel();
            backgroundTask = null;
        }
    }

    private void showIdleNotification(int drawableID)
    {
        SystemClock.sleep(300);
        NotificationManager nm = ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE));
        int icon = R.drawable.small_icon;
        CharSequence tickerText = "工行手机银行";
        long when = System.currentTimeMillis();
        Notification n = new Notification(icon, tickerText, when);
        n.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动消除
        Intent nextIntent = new Intent(this, LoadingActivity.class);
        // Request code 0 and no flags, unlike the login notification.
        PendingIntent pi = PendingIntent.getActivity(this, 0, nextIntent, 0);
        n.setLatestEventInfo(this, "工行手机银行", "您已长时间未操作，请重新登录。", pi);
        nm.notify(drawableID, n);
    }

    /*
     * 根据任务栈判断当前应用是最前运行、后台运行还是未运行
     */
    private AppRunState getRunState()
    {
        // Waits 100 ms before sampling the task list.
        SystemClock.sleep(100);
        ActivityManager am = ((ActivityManager) this.getSystemService(ACTIVITY_SERVICE));
        if(am == null)
            return AppRunState.NotRun;
        // Asks for at most 100 tasks, most recent first. Example: if task 0 is another app and
        // task 2 has this package as both base and top, the result is RunBackGround.
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(100);
        if(taskInfoList == null || taskInfoList.size() <= 0)
            return AppRunState.NotRun;
        int taskNum = taskInfoList.size();
        // Foreground requires both the base and the top activity of task 0 to belong to this
        // package.
        if(!taskInfoList.get(0).baseActivity.getPackageName().equals(packageName)
                || !taskInfoList.get(0).topActivity.getPackageName().equals(packageName))
        {
            // 其他任务栈中仍有本应用的任务，则视为后台运行
            for(int i = 1; i < taskNum; i++)
            {
                if((taskInfoList.get(i).topActivity.getPackageName().equals(ICBCApplication.getInstance().getPackageName()))
                        && (taskInfoList.get(i).baseActivity.getPackageName().equals(ICBCApplication.getInstance().getPackageName())))
                {
                    return AppRunState.RunBackGround;
                }
            }
            return AppRunState.NotRun;
        }
        else
        {
            return AppRunState.RunForeGround;
        }
    }

    /**
     * A process matches only when its name equals the package name exactly; null entries and empty
     * names are skipped.
     */
    private boolean isAppProcessRunning()
    {
        ActivityManager am = ((ActivityManager) this
                .getSystemService(ACTIVITY_SERVICE));
        if(am == null)
            return false;
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        if(processInfoList == null || processInfoList.size() <= 0)
            return false;
        int processNum = processInfoList.size();
        for(int i = 0; i < processNum; i++)
        {
            ActivityManager.RunningAppProcessInfo processInfo = processInfoList.get(i);
            if(processInfo == null)
                continue;
            if(TextUtils.isEmpty(processInfo.processName))
                continue;
            if(processInfo.processName.equals(ICBCApplication.getInstance().getPackageName()))
                return true;
        }
        return false;
    }

    /*
     * 无操作时检查
     */
    private void startTimeoutCheck()
    {
        if(isAppProcessRunning())
        {
            // Idle time is counted from the moment the app leaves the foreground; when logged out,
            // checkTimeout returns early anyway.
            if(!("0".equals(SessionInfo.getInstance().getSessionFlag())))// 已登录
            {
                lastActiveTime = System.currentTimeMillis();
            }
            timeoutTimer = new Timer();
            timeoutTask = new TimeoutCheckTask(this);
            timeoutTimer.schedule(timeoutTask, 0L, 1000L);
        }
    }

    /**
     * 检查刷新当前app运行状态
     */
    private void startForegroundCheck()
    {
        if(isAppProcessRunning())
        {
            foregroundTimer = new Timer();
            foregroundTask = new ForegroundCheckTask(this);
            foregroundTimer.schedule(foregroundTask, 0L, 1000L);
        }

    }

    private void stopTimeoutCheck()
    {
        if(timeoutTimer != null)
        {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if(timeoutTask != null)
        {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * final 超时检测
     */
    final void checkTimeout()
    {
        if("0".equals(SessionInfo.getInstance().getSessionFlag()))// 未登录直接退出检查
        {
            return;
        }

        // 600000 ms is ten minutes. Example: lastActiveTime 1000000 and now 1600001 gives 600001,
        // which expires the session; a difference of exactly 600000 does not.
        if(System.currentTimeMillis() - lastActiveTime > 600000)
        {
            // Clearing the flag first means any later run of this check returns at the top.
            SessionInfo.getInstance().setSessionFlag("0");
            cancelNotificationSafely(R.drawable.icon);
            showIdleNotification(R.drawable.dock);
            AppManager.getInstance().finishAllActivities();
            // The timer stops itself once the session has expired.
            stopTimeoutCheck();
            return;
        }
    }
}
