/*
 * Reconnects the chat client and resets per-day user counters when the date has changed. It is a
 * singleton created when the class loads, with a Handler on the main looper. A forced check first
 * checks login state and may only nudge IMManager's handler instead of reconnecting.
 * handleLogonResponse runs the unforced form right after login.
 */
package com.icbc.im.connection;

import android.os.Handler;
import android.os.Message;

import com.icbc.im.application.AppContext;
import com.icbc.im.setting.UserSettings;

import java.util.Calendar;
import java.util.TimeZone;

public class DailyTaskScheduler {
    private boolean enabled = true;
    private Handler handler = null;
    private boolean paused = false;
    /**
     * This is created during class initialisation, so AppContext must already hold a Context
     * before getInstance is first touched.
     */
    private static DailyTaskScheduler instance = new DailyTaskScheduler();

    private boolean checked = false;
    private boolean done = false;
    private boolean pending = false;

    private DailyTaskScheduler() {
        handler = new Handler(AppContext.getInstance().getContext().getMainLooper());
    }

    public static DailyTaskScheduler getInstance() {
        return instance;
    }

    /**
     * With force false, the guards below are skipped, so the client is connected and the daily
     * reset is checked. With force true, the caller must be logged in with an account, and a
     * client that is absent, logged on or connecting is not touched.
     */
    public void runDailyCheck(boolean force) {
        AppContext p = AppContext.getInstance();
        UserSettings s = p.getUserSettings();
        if (force) {
            if (s.loggedOut) return;
            if (!s.hasAccount()) return;
            // In this case, no reconnect happens. If the network is up, IMManager's handler
            // receives message what=2; otherwise the call just returns.
            if (p.getChatClient() == null || p.getChatClient().isLoggedOn() || p.getChatClient().isConnecting()) {
                if (AppContext.getInstance().isNetworkAvailable()) {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    IMManager.getInstance().getHandler().sendMessage(msg);
                }
                return;
            }
        }
        // A forced call that reaches here has a client that is neither logged on nor connecting.
        // It is disconnected first so the connect below starts fresh.
        if (force) {
            AppContext.getInstance().getChatClient().disconnect();
        }
        // In offline mode, neither connect nor the reset runs, so a forced call leaves the client
        // disconnected.
        if (!s.isOfflineMode()) {
            AppContext.getInstance().getChatClient().connect();
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            c.setTimeInMillis(s.lastResetTime);

            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            now.setTimeInMillis(System.currentTimeMillis());

            // Only the GMT day-of-year numbers are compared. For example, a last reset on day 365
            // at 23:30 GMT checked at 00:10 GMT on day 1 gives 365 != 1, so resetDaily runs. Two
            // times on the same GMT day never reset.
            if (c.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
                s.resetDaily();
            }
        }

    }


    /**
     * Resets the daily counters right away, with no date comparison and no connection change.
     */
    public void resetSession() {
        AppContext p = AppContext.getInstance();
        UserSettings s = p.getUserSettings();
        s.resetDaily();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * This is the forced form, so it has the login guards and may disconnect and reconnect.
     */
    public void runCheck() {
        runDailyCheck(true);
    }

}
